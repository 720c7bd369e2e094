/*
 * Drives the app's group screens under Robolectric the way a person would, against a stub server
 * reached through Host and inspected through State. setUp logs in the EVA number as me and creates
 * the KARL user on the server. Each test seeds groups through the app's own API client (climbing,
 * karlsGroup, api), opens HomeActivity through groupsTab, then walks taps, dialogs and returned
 * activity results by hand, because Robolectric records started activities instead of launching
 * them. Assertions read both the views and the server's stored groups. Helpers that open screens
 * (openGroup, picker, open) must run before those that hand results back (pick, back,
 * returnResult), since the latter reuse the intents and controllers the former record.
 */
package me.valvotra.swyncme.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.CreateGroupActivity;
import me.valvotra.swyncme.activites.GroupAdminActivity;
import me.valvotra.swyncme.activites.GroupDetailActivity;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.activites.search.SearchActivity;
import me.valvotra.swyncme.fragments.GroupListFragment;
import me.valvotra.swyncme.fragments.groupdetail.GroupDetailFragment;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.services.SyncIntentService;
import stubhost.Host;
import stubserver.State;

/**
 * The group jobs (E1-E14) from the Groups tab, as a person uses them: Eva is logged in; Karl, a
 * Valvotra user she doesn't have among her contacts, and her phone's contacts are the members.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Phone numbers that identify the two users: EVA is logged in by setUp and KARL is created on
     * the server as a second user.
     */
    private static final String EVA = "+436601234567";
    private static final String KARL = "+436505555555";

    private Application app;
    /**
     * Session of the logged-in user; its user ID and auth token sign the API calls made as the
     * admin of the groups climbing creates.
     */
    private UserAuthData me;
    /**
     * Server ID of the second user. It is used both as a group member and to act as that user,
     * with the token fetched from the server when needed.
     */
    private long karl;
    /**
     * Controller of the home screen built by groupsTab. openGroup reads the intents it started,
     * and tests pause and resume it before checking that the list shows a change.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stub is started before the login, so the session and the created user both go to it.
        Host.start();
        Host.freshProcess();
        // Every permission the group screens touch is granted up front, so the app's permission
        // checks pass and no request screen interrupts the scripted taps.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SYNC_SETTINGS, Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        me = Session.login(EVA, "Eva", "Maier");
        // Only the ID is kept; when a step acts as this user, Host.server().token supplies its
        // token.
        karl = Host.server().createUser(KARL, "Karl", "Novak").id;
    }

    @After
    public void tearDown() throws Exception {
        // Stops the stub after each test; the next setUp starts it again.
        Host.stop();
    }

    // region the jobs

    /** E1: the tab lists the groups; pulling it down fetches one made on another phone. */
    @Test
    public void groupListShowsGroupsAndRefreshes() throws Exception {
        GroupListFragment list = groupsTab();
        // The tab loads before any group exists, so the empty placeholder is what shows first.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.groups_empty_container).getVisibility());

        // The group is created on the server after the tab has loaded, so the pull-down refresh is
        // what has to bring it in. The count of 4 is the admin, the accepted user and the two
        // manual members.
        climbing(false);
        pullToRefresh(list);
        View row = row(list.getView().findViewById(R.id.recyclerView), "Climbing");
        assertTrue(Host.texts(row).toString(), Host.texts(row).contains("4 members"));
    }

    /** E2 and E14: members picked from the contacts, a picture cropped 2:1, a name. */
    @Test
    public void createGroupWithTwoContactsAPictureAndAName() throws Exception {
        GroupListFragment list = groupsTab();
        tap(list.getView().findViewById(R.id.fab_group_add));
        CreateGroupActivity create = open(CreateGroupActivity.class);

        // With no members picked yet, the next-step button opens the contact picker instead of
        // advancing.
        tap(create.findViewById(R.id.button_next_step));
        SearchActivity picker = picker(create);
        // Tapping this contact shows the dialog under the GroupAddEmptyContactDialogFragment tag,
        // and the contact is not picked, as the assertFalse on the member list checks below.
        tap(row(picker.findViewById(R.id.recyclerView), "Peter Steiner"));
        Host.idle();
        DialogFragment cannotAdd = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("GroupAddEmptyContactDialogFragment");
        assertTrue(cannotAdd.getDialog().isShowing());
        cannotAdd.dismiss();
        // A long press offers to move the contact into the Valvotra address book.
        assertTrue(row(picker.findViewById(R.id.recyclerView), "Lisa Wagner").performLongClick());
        Host.idle();
        // The long-press dialog is a plain dialog, not a tagged fragment, so it is recognized by
        // its title text.
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.add_contact_title)));
        ShadowDialog.getLatestDialog().dismiss();
        // pick hands the picker's result back to the create screen through the request intent that
        // picker recorded.
        pick(create, picker, "Anna Berger", "Markus Huber");
        List<String> members = Host.texts(create.findViewById(R.id.group_create_recyclerView));
        assertTrue(members.toString(), members.contains("Anna Berger") && members.contains("Markus Huber"));
        assertFalse(members.contains("Peter Steiner"));

        // Tapping the picture starts an image chooser for a result; cropPicture answers it and the
        // crop step that follows.
        tap(create.findViewById(R.id.imageviewGroupPicture));
        Host.idle();
        cropPicture(create);
        ((TextView) create.findViewById(R.id.input_groupname)).setText("Climbing");
        ((TextView) create.findViewById(R.id.input_groupdescription)).setText("Sundays at the wall");
        // With members, a picture and a name, the next step opens the confirmation dialog tagged
        // create_group.
        tap(create.findViewById(R.id.button_next_step));
        Host.idle();
        tap(dialog(create, "create_group").findViewById(R.id.button_group_create));
        Host.waitUntil(finishing(create));
        assertEquals(app.getString(R.string.group_create_success), ShadowToast.getTextOfLatestToast());

        State.Group group = onlyGroup(me.getUserID());
        assertEquals("Climbing", group.title);
        assertEquals("Sundays at the wall", group.desc);
        // Only the two picked contacts are stored as manual members. The list row below counts 3
        // members: those two plus the admin.
        assertEquals(2, group.manualMembers.size());
        assertNotNull(group.icon);

        // Home is paused and resumed before the row for the new group is looked up and its count
        // checked.
        home.pause().resume();
        Host.idle();
        View row = row(list.getView().findViewById(R.id.recyclerView), "Climbing");
        assertTrue(Host.texts(row).toString(), Host.texts(row).contains("3 members"));
        assertPicture((ImageView) row.findViewById(R.id.adapter_group_image));
    }

    /** E3: the group's header, its members, the search over them and the A-Z index. */
    @Test
    public void openGroupShowsHeaderMembersSearchAndIndex() throws Exception {
        // climbing(true) also uploads a 400 by 200 picture, so the header has an image to load.
        climbing(true);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");

        List<String> header = Host.texts(detail.findViewById(R.id.toolbar));
        assertTrue(header.toString(), header.contains("Climbing") && header.contains("4 members"));
        assertPicture((ImageView) detail.findViewById(R.id.group_image));
        // The expected order is alphabetical, and it includes the admin and the accepted user
        // beside the two manual members.
        assertEquals(Arrays.asList("Anna Berger", "Eva Maier", "Karl Novak", "Markus Huber"), names(detail));

        ((TextView) detail.findViewById(R.id.input_search)).setText("mar");
        Host.idle();
        assertEquals(Arrays.asList("Markus Huber"), names(detail));
        tap(detail.findViewById(R.id.input_clear));
        Host.idle();
        assertEquals(4, names(detail).size());

        android.support.design.widget.AppBarLayout appBar = detail.findViewById(R.id.appbar);
        // No member starts with Q, so the app bar stays at a top of 0. K is the initial of an
        // existing member, so the list scrolls there and pushes the bar up to a negative top.
        // frames lets the scroll run before each check.
        tap(detail.findViewById(R.id.charQ));
        frames(500);
        assertEquals(0, appBar.getTop());
        tap(detail.findViewById(R.id.charK));
        frames(500);
        assertTrue(String.valueOf(appBar.getTop()), appBar.getTop() < 0);
    }

    /** E4: a Valvotra member opens the contact sheet, a manual member the manual one. */
    @Test
    public void memberRowsOpenTheirSheets() throws Exception {
        // climbing(false) skips the picture upload; the member rows don't need it.
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");

        // The accepted user is an app user, so its row opens the contact sheet. That sheet is
        // dismissed before the next tap, so shownSheet cannot return it again.
        tap(member(detail, "Karl Novak"));
        Host.idle();
        assertTrue(shownSheet(detail) instanceof me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment);
        ((DialogFragment) shownSheet(detail)).dismiss();
        Host.idle();

        tap(member(detail, "Markus Huber"));
        Host.idle();
        Fragment sheet = shownSheet(detail);
        assertTrue(sheet instanceof me.valvotra.swyncme.fragments.sheets.ManualContactDetailBottomSheetFragment);
        assertTrue(Host.texts(sheet.getView()).toString(), Host.texts(sheet.getView()).contains("Markus Huber"));
    }

    /** E5: a third contact picked from the group's add button; the group shows it on return. */
    @Test
    public void addMembersFromTheGroup() throws Exception {
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");

        // The add-member button opens the same picker the create screen uses, and pick hands its
        // result back to the detail screen.
        tap(detail.findViewById(R.id.fab_group_add_member));
        pick(detail, picker(detail), "Thomas Gruber");

        // The server holds three manual members right after the pick. back then brings the detail
        // screen forward, which must show 5 members: admin, accepted user and three manual
        // members.
        assertEquals(3, onlyGroup(me.getUserID()).manualMembers.size());
        back(detail);
        assertTrue(names(detail).contains("Thomas Gruber"));
        assertTrue(Host.texts(detail.findViewById(R.id.toolbar)).contains("5 members"));
    }

    /** E6: the admin long-presses a member and removes it. */
    @Test
    public void adminRemovesAMember() throws Exception {
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");

        // removeManualMember waits until one manual member is left on the server; waitForNames
        // then waits for the list to drop from 4 to 3 names.
        removeManualMember(detail, "Markus Huber");
        waitForNames(detail, 3);
        assertFalse(names(detail).contains("Markus Huber"));
        assertTrue(names(detail).contains("Anna Berger"));
    }

    /** E6 on a turned phone: the open question closes, and the member is removed when asked again. */
    @Test
    public void theDeleteQuestionClosesWhenThePhoneIsTurned() throws Exception {
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");
        // The long press opens the delete question; recreate then destroys and rebuilds the
        // activity, as a turned phone would.
        member(detail, "Markus Huber").performLongClick();
        Host.idle();
        // The recreated activity is a new object, so the details map is keyed to it again; later
        // lookups by activity go through that map.
        ActivityController<GroupDetailActivity> screen = details.get(detail);
        screen.recreate();
        detail = screen.get();
        details.put(detail, screen);
        Host.idle();
        // After recreation no fragment is found under the delete_user tag, and all 4 members are
        // still listed before the removal is asked for again.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("delete_user"));
        waitForNames(detail, 4);
        removeManualMember(detail, "Markus Huber");
    }

    /** E6 for a manual member that has only a last name. */
    @Test
    public void adminRemovesAMemberWithoutAFirstName() throws Exception {
        GroupData group = new GroupData();
        group.setTitle("Climbing");
        // The group is built directly, without an accepted user, from two manual members, one with
        // a null first name. That row shows just the last name and is found by it.
        group.setMemberDataList(new ArrayList<ApiModel>(Arrays.asList(
                manualMember("Anna Berger", "Anna", "Berger", "+436641111111", null),
                manualMember("Markus Huber", null, "Huber", "+436642222222", null))));
        create(me.getUserID(), me.getAuthToken(), group);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");

        // The group has two manual members, which matches removeManualMember's wait for exactly
        // one to be left.
        removeManualMember(detail, "Huber");
    }

    /** The admin long-presses a manual member and deletes it; the group keeps its other manual member. */
    private void removeManualMember(GroupDetailActivity detail, String name) throws Exception {
        member(detail, name).performLongClick();
        Host.idle();
        tap(dialog(detail, "delete_user").findViewById(R.id.button_member_delete));
        // Precondition: the group starts with exactly two manual members. The wait ends only when
        // the server holds one, so any other starting count would not meet it; onlyGroup also
        // requires me to be in a single group.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onlyGroup(me.getUserID()).manualMembers.size() == 1;
            }
        });
    }

    /** E7: one mail to every member that has an address. */
    @Test
    public void mailAllMembers() throws Exception {
        // An address entry is stored for the accepted user before the group exists; mailType
        // supplies the type value the entry is stored under.
        Host.server().addEntry(karl, 1, mailType(), "karl@example.at");
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");

        tap(detail.findViewById(R.id.fab_send_group_mail));
        // The app starts a chooser whose EXTRA_INTENT carries the SENDTO mail. Its recipients must
        // include the accepted user's entry and the address climbing gave one manual member.
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        List<String> to = Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(to.toString(), to.contains("anna.berger@example.at") && to.contains("karl@example.at"));
    }

    /** E8: connect with a Valvotra member; invite a manual member by SMS. */
    @Test
    public void connectWithAMemberAndInviteAManualMember() throws Exception {
        climbing(false);
        final GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");
        // Meanwhile Karl corrects Markus's name on his phone.
        final ManualMemberData renamed = manualMember("Markus Huber", "Max", "Huber", "+436642222222", null);
        // Acting as the second user with its own token, this call gives the manual member a new
        // first name. groupId[0] was set by climbing just before.
        api(new ApiCall() {
            @Override
            public void run(OnLoadDetailListener l) {
                Valvotra.api().updateManualMember(new ArrayList<ApiModel>(Arrays.asList(renamed)), karl,
                        Host.server().token(karl), groupId[0], l);
            }
        });

        // The connect button on the app user's row opens an AlertDialog. Its positive button sends
        // the request, which is confirmed by the requested_permission_text toast.
        tap(member(detail, "Karl Novak").findViewById(R.id.addValvotra));
        Host.idle();
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.requested_permission_text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        State.Notification request = null;
        // The loop keeps the last match-request notification stored for the second user, and the
        // check below requires that it came from me.
        for (State.Notification notification : Host.server().notifications(karl)) {
            if (notification.notType == State.NOT_MATCH_REQUEST) {
                request = notification;
            }
        }
        assertEquals(me.getUserID(), request.fromUserId);
        // The full sync that follows brings the group as it is now.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(detail).contains("Max Huber");
            }
        });

        // The SMS goes to the member's stored phone as an smsto URI. The body joins the greeting,
        // the current name, the group text and the link as shown. The server records the invite
        // under the phone contact's ID, which is still looked up by the contact's old display
        // name.
        Intent sms = inviteByFirstChannel(detail, "Max Huber");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:+436642222222", sms.getData().toString());
        assertEquals(app.getString(R.string.sms_invite_body_greeting) + "Max Huber " + app.getString(R.string.sms_invite_body_part1_group)
                + " " + app.getString(R.string.sms_invite_group_link), sms.getStringExtra("sms_body"));
        assertTrue(Host.server().user(me.getUserID()).invites.contains(contactId("Markus Huber")));
    }

    /** The member's invite button, then the first way it offers; what the app opened. */
    private Intent inviteByFirstChannel(GroupDetailActivity detail, String member) throws Exception {
        // Earlier started intents are cleared first, because waitForStarted returns the next
        // recorded one and could otherwise pick up an older start.
        Shadows.shadowOf(app).clearNextStartedActivities();
        tap(member(detail, member).findViewById(R.id.inviteNonValvotra));
        Host.idle();
        Fragment choices = detail.getSupportFragmentManager().findFragmentByTag("number_selection_tag");
        RecyclerView channels = choices.getView().findViewById(R.id.recyclerView);
        // The channel list is laid out by hand so its first child exists to be tapped.
        layout(channels);
        tap(channels.getChildAt(0));
        return waitForStarted();
    }

    /**
     * E9: a mail added to a manual member and its phone changed show in its sheet and reach the
     * server; the member's invite still goes to the phone.
     */
    @Test
    public void editAManualMember() throws Exception {
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");
        tap(member(detail, "Markus Huber"));
        Host.idle();
        Fragment sheet = shownSheet(detail);

        RecyclerView infos = sheet.getView().findViewById(R.id.contact_infos);
        // addDialog waits for the sheet's rows before tapping Add; in the dialog, the new value's
        // type is chosen by its E-mail row.
        Fragment add = addDialog(detail, infos);
        tap(row(add.getView().findViewById(R.id.recyclerView), "E-mail"));
        ((TextView) add.getView().findViewById(R.id.titleValue)).setText("a@b.at");
        tap(add.getView().findViewById(R.id.buttonAdd));
        // The server is polled through manual(firstname), which searches the only group's manual
        // members by first name.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "a@b.at".equals(manual("Markus").mail);
            }
        });
        // The stored change name is the display name of the logged-in user, who made the edit.
        assertEquals("Eva Maier", manual("Markus").changeName);
        // The sheet's list is laid out again on every poll, because rows bound after the update
        // only become children after a layout.
        final RecyclerView shown = infos;
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(shown);
                return Host.texts(shown).contains("a@b.at");
            }
        });
        // Adding a mail leaves the SMS invite pointed at the phone number.
        assertEquals("smsto:+436642222222", inviteByFirstChannel(detail, "Markus Huber").getData().toString());

        // The phone, changed after a long press on it.
        row(infos, "+436642222222").findViewById(R.id.list_item_contact_info).performLongClick();
        Host.idle();
        Fragment modify = detail.getSupportFragmentManager().findFragmentByTag("modifydialog");
        ((TextView) modify.getView().findViewById(R.id.titleValue)).setText("+436649999999");
        tap(modify.getView().findViewById(R.id.buttonSave));
        // Both the server value and the shown row must change, and the mail added earlier must
        // survive the phone edit.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(shown);
                return "+436649999999".equals(manual("Markus").telephone) && Host.texts(shown).contains("+436649999999");
            }
        });
        assertEquals("a@b.at", manual("Markus").mail);
    }

    /** E10: description, picture and whether members may add members, and the group's companies. */
    @Test
    public void manageAGroup() throws Exception {
        climbing(false);
        // A company is attached to the group through the API before the detail screen opens; the
        // admin screen's company list must then show it.
        api(new ApiCall() {
            @Override
            public void run(OnLoadDetailListener l) {
                Valvotra.api().addCompanyToGroup(me.getUserID(), me.getAuthToken(), "2", groupId[0], true, l);
            }
        });
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        GroupAdminActivity admin = open(GroupAdminActivity.class);
        assertTrue(Host.texts(admin.findViewById(R.id.recyclerView_company_contacts)).contains("Sport Berger"));

        tap(admin.findViewById(R.id.tv_detail_description));
        Host.idle();
        Fragment edit = admin.getSupportFragmentManager().findFragmentByTag("EditGroupDescription");
        ((TextView) edit.getView().findViewById(R.id.group_description)).setText("Sundays");
        tap(edit.getView().findViewById(R.id.action_save));
        ((android.widget.Checkable) admin.findViewById(R.id.switchAddMembers)).setChecked(false);
        tap(admin.findViewById(R.id.imageviewGroupPicture));
        Host.idle();
        // The current icon is saved before cropping so the new upload can be told apart from it.
        String before = onlyGroup(me.getUserID()).icon;
        cropPicture(admin);
        tap(admin.findViewById(R.id.button_group_save));
        Host.waitUntil(finishing(admin));

        State.Group group = onlyGroup(me.getUserID());
        assertEquals("Sundays", group.desc);
        assertTrue(group.adminOnly);
        assertFalse(group.icon.equals(before));
        // After back, the shown icon URL must be the server's base URL, then /images/, then the
        // stored icon name; a stored name x gives baseUrl + "/images/x".
        back(detail);
        GroupDetailFragment shown = (GroupDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
        assertEquals(Host.server().baseUrl() + "/images/" + group.icon, shown.getGroupData().getIconurl());
        // Reopening the admin screen must show the saved description and the cleared switch.
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        admin = open(GroupAdminActivity.class);
        assertEquals("Sundays", ((TextView) admin.findViewById(R.id.tv_detail_description)).getText().toString());
        assertFalse(((android.widget.Checkable) admin.findViewById(R.id.switchAddMembers)).isChecked());

        // The login switches to the second user and Host.freshProcess follows, as in setUp. The
        // tab then loads that user's groups, where the add-member button must be GONE.
        Session.loginAs(KARL);
        Host.freshProcess();
        GroupListFragment list = groupsTab();
        pullToRefresh(list);
        GroupDetailActivity karlsView = openGroup(list, "Climbing");
        assertEquals(View.GONE, karlsView.findViewById(R.id.fab_group_add_member).getVisibility());
    }

    /** E11: a member leaves a group; it leaves the tab. */
    @Test
    public void leaveAGroup() throws Exception {
        final String id = karlsGroup();
        GroupListFragment list = groupsTab();
        GroupDetailActivity detail = openGroup(list, "Hiking");
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        GroupAdminActivity admin = open(GroupAdminActivity.class);

        // The leave dialog confirms through the button_detail_leave id, the same id the delete
        // dialog uses.
        tap(admin.findViewById(R.id.button_group_leave));
        Host.idle();
        tap(dialog(admin, "leave_group").findViewById(R.id.button_detail_leave));
        Host.waitUntil(finishing(admin));
        assertTrue(Host.server().groupsOf(me.getUserID()).isEmpty());

        // The admin screen's result is handed back to the detail screen, which must then finish;
        // the resumed home list is empty again.
        returnResult(detail, admin);
        assertTrue(detail.isFinishing());
        home.pause().resume();
        Host.idle();
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.groups_empty_container).getVisibility());
    }

    /** E12: the admin deletes the group; a member no longer has it after his sync. */
    @Test
    public void adminDeletesAGroup() throws Exception {
        final String id = climbing(false);
        GroupListFragment list = groupsTab();
        GroupDetailActivity detail = openGroup(list, "Climbing");
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        GroupAdminActivity admin = open(GroupAdminActivity.class);

        // The admin deletes the group through the delete_group dialog; the server must then have
        // no group for me.
        tap(admin.findViewById(R.id.button_group_delete));
        Host.idle();
        tap(dialog(admin, "delete_group").findViewById(R.id.button_detail_leave));
        Host.waitUntil(finishing(admin));
        assertTrue(Host.server().groupsOf(me.getUserID()).isEmpty());
        returnResult(detail, admin);
        assertTrue(detail.isFinishing());
        home.pause().resume();
        Host.idle();
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.groups_empty_container).getVisibility());

        // From the second user's side, the group must be gone after a refresh.
        Session.loginAs(KARL);
        Host.freshProcess();
        GroupListFragment karlsList = groupsTab();
        pullToRefresh(karlsList);
        assertEquals(View.VISIBLE, karlsList.getView().findViewById(R.id.groups_empty_container).getVisibility());
    }

    /** E13: I share only my private data in the group. */
    @Test
    public void changeWhatIShareInAGroup() throws Exception {
        Host.server().addEntry(me.getUserID(), 1, mailType(), "eva@home.at");
        Host.server().addEntry(me.getUserID(), 2, mailType(), "eva@work.at");
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        GroupAdminActivity admin = open(GroupAdminActivity.class);

        // The permissions dialog opens from the admin screen's menu. Tab 0 is selected and
        // confirmed, and the server must store permission 1 for me in the group.
        Shadows.shadowOf(admin).clickMenuItem(R.id.menu_permissions);
        Host.idle();
        Fragment dialog = admin.getSupportFragmentManager().findFragmentByTag("GroupPermissionDialog");
        android.support.design.widget.TabLayout tabs = dialog.getView().findViewById(R.id.permission_selector_indicator);
        tabs.getTabAt(0).select();
        Host.idle();
        tap(dialog.getView().findViewById(R.id.button_positive));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onlyGroup(me.getUserID()).members.get(me.getUserID()).permission == 1;
            }
        });

        // The effect is read as the second user would receive it, through a group sync with that
        // user's token. The first member of the first group must carry one private contact and no
        // business ones.
        final String karlsToken = Host.server().token(karl);
        me.valvotra.swyncme.network.models.SyncResponse karlsSync = (me.valvotra.swyncme.network.models.SyncResponse) api(new ApiCall() {
            @Override
            public void run(OnLoadDetailListener l) {
                Valvotra.api().syncGroupList(karl, karlsToken, true, l);
            }
        });
        BaseUserData eva = (BaseUserData) karlsSync.getGroups().get(0).getMemberDataList().get(0);
        assertEquals(1, eva.getPrivateContact().size());
        assertTrue(eva.getBusinessContact().isEmpty());
    }

    // endregion

    // region the rules and error paths the jobs rest on

    /** A new group needs members, a name and a picture: without members the button picks them. */
    @Test
    public void createGroupNeedsMembersNameAndPicture() throws Exception {
        tap(groupsTab().getView().findViewById(R.id.fab_group_add));
        CreateGroupActivity create = open(CreateGroupActivity.class);
        ((TextView) create.findViewById(R.id.input_groupname)).setText("Climbing");
        // The first next-step tap has no members yet, so it opens the picker; after one pick, the
        // checks on name and picture begin.
        tap(create.findViewById(R.id.button_next_step));
        pick(create, picker(create), "Anna Berger");

        ((TextView) create.findViewById(R.id.input_groupname)).setText(" ");
        tap(create.findViewById(R.id.button_next_step));
        assertEquals(app.getString(R.string.group_create_checkname), ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.input_groupname)).setText("Climbing");
        // With a valid name but no picture, the checkpicture toast shows, no confirmation dialog
        // exists and nothing reaches the server.
        tap(create.findViewById(R.id.button_next_step));
        assertEquals(app.getString(R.string.group_create_checkpicture), ShadowToast.getTextOfLatestToast());
        assertNull(create.getSupportFragmentManager().findFragmentByTag("create_group"));
        assertTrue(Host.server().groupsOf(me.getUserID()).isEmpty());
    }

    /**
     * E2 when the server fails: a refused group is told and not reported as created; a refused
     * picture is told, and the group stays without it.
     */
    @Test
    public void aFailedCreationOrPictureIsTold() throws Exception {
        tap(groupsTab().getView().findViewById(R.id.fab_group_add));
        CreateGroupActivity create = open(CreateGroupActivity.class);
        tap(create.findViewById(R.id.button_next_step));
        pick(create, picker(create), "Anna Berger");
        tap(create.findViewById(R.id.imageviewGroupPicture));
        Host.idle();
        cropPicture(create);
        ((TextView) create.findViewById(R.id.input_groupname)).setText("Climbing");

        // failNext makes the server refuse the next request named by method and path; here it is
        // the group creation itself.
        Host.server().failNext("POST group");
        tap(create.findViewById(R.id.button_next_step));
        tap(dialog(create, "create_group").findViewById(R.id.button_group_create));
        waitForToast(app.getString(R.string.error));
        assertFalse(create.isFinishing());
        // getBooleanExtra defaults to true here, so this passes only if the screen set the group
        // extra to false.
        assertFalse(Shadows.shadowOf(create).getResultIntent().getBooleanExtra("group", true));
        assertTrue(Host.server().groupsOf(me.getUserID()).isEmpty());

        // The old toast is reset so the next check reads only the new one.
        ShadowToast.reset();
        // This time creation goes through and only the avatar upload is refused. The screen
        // finishes and shows the error toast. It reports the group as created: the default is
        // false here, so the extra must be true. The stored group has no icon.
        Host.server().failNext("POST group/avatar");
        tap(create.findViewById(R.id.button_next_step));
        tap(dialog(create, "create_group").findViewById(R.id.button_group_create));
        Host.waitUntil(finishing(create));
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(Shadows.shadowOf(create).getResultIntent().getBooleanExtra("group", false));
        assertNull(onlyGroup(me.getUserID()).icon);
    }

    /** Someone picked who is already a member is named, and only the others are added. */
    @Test
    public void addingAMemberTwiceSaysSo() throws Exception {
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");
        tap(detail.findViewById(R.id.fab_group_add_member));
        // One of the two picked contacts is already a member, so the toast names it. Only the
        // other is added, and the assertion expects it at index 2, after the two manual members
        // climbing made.
        pick(detail, picker(detail), "Anna Berger", "Thomas Gruber");

        assertEquals(app.getString(R.string.already_in_group, "Anna Berger"), ShadowToast.getTextOfLatestToast());
        assertEquals(3, onlyGroup(me.getUserID()).manualMembers.size());
        assertEquals("Thomas", onlyGroup(me.getUserID()).manualMembers.get(2).firstname);
    }

    /** Changes on the admin screen are only left behind after asking; no change, no question. */
    @Test
    public void adminScreenAsksBeforeDiscardingChanges() throws Exception {
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        GroupAdminActivity admin = open(GroupAdminActivity.class);
        // Saving with no change shows the nochanges toast.
        tap(admin.findViewById(R.id.button_group_save));
        assertEquals(app.getString(R.string.group_update_nochanges), ShadowToast.getTextOfLatestToast());

        tap(admin.findViewById(R.id.tv_detail_description));
        Fragment edit = admin.getSupportFragmentManager().findFragmentByTag("EditGroupDescription");
        ((TextView) edit.getView().findViewById(R.id.group_description)).setText("Sundays");
        tap(edit.getView().findViewById(R.id.action_save));
        // After a change, back shows the dismiss_group dialog and keeps the screen open.
        // Confirming discards the change and finishes, and the server description stays null, as
        // climbing left it.
        admin.onBackPressed();
        Host.idle();
        assertFalse(admin.isFinishing());
        tap(dialog(admin, "dismiss_group").findViewById(R.id.button_discard_confirm));
        assertTrue(admin.isFinishing());
        assertNull(onlyGroup(me.getUserID()).desc);

        // A second admin screen with no change finishes on back without a question.
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        GroupAdminActivity again = open(GroupAdminActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** Without a connection the tab and the admin screen say so and send nothing. */
    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        climbing(false);
        GroupListFragment list = groupsTab();
        GroupDetailActivity detail = openGroup(list, "Climbing");
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        GroupAdminActivity admin = open(GroupAdminActivity.class);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network info takes the connection away; each action after this must
        // show the no-internet dialog.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);

        tap(admin.findViewById(R.id.button_group_delete));
        assertNoConnectionDialog();
        assertNull(admin.getSupportFragmentManager().findFragmentByTag("delete_group"));
        // Started intents are cleared so that the null check below shows the add button started
        // nothing.
        Shadows.shadowOf(app).clearNextStartedActivities();
        tap(list.getView().findViewById(R.id.fab_group_add));
        assertNoConnectionDialog();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        pullToRefresh(list);
        assertNoConnectionDialog();
        // The server still has the group and its row is still found (row throws when missing), so
        // the failed refresh left both in place.
        assertEquals(1, Host.server().groupsOf(me.getUserID()).size());
        row(list.getView().findViewById(R.id.recyclerView), "Climbing");
    }

    /** When the server refuses, the member sheet and the share dialog say so. */
    @Test
    public void serverErrorsAreShown() throws Exception {
        climbing(false);
        GroupDetailActivity detail = openGroup(groupsTab(), "Climbing");
        tap(detail.findViewById(R.id.fab_open_group_mgmt));
        GroupAdminActivity admin = open(GroupAdminActivity.class);
        // Meanwhile Eva deleted the group on her other phone.
        api(new ApiCall() {
            @Override
            public void run(OnLoadDetailListener l) {
                Valvotra.api().deleteGroup(me.getUserID(), me.getAuthToken(), groupId[0], l);
            }
        });

        Shadows.shadowOf(admin).clickMenuItem(R.id.menu_permissions);
        Host.idle();
        Fragment share = admin.getSupportFragmentManager().findFragmentByTag("GroupPermissionDialog");
        ((android.support.design.widget.TabLayout) share.getView().findViewById(R.id.permission_selector_indicator)).getTabAt(0).select();
        Host.idle();
        tap(share.getView().findViewById(R.id.button_positive));
        // The share dialog's failure is expected to show as the contact_syncing toast.
        waitForToast(app.getString(R.string.contact_syncing));

        // The manual member's add dialog is expected to fail with the could_not_add_data toast.
        tap(member(detail, "Markus Huber"));
        Fragment sheet = shownSheet(detail);
        Fragment add = addDialog(detail, (RecyclerView) sheet.getView().findViewById(R.id.contact_infos));
        tap(row(add.getView().findViewById(R.id.recyclerView), "E-mail"));
        ((TextView) add.getView().findViewById(R.id.titleValue)).setText("a@b.at");
        tap(add.getView().findViewById(R.id.buttonAdd));
        waitForToast(app.getString(R.string.could_not_add_data));
    }

    // endregion

    // region the person's steps

    private GroupListFragment groupsTab() throws Exception {
        // The receiver is registered before the home screen is built, so a sync-finished broadcast
        // sent during startup is not missed.
        final AtomicBoolean synced = new AtomicBoolean();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.set(true);
            }
        };
        app.registerReceiver(receiver, new IntentFilter(SyncIntentService.BROADCAST_SYNC_FINSIHED.getAction()));
        // setup takes the activity through create, start and resume; the controller is kept in
        // home for the helpers.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The app syncs as it starts; the person waits until it settled.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are required before the tab is touched: the finished broadcast,
                // and a contacts loader that is no longer running.
                return synced.get() && !LoadContactsIntentService.isRunning();
            }
        });
        app.unregisterReceiver(receiver);
        AHBottomNavigation navigation = home.get().findViewById(R.id.navigation);
        // Index 1 of the bottom navigation selects the tab whose fragment is then found under the
        // GroupListFragment tag.
        navigation.setCurrentItem(1);
        Host.idle();
        return (GroupListFragment) home.get().getSupportFragmentManager().findFragmentByTag("GroupListFragment");
    }

    private void pullToRefresh(GroupListFragment list) throws Exception {
        final SwipeRefreshLayout swipe = list.getView().findViewById(R.id.swipe_refresh);
        // The layout cannot be dragged here, so the private mListener field is read by reflection
        // and onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so the wait below ends only when the app's refresh
        // turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        Host.idle();
    }

    private GroupDetailActivity openGroup(GroupListFragment list, String title) throws Exception {
        tap(row(list.getView().findViewById(R.id.recyclerView), title));
        // The home activity only records the for-result start, so the detail screen is built from
        // that recorded intent.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(home.get()).getNextStartedActivityForResult();
        ActivityController<GroupDetailActivity> controller = Robolectric.buildActivity(GroupDetailActivity.class, request.intent).setup();
        final GroupDetailActivity detail = controller.get();
        // The controller is stored under its activity so that back and the rotation test can
        // pause, resume or recreate it.
        details.put(detail, controller);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the member list shows at least one name.
                return !names(detail).isEmpty();
            }
        });
        return detail;
    }

    /** The picker a screen opened for a result, once its contacts are listed. */
    private SearchActivity picker(Activity from) throws Exception {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request intent is kept because pick hands the result back against this same intent.
        // picker must therefore run before pick, and each call overwrites the last.
        pickerRequest = request.intent;
        SearchActivity picker = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        final RecyclerView rows = picker.findViewById(R.id.recyclerView);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows exist as children only after a layout, so each poll lays the list out
                // before counting.
                layout(rows);
                return rows.getChildCount() > 0;
            }
        });
        return picker;
    }

    /**
     * Request intent of the last picker opened, read by pick.
     */
    private Intent pickerRequest;

    /**
     * Controllers of the opened detail screens, keyed by the activity object; a recreated activity
     * must be put in again under its new instance.
     */
    private final java.util.Map<GroupDetailActivity, ActivityController<GroupDetailActivity>> details = new java.util.HashMap<>();

    /** The named rows tapped, done, the picker's answer handed back. */
    private void pick(Activity from, SearchActivity picker, String... names) throws Exception {
        // Each name's row is tapped in the given order, then done. The picker's result code and
        // intent go back to the opener.
        for (String name : names) {
            tap(row(picker.findViewById(R.id.recyclerView), name));
            Host.idle();
        }
        tap(picker.findViewById(R.id.button_done));
        Host.waitUntil(finishing(picker));
        Shadows.shadowOf(from).receiveResult(pickerRequest, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        Host.idle();
    }

    /** The image chooser answers with a picture from the gallery; the crop screen crops it. */
    private void cropPicture(Activity from) throws Exception {
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A 400 by 300 JPEG is written to the external cache dir and returned as the chooser's
        // answer, as a gallery pick would be.
        File file = new File(app.getExternalCacheDir(), "wall.jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Shadows.shadowOf(from).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.idle();

        ShadowActivity.IntentForResult crop = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertEquals(com.theartofdev.edmodo.cropper.CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request must ask for an aspect of 2 by 1, so the 4:3 source is cut down to a
        // wide strip.
        assertEquals(2, crop.intent.getIntExtra("com.theartofdev.edmodo.cropper.ASPECT_RATIO_X", 0));
        assertEquals(1, crop.intent.getIntExtra("com.theartofdev.edmodo.cropper.ASPECT_RATIO_Y", 0));
        Activity cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop.intent).setup().get();
        // Tapping the view with android.R.id.button1 confirms the crop. Its result is then
        // delivered back the same way as the chooser's.
        tap(cropper.findViewById(android.R.id.button1));
        Shadows.shadowOf(from).receiveResult(crop.intent, Shadows.shadowOf(cropper).getResultCode(),
                Shadows.shadowOf(cropper).getResultIntent());
        Host.idle();
    }

    /** Back from a screen the activity started: its result, then the activity comes to the front. */
    private void returnResult(Activity to, Activity from) throws Exception {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(to).getNextStartedActivityForResult();
        // If the activity recorded no for-result start, no result is delivered and only the idle
        // runs.
        if (request != null) {
            Shadows.shadowOf(to).receiveResult(request.intent, Shadows.shadowOf(from).getResultCode(),
                    Shadows.shadowOf(from).getResultIntent());
        }
        Host.idle();
    }

    /** The screen comes to the front again, after a screen it opened closed. */
    private void back(final GroupDetailActivity detail) throws Exception {
        // Pause then resume brings the screen to the front again; the wait covers the reload of
        // its member list.
        details.get(detail).pause().resume();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !names(detail).isEmpty();
            }
        });
    }

    private <T extends Activity> T open(Class<T> type) {
        // Takes the next recorded start off the application's queue, so the expected activity must
        // be the next one started.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle();
        return activity;
    }

    private Intent waitForStarted() throws Exception {
        final AtomicReference<Intent> started = new AtomicReference<>();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one intent off the application's queue; the first non-null one
                // is returned.
                started.set(Shadows.shadowOf(app).getNextStartedActivity());
                return started.get() != null;
            }
        });
        return started.get();
    }

    // endregion

    // region what others did on their phones

    private final String[] groupId = new String[1];

    /**
     * Eva made "Climbing" on another phone: Karl (who accepted) and two of her contacts, Anna
     * and Markus, as manual members; with a picture when asked.
     */
    private String climbing(boolean picture) throws Exception {
        GroupData group = new GroupData();
        group.setTitle("Climbing");
        List<ApiModel> members = new ArrayList<>();
        BaseUserData user = new BaseUserData();
        // The accepted user appears only by its ID in a BaseUserData; the manual members carry
        // phone contact IDs through manualMember.
        user.setItemID(String.valueOf(karl));
        members.add(user);
        members.add(manualMember("Anna Berger", "Anna", "Berger", "+436641111111", "anna.berger@example.at"));
        members.add(manualMember("Markus Huber", "Markus", "Huber", "+436642222222", null));
        group.setMemberDataList(members);
        final GroupData created = create(me.getUserID(), me.getAuthToken(), group);
        // The anonymous ApiCalls in the tests read the ID from groupId[0], so they need climbing
        // to have run first.
        groupId[0] = created.getItemID();
        // accept runs as the second user right after creation, so that user is counted as a
        // member.
        accept(karl, created.getItemID());
        if (picture) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // 400 by 200 matches the 2:1 aspect the create screen's crop asks for. The JPEG bytes
            // are sent Base64-encoded inside an UploadData.
            ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            final UploadData upload = new UploadData(Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
            api(new ApiCall() {
                @Override
                public void run(OnLoadDetailListener l) {
                    Valvotra.api().uploadGroupAvatarImage(upload, me.getUserID(), me.getAuthToken(), created.getItemID(), l);
                }
            });
        }
        return created.getItemID();
    }

    /** Karl made "Hiking" with Eva in it, and she accepted on another phone. */
    private String karlsGroup() throws Exception {
        GroupData group = new GroupData();
        group.setTitle("Hiking");
        BaseUserData user = new BaseUserData();
        // Only me is listed as a member; the group is created with the second user's ID and token
        // as the admin.
        user.setItemID(String.valueOf(me.getUserID()));
        group.setMemberDataList(new ArrayList<ApiModel>(Arrays.asList(user)));
        GroupData created = create(karl, Host.server().token(karl), group);
        accept(me.getUserID(), created.getItemID());
        return created.getItemID();
    }

    /**
     * Creates a group through the app's API client as the given admin and returns the group the
     * server answered with, including its ID.
     */
    private GroupData create(final long admin, final String token, final GroupData group) throws Exception {
        return (GroupData) api(new ApiCall() {
            @Override
            public void run(OnLoadDetailListener l) {
                Valvotra.api().createGroup(group, admin, token, l);
            }
        });
    }

    private void accept(final long userId, final String id) throws Exception {
        // Runs changeGroupPermission as the given user with that user's own token and the value
        // the seeded groups pass for a member who accepted.
        final String token = Host.server().token(userId);
        api(new ApiCall() {
            @Override
            public void run(OnLoadDetailListener l) {
                Valvotra.api().changeGroupPermission(userId, token, id, 3, l);
            }
        });
    }

    private ManualMemberData manualMember(String name, String first, String last, String phone, String mail) {
        // The item ID is the ID of the phone contact with this display name, so the name must
        // match a contact. A null first name or mail is passed through as is.
        ManualMemberData member = new ManualMemberData();
        member.setItemID(contactId(name));
        member.setFirstname(first);
        member.setLastname(last);
        member.setTelephone(phone);
        member.setMail(mail);
        return member;
    }

    /**
     * One API request, run with the listener that api supplies.
     */
    private interface ApiCall {
        void run(OnLoadDetailListener listener);
    }

    private static ApiModel api(ApiCall call) throws Exception {
        // Blocks on the Answer until the listener gets a result. Any result that is not an
        // ApiModel fails the calling test with an AssertionError that names it.
        Answer answer = new Answer();
        call.run(answer);
        Object result = answer.await();
        if (!(result instanceof ApiModel)) {
            throw new AssertionError("error " + result);
        }
        return (ApiModel) result;
    }

    // endregion

    // region looking at the screen, the server and the phone

    private static void assertNoConnectionDialog() {
        // The latest dialog must be showing with the no-internet title. It is then dismissed, so a
        // later call fails unless a new dialog was shown.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(
                RuntimeEnvironment.getApplication().getString(R.string.no_internet_dialog_title)));
        dialog.dismiss();
    }

    private static void waitForToast(final String text) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the latest toast, so a toast from an earlier step can satisfy
                // the wait unless it was reset.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Time passes on the screen: frames are drawn, animations run. */
    private static void frames(long millis) {
        // idleFor advances the main looper's clock by the given time and runs what falls due, such
        // as the 500 ms given to the app-bar scroll.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        Host.idle();
    }

    /** A tap, and the moment until the next one. */
    private static void tap(View view) {
        // performClick returns false when the view has no click listener, which fails the test at
        // the tap itself.
        assertTrue(view.performClick());
        Host.idle();
    }

    /**
     * Taps Add in a manual member's sheet once the sheet shows its rows' types (the app fetches
     * their catalogue when the sheet first opens, and the add dialog lists its types from it).
     */
    private Fragment addDialog(GroupDetailActivity detail, final RecyclerView infos) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(infos);
                // The wait ends once a row reads Mobile.
                return Host.texts(infos).contains("Mobile");
            }
        });
        // The Add row is found by the group_detail_add_value string, and its dialog by the
        // "dialog" tag.
        tap(row(infos, app.getString(R.string.group_detail_add_value)));
        Host.idle();
        return detail.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** The row of a list that shows the text. */
    private static View row(View list, String text) {
        RecyclerView recycler = (RecyclerView) list;
        // Only laid-out children exist, so the list is laid out first. Matching uses
        // List.contains, so the text must equal one of the row's texts exactly.
        layout(recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (Host.texts(child).contains(text)) {
                return child;
            }
        }
        // A missing row fails with the list's texts in the message.
        throw new AssertionError("no row " + text + " in " + Host.texts(list));
    }

    private static View member(GroupDetailActivity detail, String name) {
        return row(detail.findViewById(R.id.recyclerView), name);
    }

    /** The names the member list shows, top to bottom. */
    private static List<String> names(GroupDetailActivity detail) {
        RecyclerView recycler = detail.findViewById(R.id.recyclerView);
        layout(recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView title = recycler.getChildAt(i).findViewById(R.id.title);
            // Rows without a title view, or not visible, are skipped, so only the shown titles are
            // collected.
            if (title != null && recycler.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(title.getText().toString());
            }
        }
        return names;
    }

    private static void waitForNames(final GroupDetailActivity detail, final int count) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(detail).size() == count;
            }
        });
    }

    /** Lays a list out on a tall screen, so every row is there to be seen and tapped. */
    private static void layout(View view) {
        // Both sizes are EXACTLY: 480 wide and 4000 tall, leaving room for many rows to be bound
        // as children.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    private static View dialog(FragmentActivity activity, String tag) throws Exception {
        // Idling first lets a pending dialog transaction commit before the lookup; when nothing is
        // found, the tag is the assertion message.
        Host.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static Fragment shownSheet(FragmentActivity activity) {
        Fragment sheet = null;
        // The last showing DialogFragment in the manager's list is returned, or null when none is
        // showing.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                sheet = fragment;
            }
        }
        return sheet;
    }

    /** The picture loads once the screen is drawn: frames pass until it is there. */
    private static void assertPicture(final ImageView view) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper by 20 ms so image-loading callbacks posted to
                // it can run.
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
            }
        });
    }

    private static State.Group onlyGroup(long userId) {
        List<State.Group> groups = Host.server().groupsOf(userId);
        // Fails unless the user is in exactly one group on the server.
        assertEquals(1, groups.size());
        return groups.get(0);
    }

    private State.ManualMember manual(String firstname) {
        for (State.ManualMember member : onlyGroup(me.getUserID()).manualMembers) {
            // Returns the first manual member with this first name, or null when there is none.
            if (firstname.equals(member.firstname)) {
                return member;
            }
        }
        return null;
    }

    private String contactId(String name) {
        // Queries the contacts provider for the _ID whose DISPLAY_NAME equals the name. It asserts
        // that a row exists and closes the cursor either way.
        Cursor cursor = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME + "=?",
                new String[]{name}, null);
        try {
            assertTrue(name, cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    private static String mailType() {
        // Type value under which the tests store mail entries through addEntry.
        return "2";
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        // Condition for Host.waitUntil that holds once the activity is finishing.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    // endregion
}

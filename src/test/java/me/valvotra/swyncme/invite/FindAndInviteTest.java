package me.valvotra.swyncme.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melvitra.contacts.utils.ContactQueryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.activites.OnboardingActivity;
import me.valvotra.swyncme.fragments.dialogs.SearchAndInviteDialogFragment;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.services.SetupService;
import stubhost.Host;
import stubserver.BackendStandIn;
import stubserver.State;

/**
 * I1 from the contacts tab's find button, and I2 from the invite button of the tab's rows, against
 * the backend stand-in and the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class FindAndInviteTest {

    private Application app;
    private BackendStandIn server;
    private UserAuthData me;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Host.start();
        // The returned auth data supplies the signed-in user's id that the connection request is
        // checked against.
        me = Session.login("+436649876543", "Maria", "Koller");
        // Both flags are set before any activity is built, so the app treats setup and onboarding
        // as finished and shows the home screen instead of routing elsewhere.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SetupService.SUCCESS_SETUP_FLAG, true)
                .putBoolean(OnboardingActivity.SUCCESS_ONBOARDING_FLAG, true).apply();
        // Contacts access is granted up front so the contacts list can load the phone's contacts
        // without a permission prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    @Test
    public void findsAnotherUserByMailAndAsksToConnect() throws Exception {
        // A second account with its own phone number and name, so a search can find a user other
        // than the signed-in one.
        State.User lisa = server.createUser("+436763333333", "Lisa", "Wagner");
        // The mail address is added as a profile entry of that user, which is what the search by
        // mail must match.
        server.addEntry(lisa.id, 1, "2", "lisa.wagner@example.com");
        SearchAndInviteDialogFragment dialog = openFindDialog();

        // search waits until the add container is visible, i.e. a match was shown, and returns the
        // dialog's root, so the texts below cover the whole result.
        View found = search(dialog, "lisa.wagner@example.com", R.id.container_add);
        assertTrue(Host.texts(found).contains("lisa.wagner@example.com"));
        View add = found.findViewById(R.id.add);
        // For another user the add button is shown; findingMyselfOffersNoAdd checks the opposite
        // case.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Host.waitUntil(hasNotifications(lisa.id));

        State.Notification request = server.notifications(lisa.id).get(0);
        // Both the notification type and the sender are checked, so the request comes from the
        // signed-in user's id.
        assertEquals(3, request.notType);
        assertEquals(me.getUserID(), request.fromUserId);
        // After the request is sent, the dialog is no longer attached to its fragment manager.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void anUnknownNumberOffersANewPhoneContactWithIt() throws Exception {
        SearchAndInviteDialogFragment dialog = openFindDialog();

        // A number with spaces that no user has; the test waits for the not-found info instead of
        // the add container.
        View find = search(dialog, "+43 660 7654321", R.id.info_user_not_found);
        View create = find.findViewById(R.id.create);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();

        // getNextStartedActivity hands back the next started intent not yet consumed; here it is
        // the insert form the create button launched.
        Intent form = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, form.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, form.getType());
        // The typed number reaches the new contact form unchanged, spaces included.
        assertEquals("+43 660 7654321", form.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void findingMyselfOffersNoAdd() throws Exception {
        SearchAndInviteDialogFragment dialog = openFindDialog();

        // Searching the signed-in user's own number still shows a result, but its add button is
        // GONE, so no request to oneself can be made.
        View found = search(dialog, "+43 664 9876543", R.id.container_add);
        assertEquals(View.GONE, found.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void invitesAPhoneContactBySmsAndNotAgainWithinSevenDays() throws Exception {
        HomeActivity home = openHome();
        // row scrolls the list until the contact's name is bound; the invite button must be
        // visible before the tap.
        View invite = row(home, "Thomas Gruber").findViewById(R.id.inviteNonValvotra);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();

        // The SMS intent is wrapped in a chooser and carried in its EXTRA_INTENT extra.
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto", sms.getData().getScheme());
        // The smsto URI's scheme-specific part is the recipient number.
        assertEquals("+436994444444", sms.getData().getSchemeSpecificPart());
        assertTrue(sms.getStringExtra("sms_body").contains("Thomas"));

        // Back in the app: the row no longer offers an invitation.
        final HomeActivity again = openHome();
        // A fresh HomeActivity binds its rows again; the wait is needed because the list loads
        // asynchronously and the invite time must already be read.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return row(again, "Thomas Gruber").findViewById(R.id.inviteNonValvotra).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void anInvitationIsOfferedAgainAfterSevenDaysAndNeverWithoutPhoneOrMail() throws Exception {
        // Sophie was invited eight days ago, Lisa six days ago.
        long now = System.currentTimeMillis();
        // Keys are the contacts' lookup keys and values the invite time in milliseconds; eight
        // days back is past the seven-day window so the invite is offered again, while six days
        // back is inside it and keeps the invite hidden.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(lookupKey("Sophie Bauer"), now - TimeUnit.DAYS.toMillis(8))
                .putLong(lookupKey("Lisa Wagner"), now - TimeUnit.DAYS.toMillis(6)).apply();
        final HomeActivity home = openHome();

        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The two contacts without a stored time differ in their contact data; the test
                // name ties the hidden one to having no phone or mail.
                return inviteShown(home, "Sophie Bauer") && !inviteShown(home, "Lisa Wagner")
                        && !inviteShown(home, "Peter Steiner") && inviteShown(home, "Markus Huber");
            }
        });
    }

    // region helpers

    private HomeActivity openHome() throws Exception {
        // setup() runs the activity through create, start, resume and visible, as the phone would.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = home.findViewById(R.id.recyclerView);
                // Rows are searched only after the adapter holds more than six items, so tests do
                // not run against a list that is still loading.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 6;
            }
        });
        return home;
    }

    /** The row a contact's name shows in, scrolled onto the screen. */
    private static View row(HomeActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Only bound positions have a view holder, so each position is scrolled to and the looper
        // idled before asking for it; unbound positions yield null.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Host.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && Host.texts(holder.itemView).contains(name)) {
                return holder.itemView;
            }
        }
        // Reaching the end without a match fails the test with the missing name.
        throw new AssertionError("no row " + name);
    }

    private static boolean inviteShown(HomeActivity home, String name) {
        return row(home, name).findViewById(R.id.inviteNonValvotra).getVisibility() == View.VISIBLE;
    }

    private String lookupKey(String name) {
        // Exact name match over all phone contacts; the contact id is turned into the lookup key
        // the app uses as the invite-time preference key.
        for (com.melvitra.contacts.models.ContactModel contact : ContactQueryUtil.getFullContacts(app)) {
            if (name.equals(contact.getName())) {
                return ContactQueryUtil.convertContactIdToLookUpKey(app, contact.getId());
            }
        }
        throw new AssertionError("no phone contact " + name);
    }

    private SearchAndInviteDialogFragment openFindDialog() throws Exception {
        HomeActivity home = openHome();
        // Idling after the tap lets the dialog's fragment transaction run so it can be found.
        home.findViewById(R.id.fab_search_and_invite).performClick();
        Host.idle();
        SearchAndInviteDialogFragment dialog = find(home.getSupportFragmentManager());
        assertNotNull("find dialog shown", dialog);
        return dialog;
    }

    private static SearchAndInviteDialogFragment find(FragmentManager manager) {
        // The dialog is looked up by its tag first; otherwise each fragment's child manager is
        // searched depth-first, and null means it is nowhere in the tree.
        Fragment tagged = manager.findFragmentByTag("findAndInvite");
        if (tagged instanceof SearchAndInviteDialogFragment) {
            return (SearchAndInviteDialogFragment) tagged;
        }
        for (Fragment fragment : manager.getFragments()) {
            SearchAndInviteDialogFragment inside = find(fragment.getChildFragmentManager());
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** Types the value, taps Search and waits until the view with the given id shows. */
    private static View search(SearchAndInviteDialogFragment dialog, String value, int shows) throws Exception {
        // The dialog's views live in its own window, so lookups start from that window's decor
        // view.
        final View root = dialog.getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.input_find)).setText(value);
        root.findViewById(R.id.find).performClick();
        // The target view is resolved once before waiting; the condition then polls its
        // visibility.
        final View view = root.findViewById(shows);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
        // The root rather than the waited-for view is returned so callers can read or click
        // anything in the dialog.
        return root;
    }

    private Callable<Boolean> hasNotifications(final long userId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.notifications(userId).isEmpty();
            }
        };
    }

    // endregion
}

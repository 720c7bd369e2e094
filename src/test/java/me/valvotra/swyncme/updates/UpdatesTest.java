/*
 * Each test starts the in-process host, signs a user in through the app and creates a second user
 * on the host's server. That second user, or a third one, then calls the app's API with their own
 * token, so that notifications arrive for the signed-in user. The Home screen is opened and its
 * updates list is found through Screens. Rows are clicked, or the list is pulled to refresh, while
 * Screens.waitFor polls callables that idle the main looper until the list, a dialog or the
 * server's records show the expected state. Assertions check both the rendered rows and
 * server-side facts such as notification status, granted permission and group membership.
 */
package me.valvotra.swyncme.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.fragments.dialogs.ShallUsersBeInformedOfUpdateFragment;
import me.valvotra.swyncme.fragments.dialogs.UpdateLocalUserDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.ValvotraInfoNotificationDialogFragment;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.SyncResponse;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import stubhost.Host;
import stubserver.State;

/**
 * The Updates tab (J2) and the dialogs it opens for each kind of notification (J3-J8), from the
 * Home screen, with the notifications made on the backend stand-in by the other person's calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class UpdatesTest {

    /**
     * The signed-in user whose Home screen every test drives; setUp assigns it from the sign-in
     * result.
     */
    private UserAuthData anna;
    /**
     * This account exists only on the server and never signs in to the app, so its actions go
     * through the API with its id and a token the server issues.
     */
    private State.User markus;

    /**
     * The host must be running before signIn and createUser, since both talk to its server.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        anna = Screens.signIn();
        markus = Host.server().createUser("+436601111111", "Markus", "Huber");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the host after each test keeps users and notifications from one test out of the
        // next.
        Host.stop();
    }

    /** Markus asks to connect with Anna, through the app's own route with his token. */
    private void markusAsksToConnect() throws Exception {
        Answer answer = new Answer();
        // The target is passed as the string form of the signed-in user's id; the result arrives
        // asynchronously in the Answer.
        Valvotra.api().addSyncaContactPerId(markus.id, Host.server().token(markus.id), String.valueOf(anna.getUserID()), answer);
        // Blocks until the callback fires, so the notification exists before any screen is opened.
        answer.await();
    }

    /**
     * The two info messages are backdated by 30 hours and by 5 minutes, and a connection request
     * is added last, so it lands in the Requests section above them.
     */
    @Test
    public void requestsAreOnTopTimesAreRelativeAndAPullShowsWhatCameAndDimsWhatWasRead() throws Exception {
        long old = Host.server().sendInfo(anna.getUserID(), "Welcome to Valvotra", null);
        Host.server().backdate(anna.getUserID(), old, TimeUnit.HOURS.toMillis(30));
        long recent = Host.server().sendInfo(anna.getUserID(), "Groups are here", null);
        Host.server().backdate(anna.getUserID(), recent, TimeUnit.MINUTES.toMillis(5));
        markusAsksToConnect();

        HomeActivity home = Screens.home();
        final RecyclerView list = Screens.updates(home);
        String rows = Screens.rows(list);
        // The request row's time is left out of the expected prefix; only the section order and
        // the request text are fixed.
        assertTrue(rows, rows.startsWith("[Requests]\n[Markus Huber, Markus Huber would like to connect with you, "));
        assertTrue(rows, rows.contains("[Updates]\n[Valvotra, Groups are here, 5 min ago]\n[Valvotra, Welcome to Valvotra, Yesterday]\n"));
        // A freshly listed info row is black; the dimming check below compares against this.
        assertEquals(Color.BLACK, textColor(list, "Groups are here"));

        // A second later the Home screen reloads the list; what was listed once is read by then.
        final int dimmed = ContextCompat.getColor(home, R.color.synca_ic_light);
        // The list reloads on a timer, so each poll advances the main looper's clock by 100 ms
        // until the info row takes the dimmed colour.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return textColor(list, "Groups are here") == dimmed;
            }
        });
        // After that reload the pending request row is still black, so only the info rows are
        // dimmed.
        assertEquals(Color.BLACK, textColor(list, "Markus Huber would like to connect with you"));

        Host.server().sendInfo(anna.getUserID(), "Hello Anna", null);
        // The pull must fetch the message sent after the screen opened, show it unread in black
        // and stop the refresh spinner.
        Screens.pull(home, (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh));
        Screens.waitFor(rowShown(list, "Hello Anna"));
        assertEquals(Color.BLACK, textColor(list, "Hello Anna"));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    /**
     * Assumes the row is shown; Screens.row yielding null would end in a NullPointerException
     * here, so callers only use it for rows they have already seen.
     */
    private static int textColor(RecyclerView list, String text) {
        return ((TextView) Screens.row(list, text).findViewById(R.id.text)).getCurrentTextColor();
    }

    @Test
    public void acceptingAConnectionRequestWithBothSharesBothWithTheRequester() throws Exception {
        markusAsksToConnect();
        final HomeActivity home = Screens.home();
        RecyclerView list = Screens.updates(home);

        // Accepting opens a permission dialog whose positive button becomes enabled only after it
        // has loaded, hence the wait before touching its tabs.
        Screens.row(list, "Markus Huber would like to connect with you").findViewById(R.id.btn_accept).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.button_positive).isEnabled();
            }
        });
        assertTrue(Host.texts(home.findViewById(R.id.layout_root)).contains("Allow"));
        TabLayout tabs = home.findViewById(R.id.permission_selector_indicator);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        Screens.settle(home);
        home.findViewById(R.id.button_positive).performClick();
        Screens.waitFor(gone(home, "ContactPermissionDialog"));

        // Server-side checks: grant 3 is stored, the user's first notification is approved, and
        // the Requests header disappears once no request is left.
        assertEquals(3, Host.server().grant(anna.getUserID(), markus.id));
        assertEquals(State.STATUS_APPROVED, Host.server().notifications(anna.getUserID()).get(0).status);
        Screens.waitFor(rowGone(list, "Requests"));
        // Markus' next sync brings Anna with both her private and her business page.
        Answer sync = new Answer();
        // The requester's own sync, made with his token, shows the grant from his side: one
        // contact with this user's id and permission 3.
        Valvotra.api().performUpdateSync(markus.id, Host.server().token(markus.id), sync);
        BaseUserData seen = ((SyncResponse) sync.await()).getSyncaContacts().get(0);
        assertEquals(String.valueOf(anna.getUserID()), seen.getItemID());
        assertEquals(3, seen.getPermission());
    }

    @Test
    public void decliningARequestInTheListAnswersItAndAFailureSaysSo() throws Exception {
        markusAsksToConnect();
        // A third user also asks to connect, so a second request row remains after the first one
        // is answered.
        State.User lisa = Host.server().createUser("+436763333333", "Lisa", "Wagner");
        Answer answer = new Answer();
        Valvotra.api().addSyncaContactPerId(lisa.id, Host.server().token(lisa.id), String.valueOf(anna.getUserID()), answer);
        answer.await();
        HomeActivity home = Screens.home();
        RecyclerView list = Screens.updates(home);

        Screens.row(list, "Markus Huber would like to connect with you").findViewById(R.id.btn_decline).performClick();
        // Declining keeps the row but removes its buttons; the server marks the notification
        // declined and stores no grant (0).
        Screens.waitFor(answered(list, "Markus Huber would like to connect with you"));
        assertEquals(State.STATUS_DECLINED, Host.server().notifications(anna.getUserID()).get(0).status);
        assertEquals(0, Host.server().grant(anna.getUserID(), markus.id));

        // Lisa's account is gone before Anna answers: the server no longer knows her.
        answer = new Answer();
        // Deleting the third user's account before the answer makes the server reject the decline,
        // and the app reports this with the generic toast.
        Valvotra.api().deleteAccount(lisa.id, Host.server().token(lisa.id), "secret", answer);
        answer.await();
        Screens.row(list, "Lisa Wagner would like to connect with you").findViewById(R.id.btn_decline).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void acceptingAGroupInvitationJoinsTheGroup() throws Exception {
        // The second user creates the group with the signed-in user as its only listed member,
        // which gives her an invitation row.
        GroupData climbing = new GroupData();
        climbing.setTitle("Climbing");
        BaseUserData member = new BaseUserData();
        member.setItemID(String.valueOf(anna.getUserID()));
        climbing.setMemberDataList(Collections.<ApiModel>singletonList(member));
        Answer answer = new Answer();
        Valvotra.api().createGroup(climbing, markus.id, Host.server().token(markus.id), answer);
        // The group id is kept so it can be matched against the single group the server lists for
        // her after she accepts.
        String groupId = ((GroupData) answer.await()).getItemID();

        final HomeActivity home = Screens.home();
        RecyclerView list = Screens.updates(home);
        Screens.row(list, "Markus Huber invited you to the group Climbing").performClick();
        Screens.settle(home);
        assertTrue(Host.texts(home.findViewById(R.id.layout_root)).contains("Climbing"));
        home.findViewById(R.id.button_positive).performClick();
        Screens.waitFor(gone(home, "GroupPermissionDialog"));

        assertEquals(1, Host.server().groupsOf(anna.getUserID()).size());
        assertEquals(groupId, Host.server().groupsOf(anna.getUserID()).get(0).id);
        // Tab index 1 is expected to list the joined group by its title.
        Screens.tab(home, 1);
        assertTrue(Host.texts(home.findViewById(R.id.container)).contains("Climbing"));
    }

    @Test
    public void anInfoMessageShowsItsTextAndOpensItsLink() throws Exception {
        Host.server().sendInfo(anna.getUserID(), "Valvotra now has groups", "example.com/groups");
        HomeActivity home = Screens.home();
        RecyclerView list = Screens.updates(home);

        Screens.row(list, "Valvotra now has groups").performClick();
        Screens.settle(home);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(ValvotraInfoNotificationDialogFragment.DIALOG_TAG);
        List<String> texts = Host.texts(dialog.getView());
        assertTrue(texts.toString(), texts.contains("Valvotra now has groups"));
        TextView link = dialog.getView().findViewById(R.id.link);
        assertEquals("More at example.com/groups", link.getText().toString());

        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent browser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/groups", browser.getDataString());
    }

    @Test
    public void updatingASendersChangedDataWritesItToThePhone() throws Exception {
        // Markus' number is in the phone's contacts and he shares with Anna: her first sync
        // brings him in under the Valvotra account.
        State.User known = Host.server().createUser("+436642222222", "Markus", "Huber");
        String token = Host.server().token(known.id);
        Answer answer = new Answer();
        Valvotra.api().setPermission(known.id, token, anna.getUserID(), 1, 3, answer);
        answer.await();
        Screens.firstSetup();
        HomeActivity home = Screens.home();
        RecyclerView list = Screens.updates(home);
        // Waits for the syncs to finish, so the mail count below starts from a synced address
        // book.
        Screens.waitFor(Screens.syncsDone());

        // The new mail entry on the server and the announced update must not reach the phone by
        // themselves: the count stays 0 until the dialog's update button is pressed.
        Host.server().addEntry(known.id, 1, "2", "markus.huber@example.at");
        answer = new Answer();
        Valvotra.api().inviteUserUpdate(known.id, token, answer);
        answer.await();
        Screens.pull(home, (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh));
        Screens.waitFor(rowShown(list, "Markus Huber has updated their profile"));
        assertEquals(0, mails("markus.huber@example.at"));

        Screens.row(list, "Markus Huber has updated their profile").performClick();
        Screens.settle(home);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(UpdateLocalUserDialogFragment.DIALOG_TAG);
        assertTrue(Host.texts(dialog.getView()).contains("Markus Huber has new contact details. Update them?"));
        dialog.getView().findViewById(R.id.button_update).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mails("markus.huber@example.at") == 1;
            }
        });
    }

    @Test
    public void afterAddingADetailAnnaTellsHerContacts() throws Exception {
        Answer answer = new Answer();
        // Here the signed-in user shares with the second user, which makes him the contact who
        // should receive the update notice.
        Valvotra.api().setPermission(anna.getUserID(), anna.getAuthToken(), markus.id, 1, 3, answer);
        answer.await();
        Screens.firstSetup();
        final HomeActivity home = Screens.home();
        // Tab index 3 holds the profile screen with the add-detail button used next.
        Screens.tab(home, 3);

        home.findViewById(R.id.profile_add_detail).performClick();
        Screens.settle(home);
        // The add dialog is found by the tag "dialog"; choosing the Mobile row comes before typing
        // the number into titleValue.
        View add = home.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        Screens.row((RecyclerView) add.findViewById(R.id.recyclerView), "Mobile").performClick();
        Screens.settle(home);
        ((EditText) add.findViewById(R.id.titleValue)).setText("+436649876543");
        add.findViewById(R.id.buttonAdd).performClick();
        // The question dialog appears asynchronously after saving, and its view must exist before
        // its inform button can be found.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = home.getSupportFragmentManager().findFragmentByTag(ShallUsersBeInformedOfUpdateFragment.DIALOG_TAG);
                return f != null && f.getView() != null;
            }
        });
        Fragment ask = home.getSupportFragmentManager().findFragmentByTag(ShallUsersBeInformedOfUpdateFragment.DIALOG_TAG);
        assertTrue(Host.texts(ask.getView()).contains("Do you want to tell your contacts that your data has changed?"));
        ask.getView().findViewById(R.id.button_inform).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans all of the second user's notifications, because other notifications may
                // come before the update notice.
                for (State.Notification n : Host.server().notifications(markus.id)) {
                    // The signed-in user's id is boxed with Long.valueOf so that equals compares
                    // it with the notification's fromUserId.
                    if (n.notType == State.NOT_USER_UPDATE && Long.valueOf(anna.getUserID()).equals(n.fromUserId)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** How many mail rows of the phone's contacts hold the address. */
    private static int mails(String address) {
        // Queries the Data table for e-mail rows with exactly this address through the
        // application's content resolver, projecting only _id because only the count is used.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data._ID}, ContactsContract.Data.MIMETYPE + " = ? AND "
                        + ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, address}, null);
        try {
            return c.getCount();
        } finally {
            // Closed in finally, so the cursor is released even if getCount throws.
            c.close();
        }
    }

    private static Callable<Boolean> rowShown(final RecyclerView list, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs 50 ms of posted main-looper work before looking up the row, so
                // adapter updates become visible.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return Screens.row(list, text) != null;
            }
        };
    }

    private static Callable<Boolean> rowGone(final RecyclerView list, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The counterpart of rowShown: true once no row holds the text, such as the
                // Requests header after the last request is answered.
                return Screens.row(list, text) == null;
            }
        };
    }

    /** The row is shown as an answered update, without its request buttons. */
    private static Callable<Boolean> answered(final RecyclerView list, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                View row = Screens.row(list, text);
                // A row that still has btn_decline is still an open request, not yet answered.
                return row != null && row.findViewById(R.id.btn_decline) == null;
            }
        };
    }

    private static Callable<Boolean> gone(final HomeActivity home, final String tag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
                // A null fragment covers a dialog that was never shown or has been removed;
                // !isAdded covers one that was dismissed but is still found by its tag.
                return f == null || !f.isAdded();
            }
        };
    }
}

/*
 * Follows SplashActivity's routing. Each call to next builds and sets up a new SplashActivity,
 * then reads which activity it started. A new user goes to IntroActivity, whose login button
 * starts AuthenticationActivity. A logged-in user goes to PermissionActivity, then
 * OnboardingActivity, then HomeActivity, as the contacts permissions and the two preference flags
 * are set in turn.
 */
package me.valvotra.swyncme.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.services.SetupService;
import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.start();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    private String next() {
        // setup runs the activity through create, start and resume, so its start request is
        // queued; getNextStartedActivity then takes that intent off the queue.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newUserLandsOnTheIntroWithItsLoginButton() {
        assertTrue(Valvotra.get() != null);
        assertEquals(IntroActivity.class.getName(), next());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View login = intro.findViewById(R.id.action_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(AuthenticationActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesThroughSetupAndOnboardingToHome() throws Exception {
        Session.login("+436641234567", "Anna", "Berger");
        assertEquals(PermissionActivity.class.getName(), next());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Granting both contacts permissions is not enough: the splash keeps going to
        // PermissionActivity until SUCCESS_SETUP_FLAG is set as well.
        assertEquals(PermissionActivity.class.getName(), next());

        // apply updates the in-memory preferences at once, so the next splash already sees the
        // flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SetupService.SUCCESS_SETUP_FLAG, true).apply();
        assertEquals(OnboardingActivity.class.getName(), next());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(OnboardingActivity.SUCCESS_ONBOARDING_FLAG, true).apply();
        assertEquals(HomeActivity.class.getName(), next());
    }
}

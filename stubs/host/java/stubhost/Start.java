/*
 * The start: runs the app under Robolectric, the Android host here, from the launcher activity the
 * manifest names, against the backend stand-in and with the phone's contacts in the contacts
 * provider stand-in. It prints the texts of the first screen and saves its picture to
 * target/screens/start.png. Run it with the README's start command.
 */
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    @Test
    public void start() throws Exception {
        Host.start();
        System.out.println("Backend stand-in at " + Host.server().baseUrl());

        // The launcher, as the phone's home screen starts it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(launch.getComponent(), PackageManager.GET_META_DATA);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.name);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        // Each activity it opens, as the phone would, until one stays.
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextType, next).setup().get();
            Host.idle();
        }

        File picture = new File("target/screens/start.png");
        Host.screenshot(activity, picture);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}

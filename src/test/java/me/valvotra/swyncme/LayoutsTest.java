/*
 * Inflates every XML file in the module's layout folder with the app theme and fails with the
 * layout's name when any of them throws.
 */
package me.valvotra.swyncme;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /**
     * Every layout of the app inflates in the app's theme: each view class exists and takes the
     * attributes the layout gives it.
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A relative path, so the test depends on running from the module directory.
        File[] files = new File("src/main/res/layout").listFiles();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            // Looks up the generated R.layout field by file name; a file without a matching field
            // throws NoSuchFieldException.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // The FrameLayout parent is never attached; it only lets the root resolve its
                // layout params.
                assertNotNull(inflater.inflate(id, new FrameLayout(context), false));
            } catch (RuntimeException e) {
                throw new AssertionError(name, e);
            }
        }
    }
}

package me.valvotra.swyncme.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.activites.OnboardingActivity;
import me.valvotra.swyncme.activites.QRCodeActivity;
import me.valvotra.swyncme.fragments.dialogs.SearchAndInviteDialogFragment;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.services.SetupService;
import stubhost.Host;
import stubserver.BackendStandIn;
import stubserver.State;

/**
 * F1-F5: the QR screen opened from the contacts tab's button, against the backend stand-in; the
 * camera stand-in is shown pictures of codes the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

    private Application app;
    private BackendStandIn server;
    /**
     * The logged-in account; its user id is what every expected code text and notification sender
     * is compared with.
     */
    private UserAuthData me;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Host.start();
        me = Session.login("+436649876543", "Maria", "Koller");
        // Both flags are written before any activity is built, so each test starts as a user who
        // has finished setup and onboarding.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SetupService.SUCCESS_SETUP_FLAG, true)
                .putBoolean(OnboardingActivity.SUCCESS_ONBOARDING_FLAG, true).apply();
        // Only the contacts permissions are granted here; storage is granted per test through
        // grantStorage, and the camera only when scan answers the screen's request.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void tearDown() throws Exception {
        // System properties live for the whole JVM, so clearing this keeps one test's camera
        // picture from reaching the next test.
        System.clearProperty("valvotra.camera.picture");
        Host.stop();
    }

    @Test
    public void showsMyCodeWithMyName() throws Exception {
        grantStorage();
        QRCodeActivity screen = openQrScreen();

        assertEquals("Maria Koller", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        String myCode = BackendStandIn.qrText(me.getUserID());
        assertEquals(myCode, decode(shownBitmap(screen)));

        // With storage granted, both pictures are expected as PNG files in an "images" folder
        // under external storage.
        File images = new File(Environment.getExternalStorageDirectory(), "images");
        Bitmap display = BitmapFactory.decodeFile(new File(images, "my_valvotra_code.png").getPath());
        Bitmap sharing = BitmapFactory.decodeFile(new File(images, "my_sharing_valvotra_code.png").getPath());
        assertEquals(myCode, decode(display));
        // The shared picture carries the name in a 40 px strip under the code.
        assertEquals(display.getHeight() + 40, sharing.getHeight());
        // The scan starts at the display picture's height, so only the added strip is searched for
        // dark pixels.
        assertTrue("name drawn under the code", hasDarkPixels(sharing, display.getHeight()));
    }

    @Test
    public void sharesMyCodeAsPng() throws Exception {
        grantStorage();
        QRCodeActivity screen = openQrScreen();

        screen.findViewById(R.id.action_share_qr_code).performClick();
        // The chooser is looked up among activities started for a result, so a plain startActivity
        // would not be found here.
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is read back through the content resolver from the app's provider, the same
        // way a receiving app would get it.
        assertEquals("me.valvotra.swyncme.provider", stream.getAuthority());
        InputStream in = app.getContentResolver().openInputStream(stream);
        Bitmap shared = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(BackendStandIn.qrText(me.getUserID()), decode(shared));
    }

    @Test
    public void scanningAnotherPersonsCodeConnectsToThem() throws Exception {
        State.User lisa = server.createUser("+436763333333", "Lisa", "Wagner");
        aimCameraAt(photoOf(server.baseUrl() + "/qr/" + lisa.id + ".png"));
        QRCodeActivity screen = openQrScreen();

        scan(screen);

        assertEquals(app.getString(R.string.qr_code_connected), ShadowToast.getTextOfLatestToast());
        State.Notification request = server.notifications(lisa.id).get(0);
        assertEquals(3, request.notType);
        assertEquals(me.getUserID(), request.fromUserId);
        // F4: nothing loads the gallery, so its strip stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.galleryPreviewContainer).getVisibility());
    }

    @Test
    public void aCodeThatIsNotValvotrasConnectsNobody() throws Exception {
        State.User lisa = server.createUser("+436763333333", "Lisa", "Wagner");
        aimCameraAt(codePicture("https://example.org/valvotra:user:" + lisa.id));
        QRCodeActivity screen = openQrScreen();

        scan(screen);

        assertEquals(app.getString(R.string.qr_code_not_valvotra), ShadowToast.getTextOfLatestToast());
        assertTrue(server.notifications(lisa.id).isEmpty());
    }

    @Test
    public void withoutStoragePermissionTheCodeComesFromTheNetAndSharingAsksForIt() throws Exception {
        // Storage is not granted here, yet the code must still decode, while no sharing file is
        // written.
        QRCodeActivity screen = openQrScreen();

        assertEquals(BackendStandIn.qrText(me.getUserID()), decode(shownBitmap(screen)));
        final File images = new File(Environment.getExternalStorageDirectory(), "images");
        assertFalse(new File(images, "my_sharing_valvotra_code.png").exists());

        screen.findViewById(R.id.action_share_qr_code).performClick();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // What opened is the system's permission dialog, not the share sheet.
        assertFalse(Intent.ACTION_CHOOSER.equals(Shadows.shadowOf(screen).getNextStartedActivity().getAction()));

        // The person allows it: the code is kept in the images and can be shared.
        grantStorage();
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // requested permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        final View share = screen.findViewById(R.id.action_share_qr_code);
        // Polls until the sharing file is written and the share button is enabled again; clicking
        // earlier could still hit the permission path.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(images, "my_sharing_valvotra_code.png").exists() && share.isEnabled();
            }
        });
        share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void scanningMyOwnCodeTellsItFailed() throws Exception {
        // The camera sees the user's own code, so the screen reports failure and no notification
        // is sent to oneself.
        aimCameraAt(photoOf(server.baseUrl() + "/qr/" + me.getUserID() + ".png"));
        QRCodeActivity screen = openQrScreen();

        scan(screen);

        assertEquals(app.getString(R.string.qr_code_connect_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(server.notifications(me.getUserID()).isEmpty());
    }

    @Test
    public void findAPersonOpensTheFindDialog() throws Exception {
        QRCodeActivity screen = openQrScreen();

        screen.findViewById(R.id.add_contact_btn).performClick();
        // Lets the fragment transaction that adds the dialog run before it is looked up.
        Host.idle();

        SearchAndInviteDialogFragment dialog = (SearchAndInviteDialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("findAndInvite");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.input_find).getVisibility());
    }

    // region helpers

    private void grantStorage() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Home, contacts tab, the QR button of its menu, then the screen it starts. */
    private QRCodeActivity openQrScreen() throws Exception {
        // setup() runs the activity through create, start, resume and visible before the button is
        // clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.idle();
        home.findViewById(R.id.fab_qr_code).performClick();
        Intent started;
        // Drains the started intents, skipping any that are not for QRCodeActivity; the null
        // assertion turns an empty queue into a clear failure instead of a NullPointerException.
        do {
            started = Shadows.shadowOf(app).getNextStartedActivity();
            assertNotNull("QR screen started", started);
        } while (!QRCodeActivity.class.getName().equals(started.getComponent().getClassName()));
        // Built from the intent the home screen started, so the screen gets whatever extras that
        // intent carries.
        QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class, started).setup().get();
        // The phone's part: the camera preview's surface comes up once the screen is laid out.
        Host.idle();
        SurfaceView preview = screen.findViewById(R.id.cameraPreview);
        ShadowSurfaceView surface = Shadow.extract(preview);
        // Reports the surface at the preview view's laid-out size, standing in for the surface
        // callback a device would send.
        surface.getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
        // Picasso hands its results over in timed batches, so the phone's clock has to move.
        long end = System.currentTimeMillis() + 20000;
        // Ready means the progress indicator is no longer visible, a bitmap is shown and sharing
        // is enabled; all three must hold together.
        while (screen.findViewById(R.id.progress).getVisibility() == View.VISIBLE || shownBitmap(screen) == null
                || !screen.findViewById(R.id.action_share_qr_code).isEnabled()) {
            assertTrue("own code shown", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return screen;
    }

    private static Bitmap shownBitmap(QRCodeActivity screen) {
        Drawable drawable = ((ImageView) screen.findViewById(R.id.qr_code)).getDrawable();
        // Returns null while the image view holds no drawable or a non-bitmap one, such as before
        // loading finishes.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Taps Scan; the screen asks for the camera, which the person allows, and the scanner reports
     * what it read.
     */
    private void scan(QRCodeActivity screen) throws Exception {
        screen.findViewById(R.id.scan_btn).performClick();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // The permissions are granted in the shadow application as well, so later permission
        // checks agree with the result passed below.
        Shadows.shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // Waits for a toast rather than a fixed time, since the scan result arrives
        // asynchronously.
        Host.waitUntil(toastShown());
    }

    /** Any of the three outcomes the screen tells the person. */
    private Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any toast the latest text is null, which the list does not contain, so
                // polling continues.
                return Arrays.asList(app.getString(R.string.qr_code_connected), app.getString(R.string.qr_code_not_valvotra),
                        app.getString(R.string.qr_code_connect_failed)).contains(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static void aimCameraAt(BufferedImage code) throws Exception {
        // The code in the middle of a larger picture, as a photo of it would show it.
        BufferedImage photo = new BufferedImage(code.getWidth() * 2, code.getHeight() * 3, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, photo.getWidth(), photo.getHeight());
        g.drawImage(code, code.getWidth() / 2, code.getHeight(), null);
        g.dispose();
        // A fresh temporary file per call, removed when the JVM exits; only its path is handed on
        // through the property.
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        ImageIO.write(photo, "png", file);
        System.setProperty("valvotra.camera.picture", file.getPath());
    }

    /** The PNG the stand-in serves as a user's qrlink. */
    private static BufferedImage photoOf(String url) throws Exception {
        // The stream is closed in finally, even if ImageIO.read throws.
        InputStream in = new URL(url).openStream();
        try {
            return ImageIO.read(in);
        } finally {
            in.close();
        }
    }

    private static BufferedImage codePicture(String text) throws Exception {
        // QRCodeWriter scales the modules and adds the quiet zone to fill the requested 400×400
        // matrix.
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Set modules become black and the rest white, which gives the decoder full
                // contrast.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        return image;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Pixels are copied row by row with a stride of one width, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // MultiFormatReader throws when no code is found, so an unreadable picture fails the test
        // instead of returning null.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private static boolean hasDarkPixels(Bitmap bitmap, int fromRow) {
        for (int y = fromRow; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only the blue byte is tested, which is enough for black or grey text on white:
                // black 0xFF000000 gives 0 and counts as dark, while white 0xFFFFFFFF gives 0xff
                // and does not.
                if ((bitmap.getPixel(x, y) & 0xff) < 0x80) {
                    return true;
                }
            }
        }
        return false;
    }

    // endregion
}

package com.melvitra.android.library.cloudmessaging;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers a device with the push backend, so that messages for a user reach this device.
 * The registration is a form POST to {@code <push backend>/gcm/register} with the device id, the
 * app id, the user id and auth token, and whether the live backend is meant. The push backend is
 * the one named by the system property {@code valvotra.server.url} when it is set (on this
 * machine the backend stand-in in stubs/server answers that route), else the live or test push
 * backend. Blocking: call it off the main thread.
 */
public class GCMHandler {

    private static final String TAG = "GCMHandler";

    private static final String SERVER_URL_PROPERTY = "valvotra.server.url";

    private static final String LIVE_BACKEND = "https://push.vendor-host.example";

    private static final String TEST_BACKEND = "https://push-test.vendor-host.example";

    private final boolean liveBackend;
    private final String deviceId;
    private final int appId;
    private final String userId;
    private final String authToken;

    private GCMHandler(Builder builder) {
        liveBackend = builder.liveBackend;
        deviceId = builder.deviceId;
        appId = builder.appId;
        userId = builder.userId;
        authToken = builder.authToken;
    }

    /**
     * Sends the registration and returns the push backend's answer, or null when it can't be
     * reached.
     */
    public String addRegistration(Context context) {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            base = liveBackend ? LIVE_BACKEND : TEST_BACKEND;
        }
        HttpURLConnection connection = null;
        try {
            String form = "deviceid=" + encode(deviceId) + "&appid=" + appId
                    + "&userid=" + encode(userId) + "&token=" + encode(authToken)
                    + "&live=" + liveBackend + "&package=" + encode(context.getPackageName());
            connection = (HttpURLConnection) new URL(base + "/gcm/register").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "[addRegistration] " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    public static class Builder {

        private final boolean liveBackend;
        private final String deviceId;
        private final int appId;
        private String userId;
        private String authToken;

        public Builder(boolean liveBackend, String deviceId, int appId) {
            this.liveBackend = liveBackend;
            this.deviceId = deviceId;
            this.appId = appId;
        }

        public Builder setUid(String userId, String authToken) {
            this.userId = userId;
            this.authToken = authToken;
            return this;
        }

        public GCMHandler build() {
            return new GCMHandler(this);
        }
    }
}

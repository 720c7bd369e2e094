/*
 * Feeds build-time settings to SimpleConfigurationImpl: the constructor hands
 * BuildConfig.APP_CONFIG to the base class as the active configuration, and the two overrides
 * answer its lookups for a server URL per configuration and for values by key.
 */
package me.valvotra.swyncme.app.configuration;

import android.util.Log;

import com.melvitra.support.buildconfiguration.Configuration;
import com.melvitra.support.buildconfiguration.SimpleConfigurationImpl;

import me.valvotra.swyncme.BuildConfig;

public final class ValvotraConfiguration extends SimpleConfigurationImpl {

    public static final String KEY_VERSION_NAME = "version_name";
    private static final String TAG = "ValvotraConfiguration";

    public ValvotraConfiguration() {
        super(BuildConfig.APP_CONFIG);
    }

    @Override
    protected String getServerUrl(Configuration configuration) {
        // STAGING and PRODUCTION each get their own endpoint, and every other configuration value
        // falls to the default endpoint.
        switch (configuration) {
            case STAGING:
                return "https://s1.vendor-host.example/service/api/v2";
            case PRODUCTION:
                return "https://p1.product-host.example/service/api/v2";
            default:
                return "https://t1.vendor-host.example/service/api/v2";
        }
    }

    @Override
    protected String getValueFrom(Configuration configuration, String key) {
        switch (key) {
            case KEY_VERSION_NAME:
                // Built from BuildConfig's major and minor numbers, so 2 and 7 yield "2.7"; any
                // other key skips the switch.
                return BuildConfig.versionMajor + "." + BuildConfig.versionMinor;
        }

        // No crash for unknown keys: null is returned instead and the caller must handle it.
        Log.e(TAG, "No value set for " + key);
        return null;
    }
}

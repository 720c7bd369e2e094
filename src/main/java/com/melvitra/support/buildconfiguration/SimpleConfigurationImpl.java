package com.melvitra.support.buildconfiguration;

/**
 * Per-configuration values of an app. Subclasses supply the server URL and the other values of
 * each configuration; the system property {@link #SERVER_URL_PROPERTY}, when set, overrides the
 * server URL, so a build can be pointed at another backend without being rebuilt.
 */
public abstract class SimpleConfigurationImpl {

    public static final String SERVER_URL_PROPERTY = "valvotra.server.url";

    private final Configuration configuration;

    public SimpleConfigurationImpl(Configuration configuration) {
        this.configuration = configuration;
    }

    protected abstract String getServerUrl(Configuration configuration);

    protected abstract String getValueFrom(Configuration configuration, String key);

    public String serverUrl() {
        String override = System.getProperty(SERVER_URL_PROPERTY);
        if (override != null && !override.isEmpty()) {
            return override;
        }
        return getServerUrl(configuration);
    }

    public String value(String key) {
        return getValueFrom(configuration, key);
    }
}

package me.valvotra.swyncme;

import com.melvitra.support.buildconfiguration.Configuration;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "me.valvotra.swyncme";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 754;
    public static final String VERSION_NAME = "2.8 (754)";

    /*
     * configuration parameter
     */
    public static final Configuration APP_CONFIG = Configuration.PRODUCTION;
    public static final Boolean isLiveBackend = true;
    public static final Integer versionMajor = 2;
    public static final Integer versionMinor = 8;
}

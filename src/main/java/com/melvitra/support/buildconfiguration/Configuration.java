package com.melvitra.support.buildconfiguration;

/**
 * The backend a build talks to.
 */
public enum Configuration {
    PRODUCTION,
    STAGING
}

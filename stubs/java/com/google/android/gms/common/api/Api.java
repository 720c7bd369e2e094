/*
 * Stand-in for com.google.android.gms.common.api.Api (Play services). Play services are not served
 * for this code and need a device; an Api here is only the name of what a GoogleApiClient was
 * asked for.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter (legacy Places API). The
 * place search it narrows runs on Google's servers, which cannot be had; GeoDataApi echoes the query
 * whatever the filter says, so the filter keeps nothing.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }

    public static final class Builder {

        /**
         * Ignored: nothing is searched (the app asks for 2, addresses).
         */
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}

/*
 * Stand-in for Google Play services' LocationSettingsRequest. The stand-in SettingsApi answers from
 * the device's providers, so the request carries nothing.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

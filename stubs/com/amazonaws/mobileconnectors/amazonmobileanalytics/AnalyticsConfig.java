// Stand-in for Amazon Mobile Analytics' AnalyticsConfig, which no registry serves.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {
    private boolean mAllowsWANDelivery;

    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        mAllowsWANDelivery = allowsWANDelivery;
        return this;
    }
}

// Stand-in for Amazon Mobile Analytics' AnalyticsConfig, which no registry serves. Nothing is
// delivered from here, over WAN or otherwise.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {

    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        return this;
    }
}

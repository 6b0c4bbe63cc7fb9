// Stand-in for Amazon Mobile Analytics' AnalyticsEvent, which no registry serves.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String mEventType;
    private final Map<String, String> mAttributes = new HashMap<>();
    private final Map<String, Double> mMetrics = new HashMap<>();

    AnalyticsEvent(String eventType) {
        mEventType = eventType;
    }

    public String getEventType() {
        return mEventType;
    }

    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public Double getMetric(String name) {
        return mMetrics.get(name);
    }

    public void addAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
        mMetrics.put(name, value);
    }
}

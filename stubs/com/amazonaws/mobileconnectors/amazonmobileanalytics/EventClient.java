// Stand-in for Amazon Mobile Analytics' EventClient, which no registry serves. The analytics server
// can't be had here: submitEvents keeps what was submitted, where the app's owner (and a test) reads it.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final List<AnalyticsEvent> mRecordedEvents = new ArrayList<>();
    private final List<AnalyticsEvent> mSubmittedEvents = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        mRecordedEvents.add(event);
    }

    public synchronized void submitEvents() {
        mSubmittedEvents.addAll(mRecordedEvents);
        mRecordedEvents.clear();
    }

    public synchronized List<AnalyticsEvent> getSubmittedEvents() {
        return mSubmittedEvents;
    }
}

/*
 * Drives a launched activity through its lifecycle and checks what the React context emitted: one
 * event per resume, pause and destroy, and fetch_pending_messages events for stored messages until
 * resetPending stops them.
 */
package com.seldedex.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldedex.AppTestCase;
import com.seldedex.utils.PendingMessagesUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LifecycleTest extends AppTestCase {

    @Test
    public void eventsFollowTheActivityLifecycle() {
        launch();
        // Stop adds no event, so only three are expected.
        activity.pause().stop().destroy();
        List<String> emitted = new ArrayList<>();
        for (Object[] event : reactContext().getEmittedEvents()) {
            // Joins the first two entries of each event, e.g. resume and active into "resume
            // active".
            emitted.add(event[0] + " " + event[1]);
        }
        assertEquals(List.of("resume active", "pause background", "destroy destroyed"), emitted);
        assertEquals("destroyed", call(module(Events.class)::getState)[0]);
    }

    @Test
    public void pendingMessagesAreFetchedOnResumeAndOnCheckUntilReset() {
        PendingMessagesUtil.addMessage("uuid1", app());
        PendingMessagesUtil.addMessage("uuid2", app());
        launch();
        ReceivedMessages messages = module(ReceivedMessages.class);
        messages.checkForPending();
        List<Object> fetched = events("fetch_pending_messages");
        // One fetch comes from the resume in launch() and one from checkForPending.
        assertEquals(2, fetched.size());
        // The ids are joined with commas in the order they were added.
        assertEquals(Map.of("pending_messages", "uuid1,uuid2"), ((com.facebook.react.bridge.ReadableMap) fetched.get(1)).toHashMap());
        messages.resetPending();
        messages.checkForPending();
        activity.pause().resume();
        // After resetPending, neither call adds a fetch.
        assertEquals(2, events("fetch_pending_messages").size());
    }

    @Test
    public void noPendingMessagesFetchNothing() {
        launch();
        module(ReceivedMessages.class).checkForPending();
        assertTrue(events("fetch_pending_messages").isEmpty());
    }
}

/*
 * Robolectric test showing that no analytics hits are logged before createTracker. After
 * createTracker, each hit appears as a line under the "GAV3" log tag, which is read back from
 * ShadowLog.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Analytics as the app joins it (LoApplication has called Analytics.init).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void hitsAreSentOnlyOnceATrackerExists() {
        Analytics.sendAppView("Start");
        Analytics.sendEvent("ui", "tap", "flights", 1);
        Analytics.sendTiming("load", 250, "flights", "cold");
        // The three calls made before a tracker exists leave no log line.
        assertEquals(0, hits().size());

        Analytics.createTracker("UA-1");
        Analytics.sendAppView("Flights");
        Analytics.sendEvent("ui", "tap", "arrivals", 2);
        Analytics.sendTiming("load", 250, "arrivals", "warm");
        // The screen name from sendAppView ("Flights") is carried on the later event and timing
        // hits, and each hit's fields appear sorted by key.
        assertEquals(Arrays.asList(
                "UA-1 {&cd=Flights, &t=appview}",
                "UA-1 {&cd=Flights, &ea=tap, &ec=ui, &el=arrivals, &ev=2, &t=event}",
                "UA-1 {&cd=Flights, &t=timing, &utc=load, &utl=warm, &utt=250, &utv=arrivals}"), hits());
    }

    /**
     * Collects only the message text of each log item under the tag, in the order the items were
     * logged.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3")) {
            hits.add(item.msg);
        }
        return hits;
    }
}

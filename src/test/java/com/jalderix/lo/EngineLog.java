package com.jalderix.lo;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines that the engine stand-in (stubs/lo/lo.c) writes with tag "lo". Calls queued to
 * the GL thread reach it a moment later, so await polls.
 */
final class EngineLog {

    private EngineLog() {
    }

    static List<String> lines() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lo")) {
            lines.add(item.msg);
        }
        return lines;
    }

    static void await(String line) {
        long end = System.currentTimeMillis() + 5000;
        while (!lines().contains(line)) {
            if (System.currentTimeMillis() > end) {
                fail("engine never got \"" + line + "\"; it got " + lines());
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

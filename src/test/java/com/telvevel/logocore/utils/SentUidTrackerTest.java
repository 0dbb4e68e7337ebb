/*
 * Checks that uids marked as sent through one SentUidTracker are read back, in the same order, by
 * a new tracker built on the same application context.
 */
package com.telvevel.logocore.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SentUidTrackerTest {

    @Test
    public void uidsSentTodayAreKeptAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        new SentUidTracker(context).markSent(new ArrayList<>(Arrays.asList("u1", "u2")));

        SentUidTracker reloaded = new SentUidTracker(context);
        // assertEquals compares the lists element by element, so order matters as well as content.
        assertEquals(Arrays.asList("u1", "u2"), reloaded.getSentUids());
    }
}

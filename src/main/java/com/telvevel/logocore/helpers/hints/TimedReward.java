/*
 * Contract for rewards with a countdown: the milliseconds left and a display string for them.
 */
package com.telvevel.logocore.helpers.hints;

public interface TimedReward {
    long getRemainingMillis();
    String getCountdownText();
}

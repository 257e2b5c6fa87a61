package com.lanrato.riversdk.ad;

/**
 * Listener the analytics adapters hand to a tracker; it is an AdEventCallback, so the same
 * listener goes to ActivityTracker's platforms and to AdjustTracker.
 */
public interface EventTrackListener extends AdEventCallback {
}

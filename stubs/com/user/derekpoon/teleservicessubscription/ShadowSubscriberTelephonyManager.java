/*
 * Answers getSubscriberId(int) from a static map the tests fill, giving null for any id never set;
 * reset clears the map between tests.
 */
package com.user.derekpoon.teleservicessubscription;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's per-subscription IMSI. Robolectric's simulated phone is the device here,
 * and its ShadowTelephonyManager has no getSubscriberId(int). This shadow answers it with the IMSI
 * set for that subscription id and keeps the rest of Robolectric's shadow. Tests put it in place
 * with @Config(shadows = ShadowSubscriberTelephonyManager.class).
 */
@Implements(TelephonyManager.class)
public class ShadowSubscriberTelephonyManager extends ShadowTelephonyManager {

    private static final Map<Integer, String> subscriptionIdToImsi = new HashMap<>();

    public static void setSubscriberId(int subscriptionId, String imsi) {
        subscriptionIdToImsi.put(subscriptionId, imsi);
    }

    @Implementation
    protected String getSubscriberId(int subscriptionId) {
        return subscriptionIdToImsi.get(subscriptionId);
    }

    @Resetter
    public static void reset() {
        subscriptionIdToImsi.clear();
        ShadowTelephonyManager.reset();
    }
}

/*
 * Builds Google Analytics event hit maps for UX clicks, unexpected behaviour, behavioural events
 * and SLA timings. Each static method makes a fresh HitBuilders.EventBuilder, sets category, label
 * and action (plus a numeric value where given) and returns the built parameter map. The methods
 * share no state, so they can be called in any order.
 */
package com.garvazo.android.commons;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public class AnalyticsTrackerUtilities {
    /**
     * Action and category codes below are sent as they stand; reports group events by these exact
     * strings.
     */
    private final static String CLICK_ACTION = "CLICK";
    private final static String UNEXPECTED_ACTION = "UNEXPECTED";
    private final static String SLA_CATEGORY = "SLA";
    private final static String UX_CATEGORY = "UX";
    private final static String BEHAVIOR_CATEGORY = "BH";

    public static Map<String, String> getClickEvent(String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(UX_CATEGORY).setLabel(label).setAction(CLICK_ACTION);
        return builder.build();
    }

    /**
     * Shares the BH category with getBehavioralEvent; only the fixed UNEXPECTED action and the
     * missing value set these events apart.
     */
    public static Map<String, String> getUnexpectedActionEvent(String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(BEHAVIOR_CATEGORY).setLabel(label).setAction(UNEXPECTED_ACTION);
        return builder.build();
    }

    public static Map<String, String> getBehavioralEvent(String label, String action, long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(BEHAVIOR_CATEGORY).setLabel(label).setAction(action).setValue(value);
        return builder.build();
    }

    /**
     * Same shape as getBehavioralEvent but under the SLA category, so timing values are kept apart
     * from behaviour events.
     */
    public static Map<String, String> getSlaTime(String label, String action, long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(SLA_CATEGORY).setLabel(label).setAction(action).setValue(value);
        return builder.build();
    }

}

/*
 * Keeps three static values; features and outbound settings that were set explicitly override the
 * ones carried in the current user object, and hasLookup reads the resulting features.
 */
package com.calranor.dashboard.utils;

import com.calranor.callerhandling.model.OutboundNumber;
import com.calranor.dashboard.api.Features;
import com.calranor.dashboard.api.User;

/**
 * Holds the signed-in user, its features and the outbound number settings in memory for the
 * running process; nothing is persisted, so after a restart they are empty until GET /user
 * answers again.
 */
public class DashboardUtils {

    private static User sCurrentUser;
    private static Features sCurrentFeatures;
    private static OutboundNumber sOutboundNumberSettings;

    private DashboardUtils() {
    }

    public static User getCurrentUser() {
        return sCurrentUser;
    }

    public static void setCurrentUser(User currentUser) {
        sCurrentUser = currentUser;
    }

    /**
     * The features set last, or those of the current user when none were set.
     */
    public static Features getCurrentFeatures() {
        // Example: with no setCurrentFeatures call and a user whose features enable LOOKUP, this
        // returns the user's features and hasLookup is true. After setCurrentFeatures(other),
        // other wins even if the user changes.
        if (sCurrentFeatures == null && sCurrentUser != null) {
            return sCurrentUser.features;
        }
        return sCurrentFeatures;
    }

    public static void setCurrentFeatures(Features features) {
        sCurrentFeatures = features;
    }

    /**
     * The settings fetched last, or the outbound number the current user came with when none were
     * fetched.
     */
    public static OutboundNumber getOutboundNumberSettings() {
        // The same fallback as for features: an explicitly set value wins, the user's
        // outboundNumber fills in, and with neither the result is null.
        if (sOutboundNumberSettings == null && sCurrentUser != null) {
            return sCurrentUser.outboundNumber;
        }
        return sOutboundNumberSettings;
    }

    public static void setOutboundNumberSettings(OutboundNumber outboundNumber) {
        sOutboundNumberSettings = outboundNumber;
    }

    /**
     * Whether the current features allow the 118 caller lookup.
     */
    public static boolean hasLookup() {
        Features features = getCurrentFeatures();
        // The map is checked for null before isFeatureEnabled is asked, and having no features at
        // all means no lookup.
        return features != null && features.getFeatureMap() != null
                && features.isFeatureEnabled(Features.FeatureType.LOOKUP);
    }
}

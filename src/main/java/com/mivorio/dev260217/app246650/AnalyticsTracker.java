/*
 * The app's front to the analytics service.
 */
package com.mivorio.dev260217.app246650;

import analytics.AnalyticsService;

final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    /**
     * Passes all three strings to the analytics service unchanged.
     */
    static void trackEvent(String category, String action, String label) {
        AnalyticsService.send(category, action, label);
    }

    /**
     * For events with no label: sends null as the label.
     */
    static void trackEvent(String category, String action) {
        AnalyticsService.send(category, action, null);
    }
}

// Stand-in for Google Play services' HitBuilders: build the parameter maps of analytics hits
// (events and screen views) that a Tracker sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hits are maps with plain keys such as "type" and "category", where the library uses Measurement
 * Protocol parameter names such as "&t" and "&ec".
 */
public class HitBuilders {

    private HitBuilders() {
    }

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put("type", "screenview");
            return params;
        }
    }
}

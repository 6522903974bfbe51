// Stand-in for the analytics SDK's hit builders: each builds the map of fields that Tracker logs.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        /**
         * Keys differ from the Google SDK, whose hits carry parameter names such as "&t", "&ec"
         * and "&ea".
         */
        public Map<String, String> build() {
            fields.put("type", "event");
            return fields;
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> fields = new HashMap<>();
            fields.put("type", "screenview");
            return fields;
        }
    }
}

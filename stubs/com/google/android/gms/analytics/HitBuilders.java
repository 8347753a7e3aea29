// Stand-in for Google Analytics v4 HitBuilders: the builders the app calls, building plain maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            // Returns an empty map with no hit type, where Google Analytics sets the screenview
            // hit type.
            return new HashMap<String, String>();
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder(String category, String action) {
            params.put("&ec", category);
            params.put("&ea", action);
        }

        public Map<String, String> build() {
            return params;
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public ExceptionBuilder setDescription(String description) {
            params.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return params;
        }
    }
}

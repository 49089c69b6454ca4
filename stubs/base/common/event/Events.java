// Stand-in for the maker's event library: the named values of one event, as StatsLogger logs them.
package base.common.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class Events {

    public static class EventParams {
        private final Map<String, String> values = new LinkedHashMap<>();

        public EventParams put(String key, String value) {
            values.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}

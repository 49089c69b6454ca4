// Stand-in for the maker's core library: the app's build configuration.
package base.core.util;

public class ConfigHelper {

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}

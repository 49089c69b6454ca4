// Stand-in for the maker's remote config service: it only keeps that it was initialised.
package base.config.remote;

import android.content.Context;

public class RemoteConfigManager {
    private static final RemoteConfigManager instance = new RemoteConfigManager();
    private boolean initialized;

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        initialized = true;
    }
}

// Stand-in for Flurry's analytics agent (its service is shut down): it logs each call and sends
// nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * apiKey is ignored and no session is started, unlike the real agent.
         */
        public void build(Context context, String apiKey) {
            if (logEnabled) {
                Log.i("FlurryAgent", "build for " + context.getPackageName());
            }
        }
    }
}

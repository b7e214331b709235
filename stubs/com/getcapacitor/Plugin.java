// Stand-in for Capacitor's Android runtime, written for this app.
package com.getcapacitor;

import android.content.Context;

/** Base of the plugins that the bridge creates; its context is the bridge's activity. */
public class Plugin {

    Context context;

    public Context getContext() {
        return context;
    }
}

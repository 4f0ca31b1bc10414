/*
 * Hands out one NsdManager and one CHIP service browser for the process; each is created on first
 * request and returned again after that.
 */
package com.calverex.sdk.matter.discover;

import android.content.Context;
import android.net.nsd.NsdManager;

import chip.platform.NsdManagerServiceBrowser;

/**
 * The platform's NSD manager, and the browser CHIP gets for it; each made once.
 */
public enum NsdManagerInstance {
    INSTANCE;

    private NsdManager nsdManager;
    private NsdManagerServiceBrowser serviceBrowser;

    public synchronized NsdManager getNsdManager(Context context) {
        if (nsdManager == null) {
            // Taken from the application context; later calls return this same manager whatever
            // context they pass.
            nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        }
        return nsdManager;
    }

    public synchronized NsdManagerServiceBrowser getNsdManagerServiceBrowser(Context context) {
        if (serviceBrowser == null) {
            // Built with the first caller's context as given and kept for every later call.
            serviceBrowser = new NsdManagerServiceBrowser(context);
        }
        return serviceBrowser;
    }
}

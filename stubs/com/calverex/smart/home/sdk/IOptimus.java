/*
 * Stand-in for the closed "optimus" service framework: the interface an SDK's identity manager
 * is registered under.
 */
package com.calverex.smart.home.sdk;

import android.content.Context;

public interface IOptimus {
    void init(Context context);

    Object identifier();

    String version();
}

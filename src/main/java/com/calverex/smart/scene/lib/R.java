package com.calverex.smart.scene.lib;

public final class R {
    private R() {}
}

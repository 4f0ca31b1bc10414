package com.calverex.smart.scene.execute;

public final class R {
    private R() {}
}

package com.calverex.smart.scene.model.core;

public final class R {
    private R() {
    }
}

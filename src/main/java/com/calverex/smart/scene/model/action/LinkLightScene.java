package com.calverex.smart.scene.model.action;

import java.io.Serializable;

/**
 * A light scene that a device can show, as the cloud lists them. Nothing reads its fields yet.
 */
public class LinkLightScene implements Serializable {
}

package com.calverex.smart.scene.model.action;

import java.io.Serializable;

/**
 * A user of the voice (phone call) service. Nothing reads its fields yet.
 */
public class ServiceMember implements Serializable {
}

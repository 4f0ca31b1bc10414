package com.calverex.smart.scene.model.action;

import java.io.Serializable;

/**
 * The SMS notification service of a scene. Nothing reads its fields yet.
 */
public class SMSServiceInfo implements Serializable {
}

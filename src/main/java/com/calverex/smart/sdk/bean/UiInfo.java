package com.calverex.smart.sdk.bean;

import java.io.Serializable;

/**
 * A device panel's UI description, as an infrared panel's extension carries it. Nothing reads its fields yet.
 */
public class UiInfo implements Serializable {
}

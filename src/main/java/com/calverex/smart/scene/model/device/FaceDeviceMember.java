package com.calverex.smart.scene.model.device;

import java.io.Serializable;

/**
 * A member that a face-recognition device knows. Nothing reads its fields yet.
 */
public class FaceDeviceMember implements Serializable {
}

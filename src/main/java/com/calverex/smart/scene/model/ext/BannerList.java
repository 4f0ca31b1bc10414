package com.calverex.smart.scene.model.ext;

import java.io.Serializable;

/**
 * The guide banners of the scene pages. Nothing reads its fields yet.
 */
public class BannerList implements Serializable {
}

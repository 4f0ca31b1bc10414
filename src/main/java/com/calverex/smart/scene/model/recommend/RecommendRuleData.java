package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;

/**
 * One recommended rule in a RecommendPlainScene's rule list. Nothing reads its fields yet.
 */
public class RecommendRuleData implements Serializable {
}

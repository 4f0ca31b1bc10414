package com.calverex.smart.scene.model.edit;

import java.io.Serializable;

/**
 * The extension bean of a PreCondition; a precondition carries no fields beside its protocol ones.
 */
public class PreConditionExtBean implements Serializable {
}

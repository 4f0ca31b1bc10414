/*
 * Exposes a precondition as typed accessors over a PreConditionBase passed to the superclass. The
 * id and type pass straight through, while the expression is converted between a PreConditionExpr
 * object and the string map the base stores. The fastjson annotation leaves preC out of JSON
 * output, and one extension bean is created per instance.
 */
package com.calverex.smart.scene.model.edit;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.scene.core.bean.PreConditionBase;
import com.calverex.scene.core.bean.ScopesPreCondition;

import java.io.Serializable;

/**
 * pre condition
 *
 */
@JSONType(ignores = {"preC"}, serialzeFeatures = {SerializerFeature.DisableCircularReferenceDetect})
public class PreCondition extends ScopesPreCondition<PreConditionExtBean> implements Serializable {

    public static final String TYPE_TIME_CHECK = "timeCheck";

    //----------------extBean-----------------------
    private final PreConditionExtBean mExt;


    public PreCondition() {
        super(new PreConditionBase());
        this.mExt = new PreConditionExtBean();
    }

    public String getCondType() {
        return getPreC().condType();
    }


    // Builds a fresh object from the stored map on each call, so changes to the result take effect
    // only once passed back through setExpr; yields null when that map is empty or null.
    public PreConditionExpr getExpr() {
        return PreConditionExpr.createFromMap(getPreC().expr());
    }

    public String getId() {
        return getPreC().id();
    }

    public void setCondType(String condType) {
        getPreC().setCondType(condType);
    }

    // A null expression is stored as an empty map, which reads back as null.
    public void setExpr(PreConditionExpr expr) {
        getPreC().setExpr(PreConditionExpr.transferToMap(expr));
    }

    public void setId(String id) {
        getPreC().setId(id);
    }

    @Override
    public PreConditionExtBean scopesExtBean() {
        return mExt;
    }
}

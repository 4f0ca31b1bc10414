/*
 * Serializable holder of two lists, value strings and valueKey objects, plus a currentIndex that
 * starts at -1. Nothing here checks that the lists have equal length or that currentIndex is in
 * range, so a caller indexing with it must handle -1 first.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;
import java.util.List;

public class DpEnumTypeData implements Serializable {
    List<String> value;
    List<Object> valueKey;


    int currentIndex = -1;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<String> getValue() {
        return value;
    }

    public List<Object> getValueKey() {
        return valueKey;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public void setValueKey(List<Object> valueKey) {
        this.valueKey = valueKey;
    }
}

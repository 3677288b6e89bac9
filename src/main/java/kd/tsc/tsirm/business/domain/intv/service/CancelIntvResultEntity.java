package kd.tsc.tsirm.business.domain.intv.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The answer of a cancel check: whether anything can be cancelled, and the interview tasks that can.
 */
public class CancelIntvResultEntity {

    private final boolean result;
    private final List<DynamicObject> dynamicObjectList;

    public CancelIntvResultEntity(boolean result, List<DynamicObject> dynamicObjectList) {
        this.result = result;
        this.dynamicObjectList = dynamicObjectList;
    }

    public boolean getResult() {
        return result;
    }

    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }
}

/*
 * Row data for the user centre with no setters, so each row keeps the ids and bind state its
 * constructor gave it; it can be written with Java serialization.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.constants.Constants;

import java.io.Serializable;

/**
 * One row of the user centre. Plugin ids: 7001 bind/link account, 7002 modify password,
 * 7003 real-name, 7004 link phone. The 7001 slot built from a bind state is the phone-bind row:
 * its current id is 7004 and it carries the bound number.
 */
public class CenterModel implements Serializable {
    private int modelId;
    /**
     * The id the row is displayed as; it differs from modelId only for the phone-bind row.
     */
    private int currentModlId;
    private boolean isBind;
    private String phoneNum;

    public CenterModel(boolean isBind, String phoneNum) {
        this.modelId = Constants.CenterModuleCode.CENTER_MODULE_BIND;
        this.currentModlId = Constants.CenterModuleCode.CENTER_MODULE_LINK;
        this.isBind = isBind;
        this.phoneNum = phoneNum;
    }

    public CenterModel(int modelId) {
        this.modelId = modelId;
        // Plain rows keep isBind false and phoneNum null, so CenterAdapter shows them no subtitle.
        this.currentModlId = modelId;
    }

    public int getModelId() {
        return modelId;
    }

    public int getCurrentModlId() {
        return currentModlId;
    }

    public boolean isBind() {
        return isBind;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}

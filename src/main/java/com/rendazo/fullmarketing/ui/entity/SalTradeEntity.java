/*
 * Carries one trade's deal time and commission, both kept as strings. fromJson fills them from the
 * same-named JSON keys, and the fixed serialVersionUID keeps serialized instances readable while
 * the class stays compatible.
 */
package com.rendazo.fullmarketing.ui.entity;

import com.rendazo.fullmarketing.common.utils.Tools;

import java.io.Serializable;

import org.json.JSONObject;

public class SalTradeEntity implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private String dealTime;    //成交时间
    private String commission;  //佣金
    
    public String getDealTime() {
        return dealTime;
    }
    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }
    public String getCommission() {
        return commission;
    }
    public void setCommission(String commission) {
        this.commission = commission;
    }
    
    /**
     * Reads the two keys it shares with CommissionEntity, dealTime and commission, and no product
     * fields.
     */
    public static SalTradeEntity fromJson(JSONObject json) {
        SalTradeEntity entity = new SalTradeEntity();
        entity.setDealTime(Tools.getJsonString(json, "dealTime"));
        entity.setCommission(Tools.getJsonString(json, "commission"));
        return entity;
    }
}

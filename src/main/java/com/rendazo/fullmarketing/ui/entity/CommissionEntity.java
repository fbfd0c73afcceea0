/*
 * Holds one commission record as four strings and builds it from a JSON object. fromJson reads the
 * keys productId, productName, commission and dealTime through Tools.getJsonString, so every value
 * stays a string, including the amount and the time; any code that needs numbers or dates must
 * parse them itself.
 */
package com.rendazo.fullmarketing.ui.entity;

import com.rendazo.fullmarketing.common.utils.Tools;

import org.json.JSONObject;

public class CommissionEntity {
    private String productId;    //产品ID",
    private String productName;    //产品名",
    private String commission;    //用户佣金",
    private String dealTime;    //成交时间"
    
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    /**
     * Each field is read by a key spelled like the field; json is handed straight to Tools, so
     * what a missing key or a null object produces is decided there.
     */
    public static CommissionEntity fromJson(JSONObject json) {
        CommissionEntity entity = new CommissionEntity();
        entity.setProductId(Tools.getJsonString(json, "productId"));
        entity.setProductName(Tools.getJsonString(json, "productName"));
        entity.setCommission(Tools.getJsonString(json, "commission"));
        entity.setDealTime(Tools.getJsonString(json, "dealTime"));
        return entity;
    }
}

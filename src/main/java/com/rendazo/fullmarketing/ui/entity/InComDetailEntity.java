package com.rendazo.fullmarketing.ui.entity;

import com.rendazo.fullmarketing.common.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One commission record of the month search: when the deal was made, what it earned, and the
 * product's pictures.
 */
public class InComDetailEntity {

    private String dealTime;    //成交时间
    private String commission;  //佣金
    private String[] pics;      //产品图片列表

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
    public String[] getPics() {
        return pics;
    }
    public void setPics(String[] pics) {
        this.pics = pics;
    }

    /**
     * Throws JSONException when a "pics" element is not a string.
     */
    public static InComDetailEntity fromJson(JSONObject json) throws JSONException {
        InComDetailEntity entity = new InComDetailEntity();
        entity.setDealTime(Tools.getJsonString(json, "dealTime"));
        entity.setCommission(Tools.getJsonString(json, "commission"));
        JSONArray jsonArr = Tools.getJsonArray(json, "pics");
        String[] pic = new String[jsonArr.length()];
        for (int i = 0; i < jsonArr.length(); i++) {
            pic[i] = jsonArr.getString(i);
        }
        entity.setPics(pic);
        return entity;
    }
}

/*
 * Holds one product's commission summary, built from a server JSON object by fromJson. Being
 * Serializable, it can be passed whole between screens. All fields are strings except the order
 * count, an int, and the pictures, a String array copied from the JSON array.
 */
package com.rendazo.fullmarketing.ui.entity;

import com.rendazo.fullmarketing.common.utils.Tools;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the commission summary: the commission it earned and its order count. Passed to
 * the detail screen as the "incoming" extra.
 */
public class InComingEntity implements Serializable {

    /**
     * Serialized instances carry this number, and reading them fails when the reading class
     * declares a different value.
     */
    private static final long serialVersionUID = 1L;
    private String productId;          //产品ID
    private String name;               //产品名
    private String model;              //型号
    private String singProComm;        //该产品的佣金
    private int singProOrderCount;     //该产品的成交单数
    private String[] pics;             //图片列表

    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public String getSingProComm() {
        return singProComm;
    }
    public void setSingProComm(String singProComm) {
        this.singProComm = singProComm;
    }
    public int getSingProOrderCount() {
        return singProOrderCount;
    }
    public void setSingProOrderCount(int singProOrderCount) {
        this.singProOrderCount = singProOrderCount;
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
    public static InComingEntity fromJson(JSONObject json) throws JSONException {
        // Each key is read on its own, so a later key is read whatever an earlier one held.
        InComingEntity entity = new InComingEntity();
        entity.setProductId(Tools.getJsonString(json, "productId"));
        entity.setName(Tools.getJsonString(json, "name"));
        entity.setModel(Tools.getJsonString(json, "model"));
        entity.setSingProComm(Tools.getJsonString(json, "singProComm"));
        // The order count is read as an int, while the commission beside it stays text.
        entity.setSingProOrderCount(Tools.getJsonInt(json, "singProOrderCount"));
        // The array is sized from the JSON array's length and filled in the same order. An empty
        // "pics" gives an empty array; it never leaves pics unset.
        JSONArray jsonArr = Tools.getJsonArray(json, "pics");
        String[] pic = new String[jsonArr.length()];
        for (int i = 0; i < jsonArr.length(); i++) {
            pic[i] = jsonArr.getString(i);
        }
        entity.setPics(pic);
        return entity;
    }
}

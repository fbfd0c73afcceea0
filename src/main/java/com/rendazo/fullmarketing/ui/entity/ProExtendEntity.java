package com.rendazo.fullmarketing.ui.entity;

import com.rendazo.fullmarketing.common.utils.Tools;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One custom property of a product, such as a colour or a size, kept inside the Serializable
 * ProductEntity.
 */
public class ProExtendEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private String key;     //属性名
    private String value;   //属性值

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public static ProExtendEntity fromJson(JSONObject json) {
        ProExtendEntity entity = new ProExtendEntity();
        entity.setKey(Tools.getJsonString(json, "key"));
        entity.setValue(Tools.getJsonString(json, "value"));
        return entity;
    }
}

/*
 * Holds one platform's offer for the product, read from a server JSON object by fromJson. All four
 * fields are kept as strings, the price included.
 */
package com.rendazo.fullmarketing.ui.entity;

import com.rendazo.fullmarketing.common.utils.Tools;

import org.json.JSONObject;

/**
 * The product's price on another shopping platform, with the platform's logo and the product's
 * page there.
 */
public class PPlatFormEntity {

    private String name;    //平台名
    /**
     * Kept as text, so comparing or sorting prices needs a parse first.
     */
    private String price;   //该平台的价格
    private String url;     //该平台的商品链接
    private String pic;     //平台logo的资源ID

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getPic() {
        return pic;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Maps the JSON keys name, price, url and pic to the fields of the same names; no value is
     * checked or converted here.
     */
    public static PPlatFormEntity fromJson(JSONObject json) {
        PPlatFormEntity entity = new PPlatFormEntity();
        entity.setName(Tools.getJsonString(json, "name"));
        entity.setPrice(Tools.getJsonString(json, "price"));
        entity.setUrl(Tools.getJsonString(json, "url"));
        entity.setPic(Tools.getJsonString(json, "pic"));
        return entity;
    }
}

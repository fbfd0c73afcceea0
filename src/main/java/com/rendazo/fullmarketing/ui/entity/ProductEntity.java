/*
 * Models one product: identity, sale window, prices, commission, images, custom properties and
 * promotion counters, all filled from a JSON object by fromJson. Prices, times and commission stay
 * strings, while sales, day counts and share figures are read as ints through the Tools helpers.
 * Image lists become String arrays, and custom properties become a list of ProExtendEntity built
 * by its own fromJson. Because the class is Serializable, every object it holds, including each
 * ProExtendEntity in properties, must be serializable for an instance to be written out.
 */
package com.rendazo.fullmarketing.ui.entity;

import com.rendazo.fullmarketing.common.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String id;          //产品ID    ",
	private String name;          //产品名    ",
	private String startTime;          //开始时间    ",
	private String endTime;          //结束时间    ",
	/**
	 * Read with Tools.getJsonInt, unlike the price fields, so it holds a whole count.
	 */
	private int sales;          //销售量    ",
	private String discountPrice;          //优惠价    ",
	private String commission;          //佣金    ",
	private String supportAreas;          //销售区域  ",
	private String model;          //型号    ",
	private String taobaoLink;          //淘宝链接   ",
	private String updateTime;        //更新时间 ",
	private String originalPrice;     //原价   ",
    private String unit;     //单位
	
	private String[] pics;     //图片列表    ",
	private String[] detailPics;     //详情图片列表    ",
    /**
     * Public as well as reachable through getProperties and setProperties; it stays null when
     * Tools.getJsonArray returns null for the properties key.
     */
    public List<ProExtendEntity> properties;     //产品自定义属性    ",
	/**
	 * remainDays and discountDays are read as given; nothing here derives them from startTime or
	 * endTime.
	 */
	private int remainDays;     //剩余天数    ",
	private int discountDays;   //促销期剩余天数 ",
    private int shareCount;    //分享量
    /**
     * Filled from the JSON key shareVisitCount rather than viewCount, so the field name and the
     * key differ.
     */
    private int viewCount;     //分享访问量
	/**
	 * The accessors are isPublished() and setPublished(), so JavaBeans-style tools see a boolean
	 * property named published.
	 */
	private boolean isPublished; //是否上架
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getSales() {
		return sales;
	}
	public void setSales(int sales) {
		this.sales = sales;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getCommission() {
		return commission;
	}
	public void setCommission(String commission) {
		this.commission = commission;
	}
	public String getSupportAreas() {
		return supportAreas;
	}
	public void setSupportAreas(String supportAreas) {
		this.supportAreas = supportAreas;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
    public List<ProExtendEntity> getProperties() {
		return properties;
	}
	public void setProperties(List<ProExtendEntity> properties) {
		this.properties = properties;
	}
	
	public String getTaobaoLink() {
		return taobaoLink;
	}
	public void setTaobaoLink(String taobaoLink) {
		this.taobaoLink = taobaoLink;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public int getRemainDays() {
		return remainDays;
	}
	public void setRemainDays(int remainDays) {
		this.remainDays = remainDays;
	}
	public int getDiscountDays() {
		return discountDays;
	}
	public void setDiscountDays(int discountDays) {
		this.discountDays = discountDays;
	}
    public int getShareCount() {
        return shareCount;
    }
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
    public int getViewCount() {
        return viewCount;
    }
    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
    public String[] getPics() {
        return pics;
    }
    public void setPics(String[] pics) {
        this.pics = pics;
    }
    public String[] getDetailPics() {
        return detailPics;
    }
    public void setDetailPics(String[] detailPics) {
        this.detailPics = detailPics;
    }
    public String getUnit() {
        return unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }
    public boolean isPublished() {
        return isPublished;
    }
    public void setPublished(boolean isPublished) {
        this.isPublished = isPublished;
    }
    /**
     * Declares JSONException because the array loops call getJSONObject and getString, which throw
     * it on a bad element; scalar fields go through the Tools helpers. Each call sets a separate
     * field, so their order only matters for where an exception stops the parse.
     */
    public static ProductEntity fromJson(JSONObject json) throws JSONException{
		ProductEntity entity = new ProductEntity();
		entity.setId(Tools.getJsonString(json, "id"));
		entity.setName(Tools.getJsonString(json, "name"));
		entity.setStartTime(Tools.getJsonString(json, "startTime"));
		entity.setEndTime(Tools.getJsonString(json, "endTime"));
		entity.setSales(Tools.getJsonInt(json, "sales"));
		entity.setDiscountPrice(Tools.getJsonString(json, "discountPrice"));
		entity.setCommission(Tools.getJsonString(json, "commission"));
		entity.setSupportAreas(Tools.getJsonString(json, "supportAreas"));
		entity.setModel(Tools.getJsonString(json, "model"));
		entity.setOriginalPrice(Tools.getJsonString(json, "originalPrice"));
		// Stored in a primitive boolean, so there is no separate unknown state for this flag.
		entity.setPublished(Tools.getJsonBoolean(json, "isPublished"));
		
		JSONArray jsonArray = Tools.getJsonArray(json, "properties");
		// Unlike pics, an empty properties array still gives an empty list: the loop runs zero
		// times and setProperties stores that list.
		if (jsonArray != null) {
            ArrayList<ProExtendEntity> proExtList = new ArrayList<ProExtendEntity>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element has to be a JSON object; the list keeps the array's order.
                JSONObject item = jsonArray.getJSONObject(i);
                ProExtendEntity proExtEntity = ProExtendEntity.fromJson(item);
                proExtList.add(proExtEntity);
            }
            entity.setProperties(proExtList);
        }
		entity.setTaobaoLink(Tools.getJsonString(json, "taobaoLink"));
		entity.setUpdateTime(Tools.getJsonString(json, "updateTime"));
		entity.setRemainDays(Tools.getJsonInt(json, "remainDays"));
		entity.setDiscountDays(Tools.getJsonInt(json, "discountDays"));
		
		entity.setShareCount(Tools.getJsonInt(json, "shareCount"));
		entity.setViewCount(Tools.getJsonInt(json, "shareVisitCount"));
		
		// An empty or missing array leaves pics null rather than empty; ["a.jpg","b.jpg"] gives a
		// length-2 array in the same order.
		JSONArray jsonArr = Tools.getJsonArray(json, "pics");
		if (jsonArr != null && jsonArr.length() > 0) {
		    String[] pic = new String[jsonArr.length()];
		    for(int i=0; i< jsonArr.length(); i++){
		    	pic[i] = jsonArr.getString(i);
		    }
		    entity.setPics(pic);
		}
		
		// Same rule as pics: an empty or missing "detailPics" array leaves detailPics null.
		JSONArray jsonArrDetail = Tools.getJsonArray(json, "detailPics");
        if (jsonArrDetail != null && jsonArrDetail.length() > 0) {
            String[] detailPic = new String[jsonArrDetail.length()];
            for(int i=0; i< jsonArrDetail.length(); i++){
                detailPic[i] = jsonArrDetail.getString(i);
            }
            entity.setDetailPics(detailPic);
        }
        // If either image loop throws, the exception leaves before this line and no partly filled
        // entity is returned.
        entity.setUnit(Tools.getJsonString(json, "unit"));
		
		
		return entity;
	}
}

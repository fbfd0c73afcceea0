/*
 * toHashMap hands out the builder's own map rather than a copy, so later appends change it. A
 * repeated key keeps the last value, and RequestHelper skips null values when it encodes the map.
 */
package com.rendazo.fullmarketing.common.utils;

import java.util.HashMap;

/**
 * Builds the form parameters of a request: ParamBuilder.buildParam("k", "v").append(...).toHashMap().
 */
public class ParamBuilder {
    private HashMap<String, String> mParams = new HashMap<String, String>();

    public static ParamBuilder buildParam() {
        return new ParamBuilder();
    }

    public static ParamBuilder buildParam(String key, String value) {
        return new ParamBuilder().append(key, value);
    }

    public ParamBuilder append(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public HashMap<String, String> toHashMap() {
        return mParams;
    }
}

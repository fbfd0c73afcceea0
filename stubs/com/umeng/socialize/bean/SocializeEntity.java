/*
 * Stand-in for the share SDK (com.umeng.socialize): the share record of one service descriptor,
 * handed to the listeners with each result.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    public String getDescriptor() {
        return mDescriptor;
    }
}

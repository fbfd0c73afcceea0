/*
 * String identifiers for three message kinds: new product, canceled order and new order.
 */
package com.rendazo.fullmarketing.ui.entity;

public class MsgConstants {

    public final static String NEW_PRODUCT = "new_product";
    public final static String ORDER_CANCELED = "order_canceled";
    public final static String NEW_ORDER = "new_order";
}

/*
 * Carries one order line as Strings, filled either through its setters or by Gson. Prices stay
 * text, so any sum or comparison needs parsing first.
 */
package com.calritia.pudding.dataBean;

/**
 * One product line of an order. Gson fills it too (MemberOrderActivity), so the field names are
 * the JSON keys.
 */
public class OrderProductsMsg {

    /**
     * Gson writes fields directly and skips the setters, so logic added to a setter would not run
     * for parsed objects.
     */
    private String actual_price;
    private String category_name;
    /**
     * is_refund is text; with Gson, a JSON number or boolean under this key reaches the String
     * field as its text form.
     */
    private String is_refund;
    private String name;
    private String order_id;
    private String order_number;
    /**
     * out_price and actual_price are separate values; neither is computed from the other here.
     */
    private String out_price;
    private String pay_way;
    private String product_id;
    /**
     * url stays null when the JSON has no such key.
     */
    private String url;

    public String getActual_price() {
        return actual_price;
    }

    public void setActual_price(String actual_price) {
        this.actual_price = actual_price;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getIs_refund() {
        return is_refund;
    }

    public void setIs_refund(String is_refund) {
        this.is_refund = is_refund;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getOut_price() {
        return out_price;
    }

    public void setOut_price(String out_price) {
        this.out_price = out_price;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

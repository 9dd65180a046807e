/*
 * Holds one flattened sales line as plain mutable fields with no logic. Fields for the order, such
 * as order_id, order_number, order_time and pay_way, sit beside the line's own fields in one flat
 * object. Each price and flag is a String and stays null until set, and clerkMsg is a nested
 * object for the clerk.
 */
package com.calritia.pudding.dataBean;

/**
 * One product line of the sales record list, with the day header fields of its order. actual_price
 * is the order's paid sum, actualPrice the line's.
 */
public class SalesRecordMsg {

    private String actual_price;
    /**
     * The two names differ only by an underscore. Calling getActual_price in place of
     * getActualPrice still compiles, but it reads the order's sum instead of the line's.
     */
    private String actualPrice;
    private String category_name;
    /**
     * Null until set, so reading anything through it needs a null check first.
     */
    private ClerkMsg clerkMsg;
    /**
     * One of the day header fields, together with week. Both are plain Strings, and nothing here
     * formats or parses them.
     */
    private String day;
    /**
     * A String flag compared as text. It is independent of refund_price, so either can be set
     * without the other.
     */
    private String is_refund;
    private String member_id;
    private String name;
    private String order_id;
    private String order_number;
    private String order_time;
    private String out_price;
    private String pay_way;
    /**
     * A third price beside out_price and actualPrice. All three are set on their own, and nothing
     * here keeps them equal.
     */
    private String price;
    private String product_id;
    private String refund_price;
    private String version;
    private String week;

    public String getActual_price() {
        return actual_price;
    }

    public void setActual_price(String actual_price) {
        this.actual_price = actual_price;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public ClerkMsg getClerkMsg() {
        return clerkMsg;
    }

    public void setClerkMsg(ClerkMsg clerkMsg) {
        this.clerkMsg = clerkMsg;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getIs_refund() {
        return is_refund;
    }

    public void setIs_refund(String is_refund) {
        this.is_refund = is_refund;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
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

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOut_price() {
        return out_price;
    }

    public void setOut_price(String out_price) {
        this.out_price = out_price;
    }

    public String getPay_way() {
        return pay_way;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getRefund_price() {
        return refund_price;
    }

    public void setRefund_price(String refund_price) {
        this.refund_price = refund_price;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}

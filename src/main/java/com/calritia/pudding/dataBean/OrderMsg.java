/*
 * Carries one order: who placed and handled it, its prices in fen, the payment way, timestamps,
 * member usage counts, the member record and the ordered products. Every scalar, money included,
 * is a String, so arithmetic needs parsing, and no method here checks ranges or consistency.
 */
package com.calritia.pudding.dataBean;

import java.util.ArrayList;

/**
 * 订单
 *
 */
public class OrderMsg {
    private String day;
    private String week;
    private String order_id;//主键，订单ID
    private String shop_id;//分店ID
    private String timeId;//"时间段ID",
    private String opt_user_id;//操作员ID
    private String member_id;//会员ID
    private String order;//订单编号
    private String mark;//备注
    private String tureName;
    /**
     * A whole-fen amount as text, like price and in_price; for example "1250" means 12.50, so
     * divide by 100 only when showing it.
     */
    private String actual_price;//实际售价(分)
    /**
     * The codes are plain text with mixed casing (payCash next to paybank), so any comparison
     * against them must match case exactly.
     */
    private String pay_way;//支付方式 payZero 免支付, payCash 现金, payWechat 微信, payAlipay 支付宝, paybank 银行, payMember 会员, payCard 大品牌充值卡,payUnionPay,

    /**
     * price, in_price and actual_price are independent fields; none is derived from another here,
     * so a caller that changes one must update the others itself.
     */
    private String price;//原价(分)
    private String in_price;//进价(分)
    /**
     * Held as text; the 0 to 100 range in its comment is not enforced, so a parsed value should be
     * checked before use.
     */
    private String member_discount;//会员折扣(0-100)
    private String card_price;//会员卡消费(分)
    private String refund_price;//会员卡退款(分)
    /**
     * order_time and created are separate timestamps kept unparsed; nothing here orders or
     * compares them.
     */
    private String order_time;//下单时间
    private String created;//创建时间
    /**
     * The counts are Strings as well, and an unset count reads as null, not "0".
     */
    private String memberCount;//会员消费次数
    private String otherMemberCount;//其他会员消费次数
    private String count;//数量
    /**
     * Null until set; the MemberMsg is held by reference, so edits made through getMemberMsg()
     * change this order's member data.
     */
    private MemberMsg memberMsg;
    /**
     * Null until setOrderProductsMsgsList is called, so callers must check it before iterating.
     */
    private ArrayList<OrderProductsMsg> orderProductsMsgsList;


    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOtherMemberCount() {
        return otherMemberCount;
    }

    public void setOtherMemberCount(String otherMemberCount) {
        this.otherMemberCount = otherMemberCount;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getPay_way() {
        return pay_way;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getTureName() {
        return tureName;
    }

    public void setTureName(String tureName) {
        this.tureName = tureName;
    }

    public String getTimeId() {
        return timeId;
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getOpt_user_id() {
        return opt_user_id;
    }

    public void setOpt_user_id(String opt_user_id) {
        this.opt_user_id = opt_user_id;
    }

    public String getMember_discount() {
        return member_discount;
    }

    public void setMember_discount(String member_discount) {
        this.member_discount = member_discount;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public String getIn_price() {
        return in_price;
    }

    public void setIn_price(String in_price) {
        this.in_price = in_price;
    }

    public String getActual_price() {
        return actual_price;
    }

    public void setActual_price(String actual_price) {
        this.actual_price = actual_price;
    }

    public String getCard_price() {
        return card_price;
    }

    public void setCard_price(String card_price) {
        this.card_price = card_price;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getRefund_price() {
        return refund_price;
    }

    public void setRefund_price(String refund_price) {
        this.refund_price = refund_price;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }


    public MemberMsg getMemberMsg() {
        return memberMsg;
    }

    public void setMemberMsg(MemberMsg memberMsg) {
        this.memberMsg = memberMsg;
    }

    public ArrayList<OrderProductsMsg> getOrderProductsMsgsList() {
        return orderProductsMsgsList;
    }

    public void setOrderProductsMsgsList(ArrayList<OrderProductsMsg> orderProductsMsgsList) {
        this.orderProductsMsgsList = orderProductsMsgsList;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }
}

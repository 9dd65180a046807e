/*
 * Holds one report line as Strings plus the nested MemberMsg of the buyer. It has no logic, and
 * each field is null until set.
 */
package com.calritia.pudding.dataBean;

/**
 * One sold line of the product report, with the member who bought it.
 */
public class ReportFormProductMsg {

    private String created;
    private String member_id;
    /**
     * Stored apart from member_id, so the nested member and the id only match if both setters are
     * called with matching data. It is also null until set.
     */
    private MemberMsg memberMsg;
    private String order_id;
    /**
     * order_time and created are separate Strings, and nothing here derives one from the other.
     */
    private String order_time;
    /**
     * A String, so totals across lines need each value parsed before adding.
     */
    private String out_price;

    public void setCreated(String created) {
        this.created = created;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public MemberMsg getMemberMsg() {
        return memberMsg;
    }

    public void setMemberMsg(MemberMsg memberMsg) {
        this.memberMsg = memberMsg;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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
}

/*
 * Stores one aggregated report row as five Strings with plain accessors and no computation.
 */
package com.calritia.pudding.dataBean;

/**
 * One category row of the sales report: sold number and in/out prices.
 */
public class ReportProductMsg {

    private String category_id;
    private String in_price;
    private String name;
    /**
     * A String count, so sorting rows by it as text puts "10" before "9". Parse it to sort by
     * number.
     */
    private String number;
    /**
     * Parsed by callers before any sum. A null here means the setter was never called, not zero.
     */
    private String out_price;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setIn_price(String in_price) {
        this.in_price = in_price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOut_price() {
        return out_price;
    }

    public void setOut_price(String out_price) {
        this.out_price = out_price;
    }
}

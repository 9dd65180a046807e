/*
 * Holds one day's sales figures as Strings (price, in_price, actual_price, card_price and
 * refund_price) with no conversion or checks.
 */
package com.calritia.pudding.dataBean;

public class ReportFormSaleMsg {
	private String day;
	/**
	 * actualPrice and actual_price are two separate fields with their own accessors; setting one
	 * leaves the other unchanged.
	 */
	private String actualPrice;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Declared below getPrice and setPrice; Java does not care about field order, so those
     * accessors work the same.
     */
    private String price;
	private String in_price;
	private String actual_price;
	private String card_price;
	private String refund_price;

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
	public String getRefund_price() {
		return refund_price;
	}
	public void setRefund_price(String refund_price) {
		this.refund_price = refund_price;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getActualPrice() {
		return actualPrice;
	}
	public void setActualPrice(String actualPrice) {
		this.actualPrice = actualPrice;
	}
	
}

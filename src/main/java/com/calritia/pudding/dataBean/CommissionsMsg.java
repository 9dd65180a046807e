/*
 * Holds one category's sales summary: the count and money totals as Strings, a proportion, a flag
 * for more detail and the ProductsMsg list behind the totals; no method computes or checks any of
 * them.
 */
package com.calritia.pudding.dataBean;

import java.util.ArrayList;

public class CommissionsMsg {
	private String category_id;
	private String category_name;
	/**
	 * The totals are strings, so summing across categories needs parsing first.
	 */
	private String total_number;//总销量
	private String total_out_price;//销售额
	private String total_commissions;//佣金收入
	/**
	 * Null until setProductsMsgList is called; the getter returns this same list object, so
	 * changes made through it change this message.
	 */
	private ArrayList<ProductsMsg> productsMsgList;
	private String proportion;
	/**
	 * A primitive boolean, so it reads false until set.
	 */
	private boolean more;//是否有更多详情

	public String getProportion() {
		return proportion;
	}

	public void setProportion(String proportion) {
		this.proportion = proportion;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getTotal_number() {
		return total_number;
	}
	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}
	
	public String getTotal_out_price() {
		return total_out_price;
	}
	public void setTotal_out_price(String total_out_price) {
		this.total_out_price = total_out_price;
	}
	
	public String getTotal_commissions() {
		return total_commissions;
	}
	public void setTotal_commissions(String total_commissions) {
		this.total_commissions = total_commissions;
	}

	public ArrayList<ProductsMsg> getProductsMsgList() {
		return productsMsgList;
	}

	public void setProductsMsgList(ArrayList<ProductsMsg> productsMsgList) {
		this.productsMsgList = productsMsgList;
	}
}

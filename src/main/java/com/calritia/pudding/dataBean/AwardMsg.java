/*
 * Plain holder for one prize-award record: every field is a String with a matching getter and
 * setter, and no method checks or converts a value, so parsing, validation and formats are left to
 * whoever fills or reads it.
 */
package com.calritia.pudding.dataBean;

/**
 * shop_id, prize_id and shop_scratch_card_id are independent strings; nothing here ties them
 * together, so the caller keeps them consistent.
 */
public class AwardMsg {
	private String prize_name;//奖品名称
	
	private String log_id;
	
	private String shop_scratch_card_id;
	
	/**
	 * Kept as raw text, so comparing times needs parsing; plain string order follows time order
	 * only when every value has the same offset and width.
	 */
	private String created;//创建时间 (2014-12-02T01:35:58+08:00)
	
	private String code;
	
	
	
	private String head_img_url;
	
	private String nickname;
	
	private String image_url;
	

	private String wx_uid;
	
	private String phone;
	private String prize_id;
	private String shop_id;
	/**
	 * used is a String, not a boolean, so callers compare its text rather than test a flag.
	 */
	private String used;

	public String getLog_id() {
		return log_id;
	}
	
	

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}



	public String getWx_uid() {
		return wx_uid;
	}



	public void setWx_uid(String wx_uid) {
		this.wx_uid = wx_uid;
	}



	public String getShop_id() {
		return shop_id;
	}



	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}



	public String getShop_scratch_card_id() {
		return shop_scratch_card_id;
	}



	public void setShop_scratch_card_id(String shop_scratch_card_id) {
		this.shop_scratch_card_id = shop_scratch_card_id;
	}



	public String getPrize_id() {
		return prize_id;
	}

	public void setPrize_id(String prize_id) {
		this.prize_id = prize_id;
	}

	public String getPhone() {
		return phone;
	}



	public void setPhone(String phone) {
		this.phone = phone;
	}



	public String getPrize_name() {
		return prize_name;
	}

	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getHead_img_url() {
		return head_img_url;
	}

	public void setHead_img_url(String head_img_url) {
		this.head_img_url = head_img_url;
	}

	public String getNickname() {
		return nickname;
	}



	public void setNickname(String nickname) {
		this.nickname = nickname;
	}



	
}

/*
 * Describes one scratch card: its id, name, image and background addresses, notes, a disabled
 * flag, creation time and a page address, all as Strings with plain accessors that store and
 * return values as given.
 */
package com.calritia.pudding.dataBean;

public class ScratchCardMsg {

	private String scratch_card_id;

	private String name;

	private String image_url;

	private String bg_url;

	private String mark;

	/**
	 * is_disable is text, not a boolean, so callers must compare its string value.
	 */
	private String is_disable;

	/**
	 * Kept as raw text, so comparing two cards by time means parsing this first.
	 */
	private String created;//创建时间 ： (2014-12-02T01:35:58+08:00)

	private String view_url;//当前会员展示的页面
	public String getScratch_card_id() {
		return scratch_card_id;
	}

	public void setScratch_card_id(String scratch_card_id) {
		this.scratch_card_id = scratch_card_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getBg_url() {
		return bg_url;
	}

	public void setBg_url(String bg_url) {
		this.bg_url = bg_url;
	}

	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getIs_disable() {
		return is_disable;
	}

	public void setIs_disable(String is_disable) {
		this.is_disable = is_disable;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getView_url() {
		return view_url;
	}

	public void setView_url(String view_url) {
		this.view_url = view_url;
	}
}

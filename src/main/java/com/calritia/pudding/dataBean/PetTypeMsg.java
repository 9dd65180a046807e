/*
 * Describes one pet breed: its id, name, parent id, recommendation and type codes, and two header
 * fields meant for a pinyin form of the name. Nothing in this class converts name into those
 * headers, so whoever sets name must set them too.
 */
package com.calritia.pudding.dataBean;

public class PetTypeMsg {//宠物品种
	//{"species_id":"3","name":" 布偶猫","pid":"42",is_recommend:"0",type:"1"}
	private String header;//根据name转拼音
	private String headerName;//根据name转拼音
	private String petType;
	public String getHeader() {
		return header;
	}

	public String getPetType() {
		return petType;
	}

	public void setPetType(String petType) {
		this.petType = petType;
	}

	public String getHeaderName() {
		return headerName;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	private String species_id;//ID
	public String getSpecies_id() {
		return species_id;
	}
	public void setSpecies_id(String species_id) {
		this.species_id = species_id;
	}
	private String name;//品种名
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Parent id as text, such as "42" in the sample above; a breed links to its parent only
	 * through this value.
	 */
	private String pid;//父种名ID
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	private String is_recommend;

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}

/*
 * Records one member's pet: owner and shop ids, breed id and nested species details, name, sex,
 * birthday and its unit, notes, a deletion mark, and vaccine and deworming records with reminder
 * times. A numeric id is required when the object is built and is kept apart from the string
 * member_pet_id.
 */
package com.calritia.pudding.dataBean;

public class PetsMsg {

	private String member_pet_id;
	
	private String member_id;
	
	private String shop_id;
	
	private String species_id;
	
	private String name;
	
	private String sex;// "male|female|unknown",
	
	private String birthday;
	/**
	 * Stored apart from birthday; nothing here checks that the two agree.
	 */
	private String birth_year_day;// "year|day",
	private String mark;
	/**
	 * A String flag (its comment shows 1), so test its text rather than a boolean.
	 */
	private String is_del;// 1
	private String  vaccine;// varchar(500) DEFAULT NULL COMMENT '疫苗记录',
	private String  vaccineNotice;// varchar(500) DEFAULT NULL COMMENT '疫苗提醒时间',
	private String  repellent;// varchar(500) DEFAULT NULL COMMENT '驱虫记录',
	private String  repellentNotice;// varchar(500) DEFAULT NULL COMMENT '驱虫提醒时间',
	/**
	 * Nested breed details kept alongside the flat species_id and species_name; the three are set
	 * separately and can disagree.
	 */
	private SpeciesMsg species_info;


	/**
	 * A boxed Integer, but the constructor and setId take int and getId returns int, so through
	 * these methods the field is never null and unboxing it cannot fail.
	 */
	private Integer id;
	private String species_name;
	private String petType;

	/**
	 * The only constructor, so every PetsMsg is made with an id; there is no no-argument form.
	 */
	public PetsMsg(int id){
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getPetType() {
		return petType;
	}

	public void setPetType(String petType) {
		this.petType = petType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMember_pet_id() {
		return member_pet_id;
	}
	public void setMember_pet_id(String member_pet_id) {
		this.member_pet_id = member_pet_id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public String getSpecies_id() {
		return species_id;
	}
	public void setSpecies_id(String species_id) {
		this.species_id = species_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getBirth_year_day() {
		return birth_year_day;
	}
	public void setBirth_year_day(String birth_year_day) {
		this.birth_year_day = birth_year_day;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public String getIs_del() {
		return is_del;
	}
	public void setIs_del(String is_del) {
		this.is_del = is_del;
	}
	public SpeciesMsg getSpecies_info() {
		return species_info;
	}
	public void setSpecies_info(SpeciesMsg species_info) {
		this.species_info = species_info;
	}


	public String getSpecies_name() {
		return species_name;
	}

	public void setSpecies_name(String species_name) {
		this.species_name = species_name;
	}

	public String getRepellent() {
		return repellent;
	}

	public void setRepellent(String repellent) {
		this.repellent = repellent;
	}

	public String getVaccine() {
		return vaccine;
	}

	public void setVaccine(String vaccine) {
		this.vaccine = vaccine;
	}

	public String getRepellentNotice() {
		return repellentNotice;
	}

	public void setRepellentNotice(String repellentNotice) {
		this.repellentNotice = repellentNotice;
	}

	public String getVaccineNotice() {
		return vaccineNotice;
	}

	public void setVaccineNotice(String vaccineNotice) {
		this.vaccineNotice = vaccineNotice;
	}
}

/*
 * Carries one item's prices, stock, category and once-card values as mutable fields with plain
 * accessors and no logic or checks. Prices, counts and similar values stay Strings, so any
 * arithmetic needs parsing by the caller, and an unset field reads as null, not zero. Because Gson
 * matches on field names, renaming any field stops Gson from filling it from that key, even to
 * tidy a spelling such as actul_price, frist or usedOncrCard. The accessor names follow each
 * field's exact spelling.
 */
package com.calritia.pudding.dataBean;

import java.util.List;

/**
 * A product or service, also used as a line of the shopping cart. Gson fills it too
 * (ConfirmOrderActivityOld), so the field names are the JSON keys. The boolean flags are false
 * until set.
 */
public class ProductsMsg {

    private String actul_price;
    private String category_id;
    private String category_name;
    /**
     * Commissions, discount and the price fields below are all Strings. Compare them as numbers
     * only after parsing, since as text "10.00" sorts before "9.5".
     */
    private String commissions;
    private String dis_count;
    private String enable_plus;
    /**
     * A primitive flag. When Gson finds a JSON null for this key it leaves the field at its
     * default instead of failing.
     */
    private boolean frist;
    private String image_url;
    /**
     * A further image source beside image_url and images. It is null until set, and the getter
     * returns the stored list itself, so edits through it change this item.
     */
    private List<String> imageList;
    /**
     * Holds one ProductsImageMsg, not a list. Gson expects a JSON object under this key, and a
     * JSON array there would fail to parse.
     */
    private ProductsImageMsg images;
    private String in_price;
    private String is_server;
    private String mark;
    private boolean more;
    private String name;
    /**
     * A String count like the prices, so a quantity of 2 is "2" and must be parsed before it is
     * added or multiplied. For example, "2" times out_price "15" gives 30 only after both are
     * parsed.
     */
    private String number;
    private String onceCard_name;
    /**
     * Holds a balance as text beside onceCard_name and used_balance. All three are set on their
     * own, and nothing here keeps them in step with usedOncrCard.
     */
    private String onceCardMsg_balance;
    private boolean openSwipe;
    private String out_price;
    private String plus_price;
    private String product_id;
    private String specifications;
    /**
     * A String count. Integer.parseInt throws NumberFormatException on both null and "", so those
     * cases need handling before parsing.
     */
    private String stocks;
    private String supplier;
    private String used_balance;
    /**
     * A primitive flag like frist, more and openSwipe, so it reads false until it is set.
     */
    private boolean usedOncrCard;

    public String getActul_price() {
        return actul_price;
    }

    public void setActul_price(String actul_price) {
        this.actul_price = actul_price;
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

    public String getCommissions() {
        return commissions;
    }

    public void setCommissions(String commissions) {
        this.commissions = commissions;
    }

    public String getDis_count() {
        return dis_count;
    }

    public void setDis_count(String dis_count) {
        this.dis_count = dis_count;
    }

    public String getEnable_plus() {
        return enable_plus;
    }

    public void setEnable_plus(String enable_plus) {
        this.enable_plus = enable_plus;
    }

    public boolean isFrist() {
        return frist;
    }

    public void setFrist(boolean frist) {
        this.frist = frist;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Returns the stored reference, not a copy, and null when no list was set.
     */
    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public ProductsImageMsg getImages() {
        return images;
    }

    public void setImages(ProductsImageMsg images) {
        this.images = images;
    }

    public String getIn_price() {
        return in_price;
    }

    public void setIn_price(String in_price) {
        this.in_price = in_price;
    }

    public String getIs_server() {
        return is_server;
    }

    public void setIs_server(String is_server) {
        this.is_server = is_server;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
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

    public String getOnceCard_name() {
        return onceCard_name;
    }

    public void setOnceCard_name(String onceCard_name) {
        this.onceCard_name = onceCard_name;
    }

    public String getOnceCardMsg_balance() {
        return onceCardMsg_balance;
    }

    public void setOnceCardMsg_balance(String onceCardMsg_balance) {
        this.onceCardMsg_balance = onceCardMsg_balance;
    }

    public boolean isOpenSwipe() {
        return openSwipe;
    }

    public void setOpenSwipe(boolean openSwipe) {
        this.openSwipe = openSwipe;
    }

    public String getOut_price() {
        return out_price;
    }

    public void setOut_price(String out_price) {
        this.out_price = out_price;
    }

    public String getPlus_price() {
        return plus_price;
    }

    public void setPlus_price(String plus_price) {
        this.plus_price = plus_price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getStocks() {
        return stocks;
    }

    public void setStocks(String stocks) {
        this.stocks = stocks;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getUsed_balance() {
        return used_balance;
    }

    public void setUsed_balance(String used_balance) {
        this.used_balance = used_balance;
    }

    public boolean isUsedOncrCard() {
        return usedOncrCard;
    }

    public void setUsedOncrCard(boolean usedOncrCard) {
        this.usedOncrCard = usedOncrCard;
    }
}

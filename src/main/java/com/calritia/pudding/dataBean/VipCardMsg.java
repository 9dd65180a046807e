/*
 * Holds one level's name, price, gift and discount as Strings plus a choose flag, with no logic.
 * Fields other than choose and id are null until set.
 */
package com.calritia.pudding.dataBean;

/**
 * One member level (member card): its price, gift and discount. The int passed to the constructor
 * is only stored.
 */
public class VipCardMsg {

    /**
     * Primitive, so a new card starts unselected. Nothing here clears other cards, so keeping a
     * single chosen card means resetting the previous card's flag by hand.
     */
    private boolean choose;
    /**
     * A String like price and give_price, so it needs parsing before use in any sum. For example,
     * "8.5" becomes 8.5 only after Double.parseDouble.
     */
    private String discount;
    private String give_price;
    private String level_id;
    private String name;
    private String price;
    /**
     * Separate from name, so setting one leaves the other unchanged. A list that displays showName
     * shows null if only name was set.
     */
    private String showName;
    /**
     * Set by the constructor; nothing reads it.
     */
    private int id;

    /**
     * Keeps each field at its default: null Strings, false choose and 0 id.
     */
    public VipCardMsg() {
    }

    public VipCardMsg(int id) {
        this.id = id;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getGive_price() {
        return give_price;
    }

    public void setGive_price(String give_price) {
        this.give_price = give_price;
    }

    public String getLevel_id() {
        return level_id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}

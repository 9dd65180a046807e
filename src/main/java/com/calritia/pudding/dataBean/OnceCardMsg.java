package com.calritia.pudding.dataBean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * One once card (a card prepaid for a number of services). The picker shows the card name. The int
 * passed to the constructor is only stored.
 */
public class OnceCardMsg implements IPickerViewData {

    private String balance;
    private String card_id;
    private String card_name;
    private boolean edited;
    private boolean isNew;
    private ProductsMsg productsMsg;
    /**
     * Set by the constructor; nothing reads it.
     */
    private int id;

    public OnceCardMsg() {
    }

    public OnceCardMsg(int id) {
        this.id = id;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public ProductsMsg getProductsMsg() {
        return productsMsg;
    }

    public void setProductsMsg(ProductsMsg productsMsg) {
        this.productsMsg = productsMsg;
    }

    @Override
    public String getPickerViewText() {
        return card_name;
    }
}

package com.calritia.pudding.dataBean;

/**
 * One phone-book contact. title is the first letter used to sort and group the list; choose marks
 * a picked contact and is false until set.
 */
public class ContactsMsg {

    private boolean choose;
    private String name;
    private String phone;
    private String title;

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

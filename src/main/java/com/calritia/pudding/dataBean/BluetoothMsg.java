package com.calritia.pudding.dataBean;

/**
 * One bluetooth printer in the device list. choose marks the selected device and is false until
 * set.
 */
public class BluetoothMsg {

    private String address;
    private boolean choose;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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
}

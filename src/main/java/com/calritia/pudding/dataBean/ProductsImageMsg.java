/*
 * Wraps a single image address string, null until set. ProductsMsg holds one of these in its
 * images field.
 */
package com.calritia.pudding.dataBean;

/**
 * One picture of a product.
 */
public class ProductsImageMsg {

    private String image_url;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}

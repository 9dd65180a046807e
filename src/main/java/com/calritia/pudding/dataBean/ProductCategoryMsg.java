/*
 * Forms a tree of categories. Each instance holds an id string, a name and an optional list of
 * child instances of the same type, which may nest to any depth.
 */
package com.calritia.pudding.dataBean;

import java.util.ArrayList;

/**
 * A product category. categoryList holds its subcategories; it is null until set.
 */
public class ProductCategoryMsg {

    private String category_id;
    /**
     * The getter hands back this same list, so adding to the returned list changes this category.
     * Code walking the tree has to treat null as having no children.
     */
    private ArrayList<ProductCategoryMsg> categoryList;
    private String name;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public ArrayList<ProductCategoryMsg> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<ProductCategoryMsg> categoryList) {
        this.categoryList = categoryList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

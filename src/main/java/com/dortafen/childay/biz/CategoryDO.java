/*
 * Holds an item category record with its id, parent id, sort value, name and icon.
 */
package com.dortafen.childay.biz;

/**
 * 商品分类
 */
public class CategoryDO {

    private int id;

    /**
     * Refers to another category's id, which builds a category tree.
     */
    private int parentId;

    /**
     * A sort key among categories.
     */
    private int orderValue;

    private String name;

    private String icon;

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}

/*
 * Field-name keys for a category record, including its parent category id.
 */
package com.dortafen.childay.biz;

public interface CategoryConstant {

    String ID = "id";
    String NAME = "name";
    String ICON = "icon";
    String ORDER_VALUE = "orderValue";
    /**
     * 分类所属父类ID
     */
    String PARENT_ID = "parentId";
}

/*
 * Comment kinds, each with an int code and a display name. valueOf(int) finds the constant by
 * scanning all codes and returns null for an unknown code such as 3.
 */
package com.dortafen.childay.biz.enums;

/**
 *  评论类型
 *
 */
public enum CommentTypeEnum {

    NORMAL(0, "普通评论"), ANONYMITY(1, "匿名评论"), WEB(2, "网页评论");

    private final int value;
    private final String name;

    private CommentTypeEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static CommentTypeEnum valueOf(int value) {
        CommentTypeEnum[] ctes = CommentTypeEnum.values();
        for (CommentTypeEnum cte : ctes) {
            if (value == cte.value) {
                return cte;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
    public int getValue() {
        return value;
    }
    
    
}

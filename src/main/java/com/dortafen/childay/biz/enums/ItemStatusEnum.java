/*
 * Item states, each with an int code and a display name. The codes jump from 3 to 8, so lookup
 * goes by scanning codes rather than by ordinal.
 */
package com.dortafen.childay.biz.enums;

/**
 * 
 * 物品状态 
 */
public enum ItemStatusEnum {
    WAIT_VERIFY(0, "待审核"),
    NORMAL(1, "出售中"),
    SELLED(2, "已成交"),
    EXPIRED(3, "已过期"),
    REJECT(8, "审核不通过");
    
    private final int value;
    private final String name;
    
    private ItemStatusEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }
    
    /**
     * Codes 4 through 7, and any other unlisted code, return null.
     */
    public static ItemStatusEnum valueOf(int value) {
        ItemStatusEnum[] ises = ItemStatusEnum.values();
        for (ItemStatusEnum ise : ises) {
            if (value == ise.value) {
                return ise;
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

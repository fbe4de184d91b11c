/*
 * Sources of shares and promotion, each with an int code, a lowercase key and a display title.
 * Constants can be found by key or by code.
 */
package com.dortafen.childay.biz.enums;

/**
 * 
 * 分享和推广来源
 */
public enum ReferEnum {
    HUSTONLINE(1, "hustonline", "华中大论坛"),
    HGDONLINE(2, "hgdonline", "湖工大合作");
    private final String refer;
    private final String title;
    private final int    value;

    ReferEnum(int value, String refer, String title) {
        this.value = value;
        this.refer = refer;
        this.title = title;
    }
    
    /**
     * The match ignores case, so "HustOnline" finds HUSTONLINE. A null or unknown key returns
     * null, because equalsIgnoreCase(null) is false.
     */
    public static ReferEnum referOf(String refer) {
        ReferEnum[] res = ReferEnum.values();
        for (ReferEnum re : res) {
            if (re.getRefer().equalsIgnoreCase(refer)) {
                return re;
            }
        }
        return null;
    }

    /**
     * An unknown code returns null.
     */
    public static ReferEnum valueOf(int value) {
        ReferEnum[] res = ReferEnum.values();
        for (ReferEnum re : res) {
            if (re.getValue() == value) {
                return re;
            }
        }
        return null;
    }

    public String getRefer() {
        return refer;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

}

/*
 * Holds one boolean flag, volatile, so a value written on one thread is seen by readers on others.
 */
package com.dortafen.childay.tasks.message;

/**
 * 消息帮助类
 */
public class MessageHelper {
    private volatile boolean set;

    public MessageHelper() {
    }

    public MessageHelper(boolean set) {
        this.set = set;
    }

    public void set(boolean set) {
        this.set = set;
    }

    public boolean set() {
        return set;
    }
}

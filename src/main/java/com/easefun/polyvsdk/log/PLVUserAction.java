/*
 * Lists user player actions such as seek, pause, start, background and speed change, each with a
 * matching name string.
 */
package com.easefun.polyvsdk.log;

public enum PLVUserAction {

    SEEK("SEEK"),
    SEEK_COMPLETE("SEEK_COMPLETE"),
    PAUSE("PAUSE"),
    START("START"),
    IN_BACKGROUND("IN_BACKGROUND"),
    SET_SPEED("SET_SPEED");

    private String desc;
    PLVUserAction(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}

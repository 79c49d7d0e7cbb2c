/*
 * Each factory gives one job kind its fixed type number, 0 to 5, which is all a request keeps of
 * its kind; data stays null until setData.
 */
package com.ixtanix.r30;

/**
 * One job for R30Thread. The type picks the branch of R30Context.handleThreadMessage; data carries
 * a request's result, or the exception it ended with.
 */
public class R30Request {
    private final int type;
    private Object data;

    public R30Request(int type) {
        this.type = type;
    }

    public static R30Request connectDevice() {
        return new R30Request(0);
    }

    public static R30Request findCard() {
        return new R30Request(1);
    }

    public static R30Request removeCard() {
        return new R30Request(2);
    }

    public static R30Request removeCardOnce() {
        return new R30Request(3);
    }

    public static R30Request heart() {
        return new R30Request(4);
    }

    public static R30Request findCardOnce() {
        return new R30Request(5);
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * Any object may be stored here, so a reader of getData has to check or know its type.
     */
    public void setData(Object data) {
        this.data = data;
    }
}

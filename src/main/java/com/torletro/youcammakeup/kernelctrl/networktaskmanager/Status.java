/*
 * Defines three status values whose toString gives the lowercase name. allValues returns a new
 * array holding them in declaration order.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

public enum Status {
    NEW{@Override public String toString(){return "new";}},
    UPDATE{@Override public String toString(){return "update";}},
    SAME{@Override public String toString(){return "same";}};

    public static Status[] allValues(){
        return new Status[]{
                        Status.NEW,
                        Status.UPDATE,
                        Status.SAME

    };
    }

}

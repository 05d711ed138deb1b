/*
 * A Throwable created only to carry a stack trace for logging, not to report an error.
 */
package com.pf.common.debug;

/**
 * 用于打印调用堆栈, 本身不是错误。
 */
public class NotAnError extends Throwable {
    public NotAnError() {
        this("Don't panic. This is a call stack for reference.");
    }

    public NotAnError(String detailMessage) {
        super(detailMessage);
    }
}

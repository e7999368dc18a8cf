/*
 * Stand-in for LeanCloud's storage SDK (see AVOSCloud): the error a query throws.
 */
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception that pairs its message with an integer code, which getCode returns.
 */
package com.fenbelix.gongfushaonv.network;

public final class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}

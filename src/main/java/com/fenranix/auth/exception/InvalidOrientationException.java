/*
 * Unchecked exception thrown with no arguments and a fixed message.
 */
package com.fenranix.auth.exception;

public class InvalidOrientationException extends RuntimeException {

    public InvalidOrientationException() {
        super("螢幕方向尚未設定");
    }

}

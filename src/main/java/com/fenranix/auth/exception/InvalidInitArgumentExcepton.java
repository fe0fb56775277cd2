/*
 * Unchecked exception that carries a caller-supplied message.
 */
package com.fenranix.auth.exception;

public class InvalidInitArgumentExcepton extends RuntimeException {

    public InvalidInitArgumentExcepton(String message){
        super(message);
    }
}

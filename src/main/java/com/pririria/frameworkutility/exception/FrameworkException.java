package com.pririria.frameworkutility.exception;

/* Unchecked, so that the driver's steps can throw it without a throws clause */
public class FrameworkException extends RuntimeException {
    public FrameworkException(String message) {
        super(message);
    }
}

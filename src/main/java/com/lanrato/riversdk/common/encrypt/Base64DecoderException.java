package com.lanrato.riversdk.common.encrypt;

/**
 * Thrown when Base64 input cannot be decoded.
 */
public class Base64DecoderException extends Exception {

    /**
     * Carries a message only; no cause is attached.
     */
    public Base64DecoderException(String message) {
        super(message);
    }
}

/*
 * Checked exception carrying an integer code and an optional description, both printed by
 * toString. The code-only constructor leaves the description null, and the description-only one
 * uses code 0.
 */
package com.melritix.player;

public class TtsException extends Exception {

    private int errorCode;
    private String description;

    public TtsException(int code) {
        this(code, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return super.toString() + ", desc: " + description + ", code: " + errorCode;
    }

    public TtsException(String format) {
        this(0, format);
    }

    public TtsException(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}

package com.baidu.shucheng91.common;

/**
 * A result code sent as text; text that is no number is -1.
 */
public class ResultCodeParser {

    public static int parse(String code) {
        if (code == null) {
            return -1;
        }
        try {
            return Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

/*
 * Checks that a value lies in the inclusive range -1 to 3; for example, 4 fails.
 */
package com.baidu.shucheng.reader.tts;

public class ValueRangeChecker {
    public static boolean isInRange(int value) {
        return -1 <= value && value <= 3;
    }
}

package com.baidu.pandareader.engine.note;

/**
 * The five colours a note (marked text) can have; a note keeps the index of its colour.
 */
public class NoteColors {
    private static final int[] COLORS = {0xFFF26D6D, 0xFFF5A623, 0xFFFFD54F, 0xFF7ED321, 0xFF4A90E2};

    /** The colours, by index (a copy). */
    public static int[] getColors() {
        return COLORS.clone();
    }
}

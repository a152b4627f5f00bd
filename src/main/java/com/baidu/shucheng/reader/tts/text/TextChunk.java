/*
 * Holds one paragraph's text with an id, and precomputes break positions after clause and sentence
 * punctuation so long paragraphs can be cut at natural pauses. The static tables set which
 * characters break and which following characters stay with the break. computeBreaks fills breaks
 * once per chunk, and getSlice uses them to cut page-sized pieces or, with a zero limit, the
 * segment under a position.
 */
package com.baidu.shucheng.reader.tts.text;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextChunk {

    private static Set<Character> breakChars = new HashSet<>();
    /**
     * For each break character, the characters kept with it when they follow directly, such as a
     * closing quote after a full stop.
     */
    private static Map<Character, Set<Character>> followingBreakChars = new HashMap<>();
    private static List<String> ellipses = new ArrayList<>();
    private static Set<Character> whitespaceChars = new HashSet<>();

    private final String text;
    private final long chapterId;
    /**
     * Ascending break indices, starting with 0 and normally ending with the text length; each pair
     * of neighbours bounds one segment.
     */
    private int[] breaks;

    static {
        addBreakRule(',', '\0', ' ', '　');
        addBreakRule('，', '\0', ' ', '　');
        addBreakRule('\n');
        addBreakRule('\r');

        addBreakRule('.', '\0', ' ', '　');
        addBreakRule('。', '\0', ' ', '　', '"', '”');
        addBreakRule('!', '\0', ' ', '　', '"', '”');
        addBreakRule('！', '\0', ' ', '　', '"', '”');
        addBreakRule('?', '\0', ' ', '　', '"', '”');
        addBreakRule('？', '\0', ' ', '　', '"', '”');

        addBreakRule(';', '\0', ' ', '　');
        addBreakRule('；', '\0', ' ', '　');

        addBreakRule('…');

        // The longer ellipsis is listed first, so that at the same index it wins over the
        // three-dot form.
        ellipses.add("......");
        ellipses.add("...");

        whitespaceChars.add('\0');
        whitespaceChars.add(' ');
        whitespaceChars.add('　');
    }

    public TextChunk(String text, long chapterId) {
        this.chapterId = chapterId;
        this.text = text.replace("", "");

        computeBreaks();
    }

    private void computeBreaks() {
        Pair<Integer, Integer> ellipsis = findEllipsisEnd(0);
        int ellipsisEnd = ellipsis.first;
        int ellipsisStart = ellipsis.second;

        ArrayList<Integer> breaks = new ArrayList<>();
        breaks.add(0);

        // Example: for "Wait... go." the '.' at 4 gives a break at 5, but the ellipsis starting at
        // 4 comes first, so the break goes after it at 7; the rest ends at 11, giving breaks 0, 7
        // and 11.
        for (int start = 0; start < text.length(); ) {
            int end = nextBreak(start);
            if (ellipsisEnd < end) {
                breaks.add(ellipsisStart);

                ellipsis = findEllipsisEnd(ellipsisStart);
                ellipsisEnd = ellipsis.first;
                start = ellipsisStart;
                ellipsisStart = ellipsis.second;
            } else {
                breaks.add(end);
                start = end;
            }
        }

        this.breaks = new int[breaks.size()];
        for (int i = 0; i < this.breaks.length; i++) {
            this.breaks[i] = breaks.get(i);
        }
    }

    public String getText() {
        return text;
    }

    public long getChapterId() {
        return chapterId;
    }

    public int getLength() {
        return text.length();
    }

    private int nextBreak(int start) {
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (breakChars.contains(c)) {
                if (i + 1 < text.length() && followingBreakChars.get(c).contains(text.charAt(i + 1))) {
                    return i + 2;
                } else {
                    return i + 1;
                }
            }
        }
        return text.length();
    }

    /**
     * Returns where the nearest ellipsis at or after start begins and the index just past it, or
     * the text length twice if there is none; a match at index 0 is ignored.
     */
    private Pair<Integer, Integer> findEllipsisEnd(int start) {
        int eend = text.length();
        int estart = 0;
        for (int i = 0; i < ellipses.size(); i++) {
            String ellipsis = ellipses.get(i);
            int idx = text.indexOf(ellipsis, start);
            if (idx > 0 && idx < eend) {
                eend = idx;
                estart = ellipsis.length();
            }
        }
        return new Pair<>(eend, eend + estart);
    }

    private TextSlice sliceFrom(int start) {
        return new TextSlice(chapterId, start, text.substring(start));
    }

    public TextSlice getSlice(int start, int maxLength) {
        if (text.length() - start <= maxLength) {
            return sliceFrom(start);
        }

        int end = start + maxLength;
        // Finds the last break at or before start + maxLength; on a miss, binarySearch returns the
        // encoded insertion point, and -pos - 2 turns it into the index of the break before that
        // point.
        int pos = Arrays.binarySearch(breaks, end);
        if (pos < 0) {
            pos = -pos - 2;
        }

        if (pos < 0 || pos + 1 >= breaks.length) {
            return sliceFrom(start);
        }

        end = breaks[pos];
        // A zero limit returns the whole segment that contains start.
        if (maxLength == 0) {
            start = end;
            end = breaks[pos + 1];
        } else {
            if (start >= end) {
                // no break between start and start + maxLength:
                // split the text up to the next break into even parts.
                int remaining = breaks[pos + 1] - start;
                // Example: with start 0, a limit of 260 and the next break at 600, remaining is
                // 600, (260 + 599) / 260 = 3 parts and 600 / 3 = 200, so the slice runs from 0 to
                // 200.
                int startEnd = maxLength + remaining - 1;
                int breakCount = startEnd / maxLength;
                int newLength = remaining / breakCount;
                end = start + newLength;
            }
        }

        return new TextSlice(chapterId, start, text.substring(start, end));
    }

    private static void addBreakRule(char c, char... nextMustNot) {
        breakChars.add(c);

        Set<Character> set = new HashSet<>();
        for (char next : nextMustNot) {
            set.add(next);
        }
        followingBreakChars.put(c, set);
    }

    /**
     * Only null, empty text or NUL, space and ideographic space count as blank, so a line break is
     * not blank.
     */
    public static boolean isBlank(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isWhitespace(char c) {
        return whitespaceChars.contains(c);
    }
}

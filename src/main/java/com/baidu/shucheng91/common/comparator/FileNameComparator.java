/*
 * Digit runs compare by numeric value and other characters compare one at a time in lower case;
 * compare just hands the two names to compareNames.
 */
package com.baidu.shucheng91.common.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name as a reader expects pages: runs of digits compare by value ("2" before
 * "10"), the rest ignoring case.
 */
public class FileNameComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        return compareNames(a.getName(), b.getName());
    }

    public static int compareNames(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int si = i;
                int sj = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                // Strips leading zeros but keeps the last digit, so "007" becomes "7" and "000"
                // becomes "0"; "07" and "7" then tie and the scan goes on.
                String na = a.substring(si, i).replaceFirst("^0+(?=.)", "");
                String nb = b.substring(sj, j).replaceFirst("^0+(?=.)", "");
                // After stripping, the longer run is the larger number, e.g. "9" against "10"
                // gives 1 - 2 = -1, with no parsing that could overflow.
                if (na.length() != nb.length()) {
                    return na.length() - nb.length();
                }
                int c = na.compareTo(nb);
                if (c != 0) {
                    return c;
                }
            } else {
                int c = Character.toLowerCase(ca) - Character.toLowerCase(cb);
                if (c != 0) {
                    return c;
                }
                i++;
                j++;
            }
        }
        // The name with more characters left sorts later, e.g. "ab" against "abc" gives 0 - 1 =
        // -1.
        return (a.length() - i) - (b.length() - j);
    }
}

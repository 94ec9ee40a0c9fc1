package com.ralrorel.utils;

import java.util.Comparator;

/**
 * Compares strings with the digit runs in them taken as numbers, so "file2" sorts before
 * "file10". Null sorts first.
 */
public final class StringAsNumberComparator implements Comparator<String> {

    private static final StringAsNumberComparator INSTANCE = new StringAsNumberComparator();

    private StringAsNumberComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
        }

        int i = 0;
        int j = 0;
        while (i < lhs.length() && j < rhs.length()) {
            char lc = lhs.charAt(i);
            char rc = rhs.charAt(j);
            if (Character.isDigit(lc) && Character.isDigit(rc)) {
                int lEnd = digitsEnd(lhs, i);
                int rEnd = digitsEnd(rhs, j);
                int result = compareNumbers(lhs.substring(i, lEnd), rhs.substring(j, rEnd));
                if (result != 0) {
                    return result;
                }
                i = lEnd;
                j = rEnd;
            } else {
                if (lc != rc) {
                    return lc - rc;
                }
                i++;
                j++;
            }
        }

        if (i < lhs.length() || j < rhs.length()) {
            return i < lhs.length() ? 1 : -1;
        }
        // Equal as numbers, e.g. "a01" and "a1": the plain order decides.
        return lhs.compareTo(rhs);
    }

    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    /**
     * Digit runs of any length: leading zeros are dropped, then the longer run is the bigger number.
     */
    private static int compareNumbers(String lhs, String rhs) {
        String l = stripLeadingZeros(lhs);
        String r = stripLeadingZeros(rhs);
        if (l.length() != r.length()) {
            return l.length() - r.length();
        }
        return l.compareTo(r);
    }

    private static String stripLeadingZeros(String digits) {
        int start = 0;
        while (start < digits.length() - 1 && digits.charAt(start) == '0') {
            start++;
        }
        return digits.substring(start);
    }
}

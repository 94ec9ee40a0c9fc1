package com.ralrorel.utils;

import android.content.ContentValues;

import java.util.Comparator;

/**
 * Contains methods for comparing objects
 */
public class ObjectUtils {

    /**
     * Compare objects using the given {@link Comparator}
     *
     * @param pLhs Left-hand object
     * @param pRhs Right-hand object
     * @param pCmp {@link Comparator} to be used in comparison
     * @return integer representation of comparison
     */
    public static int compare(final Object pLhs, final Object pRhs,
                              final Comparator pCmp) {
        return pLhs == pRhs ? 0 : pCmp.compare(pLhs, pRhs);
    }

    /**
     * Compare comparable values with nulls as smallest possible values
     *
     * @param a left-hand value
     * @param b right-hand value
     * @return integer representation of comparison
     */
    public static int compare(final Comparable a, final Comparable b) {
        return compare(a, b, false);
    }

    /**
     * Compare comparable values
     *
     * @param a         first comparable value
     * @param b         second comparable value
     * @param nullsLast indicates should nulls be larger then other values
     * @return integer representation of comparison
     */
    public static int compare(final Comparable a, final Comparable b, final boolean nullsLast) {
        if (a == b) {
            return 0;
        } else if (a == null) {
            return nullsLast ? +1 : -1;
        } else if (b == null) {
            return nullsLast ? -1 : +1;
        } else {
            return a.compareTo(b);
        }
    }

    /**
     * Returns true if the arguments are equal to each other
     * and false otherwise.
     *
     * @param a an object
     * @param b an object to be compared with {@code a} for equality
     * @return {@code true} if the arguments are equal to each other
     * and {@code false} otherwise
     */
    public static boolean equals(final Object a, final Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * Returns true if all the given keys of ContentValues instances are equal
     * @param a ContentValues
     * @param b ContentValues
     * @param keys searched keys
     * @return true if keys in ContentValues instances are equal and false otherwise
     */
    public static boolean compareContentValues(final ContentValues a, final ContentValues b, final Iterable<String> keys) {
        for (final String key : keys) {
            Object obja = a.get(key);
            Object objb = b.get(key);
            if ((obja != objb) && (obja == null || !obja.equals(objb))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compute hash code from {@link ContentValues} using given keys
     * @param values {@link ContentValues} with values
     * @param keys values keys
     * @return hash code
     */
    public static int hashCodeFromContentValues(final ContentValues values, final Iterable<String> keys) {
        int result = 0;
        for (final String key : keys) {
            final Object file_val = values.get(key);
            result = result * 31 + (file_val != null ? file_val.hashCode() : 0);
        }
        return result;
    }
}

/*
 * Sorts ImageBucket objects by count, largest first; arguments of any other type fail the cast.
 */
package com.dorvivex.safehero.data;

import java.util.Comparator;

public class SortComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {

        ImageBucket lBucket = (ImageBucket) lhs;
        ImageBucket rBucket = (ImageBucket) rhs;

        // Counts 5 (left) and 9 (right) give 9 - 5 = 4, which is positive, so the bucket of 9
        // sorts first.
        return rBucket.count - lBucket.count;
    }
}

/*
 * A named group of images; count is the value SortComparator sorts by.
 */
package com.dorvivex.safehero.data;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}

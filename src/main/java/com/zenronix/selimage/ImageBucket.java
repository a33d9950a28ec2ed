/*
 * Holds a named group of image items plus a count, as plain public fields.
 */
package com.zenronix.selimage;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}

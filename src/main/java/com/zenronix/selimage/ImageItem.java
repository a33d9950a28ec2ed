/*
 * Serializable record of one image's id, paths and selection state.
 */
package com.zenronix.selimage;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;       //图片id
    public String imagePath;     //图片路径
    public String thumbnailPath; //缩略图路径
    public boolean isSelected = false;
}

package com;

/**
 * How {@link ImageLoader} shows an image: the drawable shown when none can be read, and whether
 * the image is cropped to fill the view.
 */
public final class ImageOptions {
    int placeholderId;
    boolean centerCrop;

    public ImageOptions placeholder(int drawableId) {
        placeholderId = drawableId;
        return this;
    }

    public ImageOptions centerCrop() {
        centerCrop = true;
        return this;
    }
}

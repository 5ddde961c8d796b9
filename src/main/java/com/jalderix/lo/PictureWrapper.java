package com.jalderix.lo;

import android.graphics.Picture;

/**
 * A recorded picture with the size it was laid out at.
 */
public class PictureWrapper {

    private final Picture picture;
    private final int width;
    private final int height;

    public PictureWrapper(Picture picture, int width, int height) {
        this.picture = picture;
        this.width = width;
        this.height = height;
    }

    public Picture getPicture() {
        return picture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

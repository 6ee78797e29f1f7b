/*
 * Stand-in for the image loader the EZVIZ (萤石) SDK bundles, written for this project's tests:
 * only getInstance, which the app calls (it never loads an image through it).
 */
package com.videogo.universalimageloader.core;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }
}

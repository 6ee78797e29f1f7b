/*
 * Stand-in for the image loader the EZVIZ (萤石) SDK bundles, written for this project's tests:
 * the options builder the app calls (the app never uses the options).
 */
package com.videogo.universalimageloader.core;

public class DisplayImageOptions {

    /**
     * Every setting is dropped and build gives empty options, while the image loader's real
     * Builder keeps each one.
     */
    public static class Builder {
        public Builder cacheInMemory(boolean cacheInMemory) {
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions();
        }
    }
}

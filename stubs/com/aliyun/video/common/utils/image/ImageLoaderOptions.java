/*
 * Stand-in for the Aliyun short-video demo's image loader (not served by any registry here):
 * how one picture is loaded. This loader keeps no cache, so the skip flags change nothing.
 */
package com.aliyun.video.common.utils.image;

public class ImageLoaderOptions {

    boolean centerCrop;
    int placeholder;

    public static class Builder {

        private final ImageLoaderOptions options = new ImageLoaderOptions();

        public Builder skipMemoryCache() {
            return this;
        }

        public Builder skipDiskCacheCache() {
            return this;
        }

        public Builder centerCrop() {
            options.centerCrop = true;
            return this;
        }

        public Builder placeholder(int resId) {
            options.placeholder = resId;
            return this;
        }

        public ImageLoaderOptions build() {
            return options;
        }
    }
}

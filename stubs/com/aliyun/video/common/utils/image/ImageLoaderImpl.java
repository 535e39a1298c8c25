/*
 * Stand-in for the Aliyun short-video demo's image loader (not served by any registry here):
 * shows the placeholder, then the picture of a local image file or a frame of a local video file.
 * A path it can't read leaves the placeholder.
 */
package com.aliyun.video.common.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.io.File;

public class ImageLoaderImpl {

    public Target loadImage(Context context, String path, ImageLoaderOptions options) {
        return new Target(path, options);
    }

    public static class Target {

        private final String path;
        private final ImageLoaderOptions options;

        Target(String path, ImageLoaderOptions options) {
            this.path = path;
            this.options = options;
        }

        public void into(ImageView view) {
            if (options.centerCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (options.placeholder != 0) {
                view.setImageResource(options.placeholder);
            }
            // Only local files are read, so a URL leaves just the placeholder, unlike the demo's
            // own loader, which also fetches URLs.
            Bitmap bitmap = path != null && new File(path).isFile() ? decode(path) : null;
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }

        private static Bitmap decode(String path) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / 512);
                return BitmapFactory.decodeFile(path, options);
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                return retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

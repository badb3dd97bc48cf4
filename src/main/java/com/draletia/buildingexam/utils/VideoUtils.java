/*
 * Gets a single frame from a local or remote video on a background thread and shows it in an
 * ImageView. The frame is read with MediaMetadataRetriever and scaled down so its longer side is
 * at most 512 pixels. The result is then posted back to the UI thread. Any retrieval failure
 * leaves the bitmap null, so the view is then given null.
 */
package com.draletia.buildingexam.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Hashtable;

public class VideoUtils {
    /**
     * The call returns at once; the ImageView is updated later from the activity's UI thread.
     */
    public static void getVideoImgByUrl(final Activity context, final String url, final int kind, final ImageView iv) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // the kind passed in is not used here; the scaled frame is always produced
                int kind = MediaStore.Images.Thumbnails.MINI_KIND;
                Bitmap bitmap = null;
                {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // network sources go through the overload that takes request headers
                        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("widevine://")) {
                            retriever.setDataSource(url, new Hashtable<String, String>());
                        } else {
                            retriever.setDataSource(url);
                        }
                        // A negative time lets the retriever choose a representative frame instead
                        // of one at a fixed position.
                        bitmap = retriever.getFrameAtTime(-1);
                    } catch (IllegalArgumentException ex) {
                        // Both handlers only log, so the flow continues to release and display
                        // with a null bitmap.
                        ex.printStackTrace();
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // The retriever is released in finally so its native resources are
                            // freed whether or not a frame was read.
                            retriever.release();
                        } catch (RuntimeException | java.io.IOException ex) {
                            // Ignore failures while cleaning up.
                            ex.printStackTrace();
                        }
                    }
                }

                if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int max = Math.max(width, height);
                        // Scales proportionally only when the longer side exceeds 512. For
                        // example, 1920×1080 gives a scale of 512/1920 ≈ 0.267, which makes
                        // 512×288.
                        if (max > 512) {
                            float scale = 512f / max;
                            int w = Math.round(scale * width);
                            int h = Math.round(scale * height);
                            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                        }
                    }

                } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
                // The anonymous Runnable needs an effectively final reference, and bitmap is
                // reassigned above.
                final Bitmap finalBitmap = bitmap;
                // The ImageView may only be touched on the UI thread, so the result is handed to
                // the activity.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv.setImageBitmap(finalBitmap);
                    }
                });
            }
        }.start();
    }
}

/*
 * Provides static bitmap helpers for shrinking photos, saving decoded or captured images and
 * rendering views to bitmaps. compressImageToCache chains the main path. decodeSampled reads only
 * the bounds, asks calculateFitSize for a target width and height, picks a power-of-two sample
 * size, then decodes and writes the bitmap. rotateByExif then turns it upright, and
 * writeCompressed writes it again to the same file. CompressParams carries the bounds, output
 * file, format and quality these steps share.
 */
package com.belvatia.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.belvatia.activity.AppLike;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    public static File compressImageToCache(Context context, String filePath, String targetFileName) {

        CompressParams params = new CompressParams();
        params.sourceFile = new File(filePath);
        // Output goes to <external cache dir>/<targetFileName>.jpg. The other settings keep the
        // CompressParams defaults: a 1080 by 760 bound and JPEG at quality 65.
        params.outputFile = new File(context.getExternalCacheDir().getPath() +
                "/" + targetFileName + ".jpg");
        Bitmap bitmap = decodeSampled(params);
        bitmap = rotateByExif(filePath, bitmap);
        // Overwrites the unrotated image that decodeSampled already wrote to the same file, so the
        // file ends up holding the rotated version.
        writeCompressed(params, bitmap);
        return params.outputFile;
    }

    /**
     * Takes a raw base64 string or a data URL. When a comma is present, only the text after the
     * first comma is decoded. The file name uses the current time in ms. A media scan is requested
     * only if the file exists. Returns null when writing fails.
     */
    public static File saveBase64Png(String base64Data) {
        File saveFile = new File(AppStorage.rootDir(), "web_" + System.currentTimeMillis() + ".png");
        String base64 = base64Data;
        if(base64Data.contains(",")) {
            base64 = base64Data.split(",")[1];
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        OutputStream outputStream = null;
        try {
            try {
                outputStream = new FileOutputStream(saveFile.toString());
                outputStream.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                // The partial file is deleted before the finally block runs, so the exists check
                // there fails and no media scan is requested.
                saveFile.delete();
                return null;
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (saveFile.exists()) {
                AlbumUtils albumUtils = new AlbumUtils();
                albumUtils.scanFile(AppLike.getInstance(), saveFile);
            }
        }

        return saveFile;
    }

    public static Integer[] getImageSize(String filePath) {
        // Only bounds are decoded, so no pixel memory is allocated; a file that fails to decode
        // leaves -1 in both entries.
        Integer[] size = new Integer[]{0, 0};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    public static Bitmap decodeSampled(CompressParams params) {
        if (params.sourceFile == null) {
            return null;
        }
        String srcPath = params.sourceFile.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // Width and height call calculateFitSize with their roles swapped. Take a 4000x3000 photo
        // with the 1080x760 defaults. For width, 3000/4000*1080 = 810 exceeds 760, so the width
        // becomes 760/0.75 = 1013. For height, 4000/3000*760 ≈ 1013 stays under 1080, so the
        // height stays 760. The target is 1013x760 and keeps the aspect ratio.
        int pixelW = calculateFitSize(params.maxWidth, params.maxHeight, srcWidth, srcHeight);
        int pixelH = calculateFitSize(params.maxHeight, params.maxWidth, srcHeight, srcWidth);
        options.inJustDecodeBounds = false;
        // In the example above both ratios are about 3.95, so the sample size is 2 and the decoded
        // bitmap is about 2000x1500, not the exact target.
        options.inSampleSize = calculateSampleSize(srcWidth, srcHeight, pixelW, pixelH);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // Writes the decoded bitmap to params.outputFile before returning it.
        writeCompressed(params, bitmap);
        return bitmap;
    }

    /**
     * Returns the largest power of two not above the smaller source-to-target ratio. The decoded
     * image therefore stays at least as large as the target on both axes, apart from decoder
     * rounding. A ratio below 2 gives 1, which means no subsampling.
     */
    private static int calculateSampleSize(int srcWidth, int srcHeight, int pixelW, int pixelH) {
        double sample = 1;
        double wRatio = srcWidth / (double) pixelW;
        double hRatio = srcHeight / (double) pixelH;
        double minRatio = Math.min(wRatio, hRatio);
        while (sample * 2 <= minRatio) { // sample = 2^n
            sample *= 2;
        }
        return (int) sample;
    }

    /**
     * Sizes the first dimension. With both bounds 0, the source size is kept. With only max 0,
     * srcMax is scaled by min/srcMin. With only min 0, max is used. With both set, max is used
     * unless the matching other dimension would exceed min; in that case the size is derived from
     * min so the aspect ratio holds.
     */
    private static int calculateFitSize(int max, int min, int srcMax, int srcMin) {
        int fit = srcMax;
        if (max == 0 && min == 0) {
            return fit;
        }
        if (max == 0) {
            fit = (int) (srcMax * (min / (double) srcMin));
        } else if (min == 0) {
            fit = max;
        } else {
            fit = max;
            if (srcMin / (double) srcMax * max > min) {
                fit = (int) (min / (srcMin / (double) srcMax));
            }
        }
        return fit;
    }

    /**
     * Only 90, 180 and 270 degree orientations are applied. Any other orientation tag, or an unreadable
     * file, returns the input bitmap as is.
     */
    public static Bitmap rotateByExif(String filePath, Bitmap bitmap) {
        if (TextUtils.isEmpty(filePath)) {
            return bitmap;
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) {
            return bitmap;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
        }
        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (source == null) {
            return null;
        }

        int w = source.getWidth();
        int h = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 degrees the result has width and height swapped. Filtering smooths the
        // resampled pixels, and the source bitmap is not recycled here.
        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    /**
     * The output file is created or truncated before the null check, so a null bitmap still leaves
     * an empty file. An output file that can't be opened writes nothing.
     */
    public static void writeCompressed(CompressParams params, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(params.outputFile);
        } catch (FileNotFoundException e) {
            return;
        }

        try {
            if (bitmap == null) {
                return;
            }
            bitmap.compress(params.format, params.quality, fos);
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean saveAsPng(Bitmap bitmap, String file, int quality) {
        File f = new File(file);
        // Any existing file is deleted first. Quality has no effect on PNG, which is lossless. The
        // method returns true once compress and flush finish without an exception.
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Drawing with its Canvas.
     *
     * @param view source view
     *
     * @return bitmap
     */
    public static Bitmap captureView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureViewScaled(View view, int dstWidth, int dstHeight, boolean rgb565) {
        float scaleW = ((float) dstWidth) / view.getWidth();
        float scaleH = ((float) dstHeight) / view.getHeight();
        // The larger scale makes the view cover the whole bitmap, and whatever overflows the other
        // axis is cut at the right or bottom edge. For example, a 200x100 view captured at 100x100
        // gets scale max(0.5, 1) = 1, so only its left half fits.
        float scale = Math.max(scaleW, scaleH);
        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, rgb565 ?
                Bitmap.Config.RGB_565 :
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureViewWithBackground(View view, int dstWidth, int dstHeight, boolean rgb565, int backgroundColor) {
        float scaleW = ((float) dstWidth) / view.getWidth();
        float scaleH = ((float) dstHeight) / view.getHeight();
        float scale = Math.max(scaleW, scaleH);
        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, rgb565 ?
                Bitmap.Config.RGB_565 :
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is filled before scaling, so it covers the whole bitmap and shows through
        // wherever the view is transparent.
        canvas.drawColor(backgroundColor);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * decodeSampled and writeCompressed read these defaults. The default output file sits in the
     * external storage root and has no extension.
     */
    public static class CompressParams {
        public File sourceFile;
        public int maxWidth = 1080; // 0 -> fit maxHeight
        public int maxHeight = 760; // 0 -> fit maxWidth
        public File outputFile = new File(Environment.getExternalStorageDirectory(), "compressedImg");
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public int quality = 65;
    }

}

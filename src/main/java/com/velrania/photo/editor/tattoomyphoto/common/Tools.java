/*
 * Static helpers for an Android photo editor: decoding bitmaps at a reduced sample size, writing
 * JPEG thumbnails and temporary files to app storage, copying files into the shared Pictures
 * folder, converting between pixels and density units, and building ColorMatrix adjustments for
 * hue, opacity, brightness, contrast and saturation. The only shared state is the cached window
 * size, filled on the first width or height query. Each color method post-concatenates its matrix
 * onto the caller's ColorMatrix, so the order of calls is the order in which the effects are
 * applied.
 */
package com.velrania.photo.editor.tattoomyphoto.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Tools {

    // **********************************************************************************************************
    // window info tools

    private static int _width, _height = 0;

    /**
     * Width and height are cached in static fields; a zero value triggers one measurement through
     * getWindowSize, which fills both fields, so later calls return the cached numbers without
     * asking the WindowManager again.
     */
    public static int getWindowWidth(Context context) {
        if (_width == 0) getWindowSize(context);
        return _width;
    }

    public static int getWindowHeight(Context context) {
        if (_height == 0) getWindowSize(context);
        return _height;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void getWindowSize(Context context) {
        WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = w.getDefaultDisplay();
        // Display.getSize exists only from API 13; older devices use the deprecated getWidth and
        // getHeight instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            d.getSize(point);
            _width = point.x;
            _height = point.y;
        } else {
            _width = d.getWidth();
            _height = d.getHeight();
        }
    }

    // **********************************************************************************************************
    // bitmap tools

    private static int calculateSampleSize(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at 1 and doubles while both halved dimensions divided by the current factor still
        // exceed the request. Example: 4000x3000 to 1000x750 gives halves 2000 and 1500; at factor
        // 2 they become 1000 and 750, and 750 is not above 750, so the loop stops and the image
        // decodes at 2000x1500.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap loadAssetBitmap(Context c, String str) {
        Bitmap btMap = null;
        try {
            // Asset bitmaps are decoded at full size; any failure is printed and null is returned.
            InputStream is = c.getAssets().open(str);
            btMap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return btMap;
    }
    public static Bitmap loadBitmap(Context context, String filepath, int imageResId, int requestWidth, int requestHeight, boolean minimizeMemory) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels; the second
        // pass further down decodes for real with the chosen sample size.
        options.inJustDecodeBounds = true;
        if (filepath == null) BitmapFactory.decodeResource(context.getResources(), imageResId, options);
        else BitmapFactory.decodeFile(filepath, options);
        // A request of -1 derives that side from the other while keeping the aspect ratio: a
        // 4000x3000 image with requestHeight 600 gets requestWidth 4000 * 600 / 3000 = 800.
        if(requestWidth == -1) requestWidth = (int)(options.outWidth * ((float)requestHeight / options.outHeight));
        if(requestHeight == -1) requestHeight = (int)(options.outHeight * ((float)requestWidth / options.outWidth));
        options.inSampleSize = calculateSampleSize(options, requestWidth, requestHeight);
        options.inJustDecodeBounds = false;
        // With minimizeMemory the factor keeps doubling until neither sampled side exceeds twice
        // the request; for 4000x3000 at 800x600, calculateSampleSize already returns 4 (1000x750),
        // which is within 1600x1200, so nothing changes.
        if (minimizeMemory) {
            int sampleWidth = options.outWidth / options.inSampleSize;
            int sampleHeight = options.outHeight / options.inSampleSize;
            while (sampleWidth > requestWidth * 2 || sampleHeight > requestHeight * 2) {
                options.inSampleSize *= 2;
                sampleWidth = options.outWidth / options.inSampleSize;
                sampleHeight = options.outHeight / options.inSampleSize;
            }
        }
        Bitmap out = null;
        // The result can be null when the file or resource cannot be decoded; exceptions from
        // resource decoding are swallowed.
        if (filepath != null) out = BitmapFactory.decodeFile(filepath, options);
        else {
            try {
                out = BitmapFactory.decodeResource(context.getResources(), imageResId, options);
            } catch (Exception exc) {}
        }
        return out;
    }

    public static String getFileName() {
        // The fixed English locale keeps the yyyyMMdd_HHmmss digits independent of the device
        // locale; the name changes only once per second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }

    public static String saveThumbnail(Context context, String sourcePath, Bitmap originalBmp, final int thumbSize) {
        String thumbName = null;
        try {
            // The thumbnail name is the source file name prefixed with THB_; a null path makes the
            // File constructor throw, which lands in the catch and falls back to a timestamped
            // JPEG name.
            thumbName = new File(sourcePath).getName();
            if(thumbName == null || thumbName.length() == 0) thumbName = "THB_" + getFileName() + ".jpg";
            else thumbName = "THB_" + thumbName;
        } catch(Exception exc) {
            if(sourcePath == null || sourcePath.length() == 0) thumbName = "THB_" + getFileName() + ".jpg";
            else thumbName = "THB_" + sourcePath;
        }
        // Scales to a height of thumbSize with a width that keeps the aspect ratio: a 1200x800
        // bitmap with thumbSize 200 becomes 300x200. Because saveTempBitmap skips existing files,
        // a second thumbnail for the same source name returns the earlier file.
        Bitmap smallBmp = Bitmap.createScaledBitmap(originalBmp, (int)(((float)thumbSize / originalBmp.getHeight()) * originalBmp.getWidth()), thumbSize, false);
        return saveTempBitmap(context, smallBmp, thumbName);
    }

    public static String saveTempBitmap(Context context, Bitmap bmp, String name) {
        File myDir = null;
        // External app storage is preferred; getExternalFilesDir can return null, in which case
        // the internal files directory is used.
        if (Tools.hasExternalStorage()) myDir = context.getExternalFilesDir(null);
        if (myDir == null) myDir = context.getFilesDir();
        myDir.mkdirs();
        // The empty .nomedia marker asks the media scanner to skip this directory, keeping these
        // images out of gallery listings; failure to create it is ignored.
        try { new File(myDir, ".nomedia").createNewFile(); } catch (IOException e1) {  }
        File out = new File(myDir, name);
        // An existing file of the same name is returned as is and not overwritten.
        if (!out.exists()) {            //If file is not present create a new file
            OutputStream output;
            try {
                output = new FileOutputStream(out);
                // JPEG at quality 95; a false return from compress is turned into an exception so
                // the catch removes the partial file and the method returns null.
                final boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 95, output);
                output.close();
                if (!written) throw new IOException("Could not write " + out);
            } catch (Exception e) {
                out.delete();
                return null;
            }
        }
        return out.getAbsolutePath();
    }

    public static final String getSavedPath(Context c, String inputPath, String folder, MediaScannerConnection.OnScanCompletedListener scanListener) {
        String path = null;
        if (hasExternalStorage()) {
            // Files land in Pictures/folder on shared storage, replacing any file of the same
            // name, and the media scanner is told about the copy; the scan runs asynchronously and
            // reports to scanListener.
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
            myDir.mkdirs();
            File source = new File(inputPath);
            File dest = new File(myDir, source.getName());
            if(dest.exists()) dest.delete();
            if (copyFile(source, dest)) {
                String[] paths = new String[] {dest.getPath()};
                MediaScannerConnection.scanFile(c, paths, null, scanListener);
                // Returns a file URI string, or null when storage is not mounted or the copy
                // fails.
                path = Uri.fromFile(dest).toString();
            }
        }
        return path;
    }

    private static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean deleteTempImagePath(String inputPath) {
        try {
            // Only the file with the same name under Pictures/images_tmp is touched, whatever
            // directory inputPath names; the result is true when such a regular file was found,
            // false otherwise or on any exception.
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "images_tmp");
            File target = new File(myDir, new File(inputPath).getName());
            if (target.exists() && target.isFile()) {
                target.delete();
                return true;
            }
        } catch (Exception exc) {}
        return false;
    }

    public static boolean copyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            inChannel = inStream.getChannel();
            outChannel = ((FileOutputStream)outStream).getChannel();
            // The whole source is handed to one channel transfer starting at offset 0; opening the
            // FileOutputStream already truncates an existing destination.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch(Exception e) {
            Log.e("FileUtils", "Error when copying file from " + src.getAbsolutePath() + " to " + dst.getAbsolutePath(), e);
            return false;
        } finally {
            // Each close sits in its own try so a failure closing one stream or channel does not
            // skip the rest; this finally block also runs after the successful return above.
            try { if(inStream != null) inStream.close(); } catch (Exception exc) {}
            try { if(outStream != null) outStream.close(); } catch (Exception exc) {}
            try { if(inChannel != null) inChannel.close(); } catch (Exception exc) {}
            try { if(outChannel != null) outChannel.close();} catch (Exception exc) {}
        }
    }

    // **********************************************************************************************************
    // dimension tools

    public static float getBottomMargin3dp(Context c) {
        // densityDpi over 160 (DENSITY_DEFAULT) is the density factor, so at 480 dpi this yields 9
        // pixels.
        return (c.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) * 3f;
    }


    public static float getPixel(float p, Context c) {
        // Divides by the density factor: at 320 dpi a value of 20 becomes 10.
        return p / (c.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float getPixelByDp(float p, Context c) {
        // Multiplies by the density factor: at 320 dpi a value of 10 becomes 20.
        return p * (c.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    // **********************************************************************************************************
    // brightness & contrast tools

    public static void adjustHue(ColorMatrix cm, float value) {
        // The input is read as degrees, clamped to -180..180 and converted to radians; zero leaves
        // cm untouched.
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            // These luminance weights make the three color rows rotate hue around the gray axis
            // while red, green and blue keep their weighted sum.
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            float[] mat = new float[]
                    {
                            lumR + cosVal * (1 - lumR) + sinVal * (-lumR),lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * 0.143f, lumG + cosVal * (1 - lumG) + sinVal * 0.140f, lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
            ColorMatrix newCm = new ColorMatrix(mat);
            // postConcat applies this matrix after whatever cm already holds.
            cm.postConcat(newCm);
        }
    }

    protected static float cleanValue(float p_val, float p_limit) {
        // Limits p_val to -p_limit..p_limit, e.g. 250 with limit 180 becomes 180.
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }

    public static void updateHue(ColorMatrix cm, float val) { adjustHue(cm, val); }

    public static void updateOpacity(ColorMatrix cm, float val) {
        // Divides val by 255 to scale only the alpha channel, so 255 keeps alpha and 128 roughly
        // halves it; val is not clamped.
        float opacity = 255;
        float[] mat = new float[]
                {
                        1,        0,        0,        0,        0,
                        0,        1,        0,        0,        0,
                        0,        0,        1,        0,        0,
                        0,        0,        0,        val / opacity, 0,
                        0,        0,        0,        0,        1
                };
        ColorMatrix newCm = new ColorMatrix(mat);
        cm.postConcat(newCm);
    }

    public static void updateBrightness(ColorMatrix cm, float val) {
        // The clamped amount, -100..100, is added to each of red, green and blue on the 0..255
        // scale; alpha is untouched and zero adds no matrix.
        if (clamp(val, 100f) != 0) {
            float[] mat = new float[]
                    {
                            1, 0, 0, 0, clamp(val, 100f),
                            0, 1, 0, 0, clamp(val, 100f),
                            0, 0, 1, 0, clamp(val, 100f),
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
            ColorMatrix newCm = new ColorMatrix(mat);
            cm.postConcat(newCm);
        }
    }

    public static void updateContrast(ColorMatrix cm, int val) {
        // Negative values scale linearly, so -50 gives scale 63.5, a channel factor of 0.5 and
        // offset 31.75; positive values look up colorValues, so 50 gives 1, scale 254, factor 2
        // and offset -63.5 on each color channel.
        val = (int) clamp(val, 100f);
        if (val != 0) {
            float scale;
            if (val < 0) scale = (val / 100f) * 127 + 127;
            else {
                float mul = val % 1;
                if (mul == 0) scale = (float) colorValues[val];
                else scale = (float)colorValues[val + 1] * mul + (float)colorValues[val] * (1 - mul);
                scale = scale * 127 + 127;
            }

            float[] mat = new float[]
                    {
                            scale / 127, 0, 0, 0, .5f * (127 - scale),
                            0, scale / 127, 0, 0, .5f * (127 - scale),
                            0, 0, scale / 127, 0, .5f * (127 - scale),
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
            ColorMatrix newCm = new ColorMatrix(mat);
            cm.postConcat(newCm);
        }
    }

    // contrast multipliers, indexed by positive contrast value 0..100
    private static double[] colorValues = new double[]{0, 0.01, 0.02, 0.04, 0.05, 0.06, 0.07, 0.08, 0.1, 0.11, 0.12, 0.14, 0.15, 0.16, 0.17, 0.18, 0.2, 0.21, 0.22, 0.24, 0.25, 0.27, 0.28, 0.3, 0.32, 0.34, 0.36, 0.38, 0.4, 0.42, 0.44, 0.46, 0.48, 0.5, 0.53, 0.56, 0.59, 0.62, 0.65, 0.68, 0.71, 0.74, 0.77, 0.8, 0.83, 0.86, 0.89, 0.92, 0.95, 0.98, 1, 1.06, 1.12, 1.18, 1.24, 1.3, 1.36, 1.42, 1.48, 1.54, 1.6, 1.66, 1.72, 1.78, 1.84, 1.9, 1.96, 2, 2.12, 2.25, 2.37, 2.5, 2.62, 2.75, 2.87, 3, 3.2, 3.4, 3.6, 3.8, 4, 4.3, 4.7, 4.9, 5, 5.5, 6, 6.5, 6.8, 7, 7.3, 7.5, 7.8, 8, 8.4, 8.7, 9, 9.4, 9.6, 9.8, 10};

    public static void updateSaturation(ColorMatrix cm, float val) {
        float clamped = clamp(val, 100);
        if (clamped != 0) {
            // Positive values raise the scale up to 4 at 100, negative values lower it to 0 at
            // -100, where each row becomes the luminance weights 0.3086, 0.6094, 0.0820 and the
            // image turns gray; 50 gives 2.5.
            float scaleVal = (clamped > 0) ? 1 + ((3 * clamped) / 100) : 1 + (clamped / 100);
            float[] mat = new float[]
                    {
                            scaleVal + (1 - scaleVal) * 0.3086f, (1 - scaleVal) * 0.6094f, (1 - scaleVal) * 0.0820f, 0, 0,
                            (1 - scaleVal) * 0.3086f, scaleVal + (1 - scaleVal) * 0.6094f, (1 - scaleVal) * 0.0820f, 0, 0,
                            (1 - scaleVal) * 0.3086f, (1 - scaleVal) * 0.6094f, scaleVal + (1 - scaleVal) * 0.0820f, 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
            ColorMatrix newCm = new ColorMatrix(mat);
            cm.postConcat(newCm);
        }
    }

    private static float clamp(float p_val, float p_limit) {
        // Same limit as cleanValue, used by the brightness, contrast and saturation updates.
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }


    // **********************************************************************************************************
    // other UI tools

    public static void showMessageNExit(Activity a, int messageID) {
        // The activity is finished right after the short toast is queued.
        Toast.makeText(a,a.getResources().getString(messageID), Toast.LENGTH_SHORT).show();
        a.finish();
    }

    public static int getAdapterViewWidth(final Context context, final Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        final FrameLayout parent = new FrameLayout(context);
        final int adapterCount = adapter.getCount();
        for (int n = 0; n < adapterCount; n++) {
            // The previous view is passed back as the convertView, so an adapter that recycles
            // reuses one view; measure(0, 0) passes UNSPECIFIED for both sides, giving each item's
            // natural width, and an empty adapter returns 0.
            view = adapter.getView(n, view, parent);
            view.measure(0, 0);
            if (view.getMeasuredWidth() > maxWidth) maxWidth = view.getMeasuredWidth();
        }
        return maxWidth;
    }

    public static void openPlaystore(Context c, String packageId) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The market scheme targets the store app first; if no activity handles it, the same
        // details page opens through the web URL.
        i.setData(Uri.parse("market://details?id="+packageId));
        try {
            c.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageId));
            c.startActivity(i);
        }
    }

}

/*
 * Entry screen that gets a photo from the gallery picker or the camera and opens
 * TattooEditorActivity on its file path. Request code 1 is the gallery pick, turned into a path by
 * PhotoPathResolver; request code 2 is the camera capture, whose target path is written to the
 * TATTOO_PHOTOS preferences before launch and read back when the result arrives. Each result first
 * tries to show a StartApp ad, and an OK result then resets the editor values kept in Shared and
 * in preferences before the editor starts.
 */
package com.velrania.photo.editor.tattoomyphoto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.velrania.photo.editor.tattoomyphoto.R;
import com.velrania.photo.editor.tattoomyphoto.common.Shared;
import com.velrania.photo.editor.tattoomyphoto.imageutil.PhotoPathResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
    private Context context;
    private StartAppAd mStartAppAd;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);

        // Create the advertisement
        mStartAppAd = new StartAppAd(context);

        // Load the advertisement
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mStartAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
        else
            mStartAppAd.loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClickGallery(final View v) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 sends the result to the gallery branch of onActivityResult.
        startActivityForResult(photoPickerIntent, 1);
    }

    public void onClickCaptureCamera(final View v) {
        String path = null;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles image capture, the user only sees the no-camera toast.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // The name is JPEG_ plus a yyyyMMdd_HHmmss timestamp, so two captures in the same
                // second reuse one file name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + ".jpg";
                File storageDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Creates the public Pictures folder if it is absent before a file inside it is
                // named.
                storageDir.mkdirs();
                photoFile = new File(storageDir, imageFileName);
                path = photoFile.getAbsolutePath();

                // The path is saved before launch because a capture written to EXTRA_OUTPUT
                // returns no path, and commit writes it synchronously, so it is stored before the
                // camera starts.
                SharedPreferences.Editor editor = getSharedPreferences("TATTOO_PHOTOS",
                        Context.MODE_PRIVATE).edit();
                editor.putString("IMG_PATH", path);
                editor.commit();
            } catch (Exception e) {
                // Any failure while preparing the file leads to the toast below.
                photoFile = null;
            }

            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // Request code 2 sends the capture to the camera branch.
                startActivityForResult(intent, 2);
            } else
                showMessage();
        } else
            showMessage();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // The ad attempt runs for every result, including cancelled ones and unknown request
        // codes.
        showAd();
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The intent's data URI is read only on RESULT_OK and turned into a file path.
                    String filePath = PhotoPathResolver.getPath(this,
                            imageReturnedIntent.getData());
                    processImagePath(filePath);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    SharedPreferences sharedPreferences = getSharedPreferences("TATTOO_PHOTOS",
                            Context.MODE_PRIVATE);
                    // Reads back the path saved in onClickCaptureCamera, or null if none was
                    // stored.
                    String path = sharedPreferences.getString("IMG_PATH", null);
                    processImagePath(path);
                }
                break;
            default:
                break;
        }
    }

    private void showAd() {
        // Show the advertisement
        if ((System.currentTimeMillis() - Shared.getLastTimeAdd(this)) > 200000) {
            if (mStartAppAd != null) {
                if (mStartAppAd.isReady()) {
                    // The ad is reloaded and the time recorded only when showAd reports success,
                    // so a failed show is tried again on the next result.
                    if (mStartAppAd.showAd()) {
                        // Load the advertisement again
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            mStartAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                        else
                            mStartAppAd.loadAd();

                        Shared.setLastTimeAdd(this);
                    }
                }
            }
        }
    }

    /**
     * add image path to shared preference
     * 
     * @param path
     *            the path of image from gallery or capture camera
     */
    private void processImagePath(final String path) {
        // Stores the path in the field that start reads.
        this.path = path;
        SharedPreferences.Editor editor = context.getSharedPreferences("TATTOO_PHOTOS",
                Context.MODE_PRIVATE).edit();
        // Zeroes ELEMENTS_COUNT for each new photo and commits it before the editor starts.
        editor.putInt("ELEMENTS_COUNT", 0);
        editor.commit();

        // reconfigure the index of rotating and flipping
        Shared.setSetup(context, true);
        // Each new photo also resets the rotation to 0 and the stored bitmap size to 0 by 0.
        Shared.setRotation(context, 0);
        Shared.setBitmapSize(context, 0, 0);
        start();
    }

    // path to image
    private String path;

    private void start() {
        Intent intent = new Intent(this, TattooEditorActivity.class);
        // For a camera capture this is the planned output path, not a path returned by the camera
        // app.
        intent.putExtra("IMG_PATH", path);
        startActivity(intent);
    }

    private void showMessage() {
        // Shown both when no camera app resolves and when the output file cannot be prepared.
        Toast.makeText(this, context.getString(R.string.error_no_camera), Toast.LENGTH_SHORT).show();
    }

}

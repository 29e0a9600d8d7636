/*
 * Runs the start screen under Robolectric and follows a picked or captured photo into the intent
 * that starts the editor. A fake media provider answers content Uris with a real file path.
 * Gallery and camera results are fed back through the shadow activity. The shared preferences file
 * TATTOO_PHOTOS is read to check the setup flag, the camera path and the time the ad was last
 * shown.
 */
package com.velrania.photo.editor.tattoomyphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;

import com.velrania.photo.editor.tattoomyphoto.Photos;
import com.velrania.photo.editor.tattoomyphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Plays the media store: answers the DATA column of any image row with one file, and scans files. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by a test before the provider is registered; every query answers with this one
         * value.
         */
        static String data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so getColumnIndex finds the requested
            // column. The row holds one value, so a projection of any length other than one makes
            // addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{data});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every method is answered alike with a media Uri under EXTRA_STREAM; the method name
            // and arguments are ignored.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Any Uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The writing methods change nothing: insert gives null, and delete and update give 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity activity;
    private ViewGroup buttons;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the content root holds the buttons: index 0 is Gallery and index 1 is
        // Camera, as the first test checks.
        buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Clicks Gallery, checks that a pick intent went out, and feeds back RESULT_OK with the given
     * Uri. It returns the next started intent, which is the editor's intent or null if none
     * started.
     */
    private Intent pick(Uri picked) {
        buttons.getChildAt(0).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsGalleryAndCameraAndInitsTheAdSdk() {
        assertEquals("Gallery", ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("Camera", ((Button) buttons.getChildAt(1)).getText().toString());
        // Only the first log entry under that tag is checked.
        assertEquals("init YOUR_STARTAPP_APP_ID", ShadowLog.getLogsForTag("StartAppSDK").get(0).msg);
    }

    @Test
    public void galleryContentUriStartsEditorWithItsFilePath() throws Exception {
        MediaProvider.data = Photos.write(new File(activity.getFilesDir(), "DCIM/picked.jpg"), Color.GREEN);
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        Intent editor = pick(Uri.parse("content://media/external/images/media/7"));

        assertEquals(TattooEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(MediaProvider.data, editor.getStringExtra("IMG_PATH"));
        // After a pick, BITMAP_SETUP is expected to be true; the default of false makes a missing
        // key fail.
        assertTrue(activity.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE).getBoolean("BITMAP_SETUP", false));
    }

    @Test
    public void galleryFileUriStartsEditorWithItsPath() throws Exception {
        String path = Photos.write(new File(activity.getFilesDir(), "picked.jpg"), Color.GREEN);

        assertEquals(path, pick(Uri.fromFile(new File(path))).getStringExtra("IMG_PATH"));
    }

    @Test
    public void galleryUriThatNothingResolvesEndsInTheEditorsError() {
        // No provider serves the authority "nobody", so the editor intent carries no IMG_PATH.
        Intent editor = pick(Uri.parse("content://nobody/images/1"));
        assertNull(editor.getStringExtra("IMG_PATH"));

        // Building the editor from that intent is what brings up error_no_file_path and finishes
        // it.
        Activity opened = Robolectric.buildActivity(TattooEditorActivity.class, editor).setup().get();

        assertEquals(activity.getString(R.string.error_no_file_path), ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isFinishing());
    }

    @Test
    public void cameraCaptureStartsEditorWithThePicturePath() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        camera.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        // Registers a camera activity so that ACTION_IMAGE_CAPTURE resolves. The last test leaves
        // this out and gets the no-camera toast instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        buttons.getChildAt(1).performClick();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        String path = activity.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE).getString("IMG_PATH", null);
        // The path stored before capture lies in a Pictures folder and is named JPEG_ with an
        // 8-digit and a 6-digit group.
        assertTrue(path.matches(".*/Pictures/JPEG_\\d{8}_\\d{6}\\.jpg"));
        // The picture is written where the camera would write it, because the result below carries
        // no data and the path can only come from preferences.
        Photos.write(new File(path), Color.BLUE);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(path, shadowOf(activity).getNextStartedActivity().getStringExtra("IMG_PATH"));
    }

    @Test
    public void cameraWithoutACameraAppToastsTheError() {
        buttons.getChildAt(1).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_no_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adIsShownAtMostOnceInTwoHundredSeconds() {
        android.content.SharedPreferences prefs = activity.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
        // File Uris need no file for a pick; their path is used as it stands.
        pick(Uri.parse("file:///sdcard/a.jpg"));
        long shown = prefs.getLong("LAST_TIME_ADD", 0);
        // The first pick stores the current time, within ten seconds.
        assertTrue(System.currentTimeMillis() - shown < 10000);

        // 100 seconds ago is inside the 200-second window, so the second pick must leave the
        // stored time as it is.
        prefs.edit().putLong("LAST_TIME_ADD", shown - 100000).commit();
        pick(Uri.parse("file:///sdcard/b.jpg"));
        assertEquals(shown - 100000, prefs.getLong("LAST_TIME_ADD", 0));

        // 300 seconds ago is outside the window, so the third pick must store a new time at least
        // as late as the first.
        prefs.edit().putLong("LAST_TIME_ADD", shown - 300000).commit();
        pick(Uri.parse("file:///sdcard/c.jpg"));
        assertTrue(prefs.getLong("LAST_TIME_ADD", 0) >= shown);
    }
}

/*
 * Tests the share screen under Robolectric on a real JPEG in the app's files folder. Save copies
 * it into a folder under the public Pictures directory and keeps a loading overlay up until the
 * media scan reports back. Share wraps a send intent in a chooser, and Start over returns to the
 * main screen with CLEAR_TOP. A count kept in shared preferences brings up a rating dialog on the
 * seventh opening, and an opening without a path falls back to the picture last shown.
 */
package com.velrania.photo.editor.tattoomyphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrania.photo.editor.tattoomyphoto.Photos;
import com.velrania.photo.editor.tattoomyphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private Context context;
    private String picture;

    @Before
    public void makePicture() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Save keeps this file name, and the save test looks for the copy under the same name.
        picture = Photos.write(new File(context.getFilesDir(), "Tattoo_20261210_120000.jpg"), Color.GREEN);
    }

    /**
     * A null path leaves IMG_PATH out of the intent entirely rather than storing null.
     */
    private ShareActivity open(String path) {
        Intent intent = new Intent(context, ShareActivity.class);
        if (path != null) {
            intent.putExtra("IMG_PATH", path);
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Share, Save and Start over, in the button row under the picture. */
    private static void click(ShareActivity share, int index) {
        // The three buttons have no ids. They sit in the second child of the picture's parent, in
        // order Share (0), Save (1) and Start over (2).
        ViewGroup column = (ViewGroup) share.findViewById(R.id.iv_readybitmap).getParent();
        ((ViewGroup) column.getChildAt(1)).getChildAt(index).performClick();
        // Runs work posted to the main looper, so results of the click are in place before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveCopiesIntoPicturesAndToastsOnceScanned() {
        // The save runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareActivity share = open(picture);

        click(share, 1);

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Tattoo My Photo/Tattoo_20261210_120000.jpg");
        // Only the lengths are compared, as a check that the whole file was copied.
        assertEquals(new File(picture).length(), saved.length());
        // Exactly one path, the saved copy, is expected to have gone to the media scanner.
        assertEquals(Collections.singleton(saved.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        View loading = share.findViewById(R.id.lay_loading_social);
        // The overlay must still be up before any scan completion arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The scan completion is delivered by hand through the listener, then the posted work is
        // run.
        new ShareActivity.ScanListener(share).onScanCompleted(saved.getPath(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(context.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // The first completion hides the overlay and toasts image_saved without opening any
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second completion on the same screen is expected to show an alert dialog.
        new ShareActivity.ScanListener(share).onScanCompleted(saved.getPath(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void shareSendsThePictureWithTheMessageAndStoreLink() {
        ShareActivity share = open(picture);

        click(share, 0);

        // The chooser is expected as a start for result, with the send intent nested under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.email_share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(picture)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text must match exactly: the message, a line break, then the store link.
        assertEquals("Look at my new tattoo!\nMade with Tattoo My Photo: "
                + "https://play.google.com/store/apps/details?id=com.velrania.photo.editor.tattoomyphoto",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startOverGoesBackToTheMainScreen() {
        ShareActivity share = open(picture);

        click(share, 2);

        Intent main = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking the flags compares only CLEAR_TOP, so any other flags on the intent do not
        // matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void seventhOpeningAsksForARatingThatOpensTheStore() {
        // Openings one to six share the same preferences within this test and must show no dialog;
        // the seventh must show one.
        for (int i = 1; i < 7; i++) {
            open(picture);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        ShareActivity share = open(picture);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());

        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button is expected to open the store's market Uri for this package.
        assertEquals("market://details?id=com.velrania.photo.editor.tattoomyphoto",
                shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateOpensTheWebPageWithoutAStoreApp() {
        String web = "http://play.google.com/store/apps/details?id=com.velrania.photo.editor.tattoomyphoto";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browse";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        // Only the web page resolves. checkActivities(true) makes a start fail when no activity
        // resolves, so the market intent cannot be started here.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Presetting rated to 6 makes this single opening count as the seventh.
        context.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE).edit().putInt("rated", 6).commit();
        ShareActivity share = open(picture);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(web, shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutPathTheStoredPictureIsShownElseItCloses() {
        // With no path and nothing shown before, the screen toasts error_no_file_path and closes.
        ShareActivity none = open(null);
        assertEquals(context.getString(R.string.error_no_file_path), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        // Opening with the picture first lets a later opening without a path show that same
        // 400-pixel-wide picture and stay open.
        open(picture);
        ShareActivity again = open(null);
        ImageView shown = again.findViewById(R.id.iv_readybitmap);
        assertEquals(400, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertTrue(!again.isFinishing());
    }
}

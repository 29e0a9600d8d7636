/*
 * Displays the finished picture and lets the user share it through a chooser, save it to the
 * gallery, or return to the start screen, with ads and a rating prompt in between. The image path
 * comes from the launching intent's IMG_PATH extra, falling back to the stored path; an intent
 * path is stored for later launches. The decoded bitmap survives configuration changes through
 * onRetainNonConfigurationInstance. Saving goes through Tools.getSavedPath with a ScanListener,
 * which returns to the UI thread to hide the loading layout, toast, then show either the rating
 * dialog or an ad.
 */
package com.velrania.photo.editor.tattoomyphoto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.velrania.photo.editor.tattoomyphoto.R;
import com.velrania.photo.editor.tattoomyphoto.common.Shared;
import com.velrania.photo.editor.tattoomyphoto.common.Tools;

import java.io.File;

/**
 * 
 * Shows the edited picture and provides options for sharing and saving the
 * file.
 * 
 */
public class ShareActivity extends Activity {

	private String imagePath = null;
	private Bitmap bitmap;
	private ImageView imageView;
	private LinearLayout linLayout;
	private Animation animation;
	private StartAppAd mStartAppAd;

	/**
	 * Shows an ad only when one is ready and the show call succeeds, then requests the next so a
	 * later call has one loaded; API 16 and up asks for a rewarded video, older versions for the
	 * default type.
	 */
	private void showAd() {
		if (mStartAppAd != null && mStartAppAd.isReady() && mStartAppAd.showAd()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mStartAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
			} else {
				mStartAppAd.loadAd();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		mStartAppAd = new StartAppAd(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mStartAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
		} else {
			mStartAppAd.loadAd();
		}

		imageView = (ImageView) findViewById(R.id.iv_readybitmap);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imagePath = extras.getString("IMG_PATH");
			if (imagePath != null) {
				// remember the passed file path
				Shared.setPath(this, imagePath);
			} else {
				// try to find previously created file
				imagePath = Shared.getPath(this);
			}
		} else {
			// fall back to the stored file path
			imagePath = Shared.getPath(this);
		}
		if (imagePath == null) {
			Tools.showMessageNExit(this, R.string.error_no_file_path);
		} else {
			// Reuses the bitmap handed over across a rotation instead of decoding the file again;
			// on first creation this returns null.
			bitmap = (Bitmap) getLastNonConfigurationInstance();
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(imagePath);
			}
			imageView.setImageBitmap(bitmap);
		}
		// Fade-in of 150 ms, played each time the loading layout appears during a save.
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(150);
		linLayout = (LinearLayout) findViewById(R.id.lay_loading_social);


		// Rating prompt on sessions whose count divides by 7, such as 7 or 14 (0 also qualifies);
		// dialog id 1 is built in onCreateDialog.
		if (Shared.getSession(this)%7==0){
			showDialog(1);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any returning result, including the share chooser started with request code 1, triggers
		// an ad attempt first.
		showAd();

		super.onActivityResult(requestCode, resultCode, data);
		// restore main layout
		if (resultCode == Activity.RESULT_CANCELED) {
			// Only a cancelled result hides the loading layout; other results leave it as it is.
			linLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Clicks --------------------------------------------------------------------

	// Click "Share" on layout
	public void onClick_Share(View view) {
		shareImg();
	}

	private void shareImg() {
		try {
			// The shared text is the default message, a newline, the footer string, then a store
			// link built from this package's name.
			final Uri uri = Uri.fromFile(new File(imagePath));
			final String message = getResources().getString(R.string.share_msg_default);
			final String url = "https://play.google.com/store/apps/details?id="
					+ getPackageName();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);

			share.putExtra(
					Intent.EXTRA_TEXT,
					message + "\n"
							+ this.getResources()
									.getString(R.string.email_footer) + url);
			startActivityForResult(
					Intent.createChooser(share,
							getString(R.string.email_share_title)),
					1);
		} catch (Exception e) {
		}

	}

	// Click "Start over" button on layout
	public void onClick_Button_StartOver(View view) {
		/* goto MainActivity */
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already in the task, the activities above it, this one included, are
		// finished rather than a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// Click "Save" button on layout
	public void onClick_Button_Save(View view) {
		// The loading layout stays visible until ScanRunnable hides it once the media scan of the
		// saved file completes.
		linLayout.startAnimation(animation);
		linLayout.setVisibility(View.VISIBLE);
		Tools.getSavedPath(this, imagePath,
				getResources().getString(R.string.app_name),
				new ScanListener(this));
	}

	/**
	 * Holds the activity explicitly; the scan callback may arrive off the UI thread, so it posts
	 * its UI work through runOnUiThread.
	 */
	static class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
		final ShareActivity activity;

		ScanListener(ShareActivity activity) {
			this.activity = activity;
		}

		/*
		 * Toast the message about image is saved after file obtained and then
		 * scanned
		 */
		@Override
		public final void onScanCompleted(String path, Uri uri) {
			activity.runOnUiThread(new ScanRunnable(this));
		}

		class ScanRunnable implements Runnable {
			final ScanListener listener;

			ScanRunnable(ScanListener listener) {
				this.listener = listener;
			}

			@Override
			public final void run() {
				listener.activity.linLayout.setVisibility(View.GONE);
				listener.activity.showImageSavedToast();
				// Sessions divisible by 3 get the rating dialog instead of an ad; session 21
				// matches both this and the 7 check in onCreate.
				if (Shared.getSession(listener.activity)%3==0){
					listener.activity.showDialog(1);
				}else{
					listener.activity.showAd();
				}
			}
		}
	}

	private void showImageSavedToast() {
		Toast.makeText(this,
				getResources().getString(R.string.image_saved),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The positive button opens the store page for this package; the negative button has no
		// listener and just dismisses.
		if (id == 1) {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.rate_title)
					.setMessage(R.string.rate_msg)
					.setPositiveButton(R.string.rate_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int v) {
									Tools.openPlaystore(ShareActivity.this,
											getPackageName());
								}
							}).setNegativeButton(R.string.rate_cancel, null)
					.create();
		} else {
			return super.onCreateDialog(id);
		}
	}
}

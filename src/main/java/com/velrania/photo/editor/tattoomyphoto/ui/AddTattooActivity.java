/*
 * Lets the user choose one tattoo image from the app's assets and returns its asset path to the
 * caller as the Path extra with RESULT_OK. A strip of category buttons is built from the folders
 * listed under assets/tattoo, and choosing a category fills a second strip with its numbered
 * images; tapping an image previews it and makes it the current choice. The field imagePath holds
 * that choice, reset to image 1 whenever a category loads, and tapping the preview or Done ends
 * the activity with it.
 */
package com.velrania.photo.editor.tattoomyphoto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.photo.editor.tattoomyphoto.R;
import com.velrania.photo.editor.tattoomyphoto.common.Tools;
import com.velrania.photo.editor.tattoomyphoto.imageloader.ImageLoader;

import java.io.IOException;

public class AddTattooActivity extends Activity {

    private Context mContext;
    /**
     * mLinearLayout is the image strip for the current category and mTypeLayout the category
     * buttons; child i-1 of mTypeLayout belongs to files[i].
     */
    private LinearLayout mLinearLayout, mTypeLayout;
    // Number of images per tattoo category, indexed by category position
    private final int[] sizes = {
            0, 18, 225, 24, 85, 53, 96, 77, 92, 106, 7, 79, 48
    };
    private ImageView imageView;
    /**
     * Asset path sent back as the Path extra; written in onCreate, by addItems and by ClickTattoo.
     */
    private String imagePath;
    /**
     * Left and right margin in pixels for every strip item, set to 0 in onCreate.
     */
    private int margin;

    public void onClick_Back(View v) {
        onBackPressed();
    }

    /**
     * Has the public one-View-argument form a layout onClick attribute needs, and returns the same
     * result as ClickDone.
     */
    public void onClick_Done(View v) {
        Intent intent = new Intent();
        intent.putExtra("Path", imagePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tattoo);
        mContext = this;
        // Preview shown before any category loads; it stays only if listing the assets throws,
        // because addItems below replaces it.
        imagePath = "tattoo/anchor/anchor (1).png";

        imageView = (ImageView) findViewById(R.id.iv_preview);
        imageView.setImageBitmap(Tools.loadAssetBitmap(this, imagePath));
        imageView.setOnClickListener(new ClickDone(this));

        margin = 0;
        mLinearLayout = (LinearLayout) findViewById(R.id.gallery_element_to_add);
        mTypeLayout = (LinearLayout) findViewById(R.id.type_element_to_add);
        // Clears any children from the layout so the strip holds only generated buttons and child
        // order matches the loop index.
        mTypeLayout.removeAllViews();

        try {
            int width = (int) Tools.getPixelByDp(80, mContext);
            // sizes is indexed by the same i as this listing, so its entries must follow the order
            // AssetManager.list returns.
            String[] files = getAssets().list("tattoo");
            // Starts at 1, so files[0] gets no button, in line with sizes[0] being 0.
            for (int i = 1; i < files.length; i++) {
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        width, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(margin, 0, margin, 0);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                // Each button's icon sits in the 1_cat folder under the category's own name, e.g.
                // folder anchor gives tattoo/1_cat/anchor.png.
                String link = "tattoo/" + "1_cat" + "/" + files[i] + ".png";
                textView.setText(files[i].toUpperCase());
                textView.setClickable(true);
                Drawable top = new BitmapDrawable(getResources(), Tools.loadAssetBitmap(mContext, link));
                textView.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                textView.setBackgroundResource(R.drawable.button_color_selector);
                // Keeps the index rather than the name, so the handler lists the assets again and
                // reads files[index].
                textView.setOnClickListener(new ClickCategory(i));
                mTypeLayout.addView(textView);
            }
            // Loads the first built category, which also resets imagePath and the preview.
            addItems(files[1], 1);

            // Highlights the first button to match the category just loaded.
            if (mTypeLayout.getChildCount() > 0) {
                View currentItem = mTypeLayout.getChildAt(0);
                if (currentItem != null)
                    currentItem.setSelected(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads imagePath at click time, so tapping the preview returns the image chosen last.
     */
    private class ClickDone implements View.OnClickListener {
        final AddTattooActivity activity;

        ClickDone(AddTattooActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("Path", imagePath);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private class ClickTattoo implements View.OnClickListener {
        final AddTattooActivity activity;
        private final String path;

        ClickTattoo(AddTattooActivity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        public final void onClick(View v) {
            // Makes this image the one Done returns, highlights only this cell and reloads the
            // preview from assets on the UI thread.
            imagePath = path;
            setSelectedChild(v);
            imageView.setImageBitmap(Tools.loadAssetBitmap(activity, path));
        }
    }

    private class ClickCategory implements View.OnClickListener {
        private final int index;

        ClickCategory(int index) {
            this.index = index;
        }

        @Override
        public final void onClick(View v) {
            try {
                // Because the list is read again, index still maps to the folder the button was
                // built for only while the listing order stays the same.
                String[] files = getAssets().list("tattoo");
                addItems(files[index], index);
                setSelected(v);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the selected state on every category button, then sets it on the tapped one, leaving
     * only that button highlighted.
     */
    private void setSelected(View child) {
        for (int i = 0; i < mTypeLayout.getChildCount(); i++) {
            View currentItem = mTypeLayout.getChildAt(i);
            if (currentItem != null)
                currentItem.setSelected(false);
        }
        child.setSelected(true);
    }

    /**
     * Applies the same one-highlight rule to the image strip.
     */
    private void setSelectedChild(View v) {
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            View currentItem = mLinearLayout.getChildAt(i);
            if (currentItem != null)
                currentItem.setSelected(false);
        }
        v.setSelected(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Empties the ImageLoader cache that addItems fills with strip thumbnails.
        ImageLoader.getInstance().clearCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearCache();
    }

    /**
     * Rebuilds the image strip with sizes[index] cells named by the pattern tattoo/type/type
     * (n).png for n from 1, e.g. type anchor and n 3 give tattoo/anchor/anchor (3).png.
     */
    private void addItems(final String type, final int index) {
        mLinearLayout.removeAllViews();
        String base = "tattoo/" + type + "/" + type + " (%d).png";
        int width = (int) Tools.getPixelByDp(80, mContext);
        // The count comes from sizes, not from the folder, so the entry must equal the number of
        // images present; sizes[1] of 18 builds cells 1 through 18.
        for (int i = 1; i <= sizes[index]; i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, 0, margin, 0);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setAdjustViewBounds(true);
            imageView.setBackgroundResource(R.drawable.button_color_selector);

            String link = String.format(base, i);
            // Strip thumbnails load through ImageLoader, while the large preview uses
            // Tools.loadAssetBitmap directly.
            ImageLoader.getInstance().displayImage(link, imageView);
            imageView.setClickable(true);
            // Each listener holds its own link, so a tap selects that exact path.
            imageView.setOnClickListener(new ClickTattoo(this, link));
            mLinearLayout.addView(imageView);
        }
        // Image 1 becomes the default choice for the new category, replacing any earlier pick.
        imagePath = String.format(base, 1);
        // Outside the loop, imageView is the activity's preview field again, not the last strip
        // cell.
        imageView.setImageBitmap(Tools.loadAssetBitmap(this, imagePath));
        if (mLinearLayout.getChildCount() > 0) {
            View view = mLinearLayout.getChildAt(0);
            if (view != null)
                view.setSelected(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }
}

/*
 * Drives the tattoo picker under Robolectric. The first category's tattoos fill a gallery of image
 * views, and a click selects one and shows it in the preview. The preview screen then hands back
 * that tattoo's asset path as a RESULT_OK result and finishes. Clicking a category rebuilds the
 * gallery and selects its first tattoo again.
 */
package com.velrania.photo.editor.tattoomyphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.photo.editor.tattoomyphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddTattooActivityTest {

    private AddTattooActivity activity;
    private LinearLayout categories;
    private LinearLayout tattoos;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AddTattooActivity.class).setup().get();
        categories = activity.findViewById(R.id.type_element_to_add);
        tattoos = activity.findViewById(R.id.gallery_element_to_add);
    }

    /**
     * Reads the centre pixel of the view's bitmap; a drawable that is not a BitmapDrawable makes
     * the cast throw.
     */
    private static int colorOf(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void pickedTattooComesBackAsItsAssetPath() {
        assertEquals(1, categories.getChildCount());
        assertEquals("ANCHOR", ((TextView) categories.getChildAt(0)).getText().toString());
        // Only one category, ANCHOR, is expected, with 18 tattoos in the gallery.
        assertEquals(18, tattoos.getChildCount());
        ImageView third = (ImageView) tattoos.getChildAt(2);
        assertEquals(0xffffaa00, colorOf(third));

        third.performClick();
        assertTrue(third.isSelected());
        assertFalse(tattoos.getChildAt(0).isSelected());
        assertEquals(0xffffaa00, colorOf((ImageView) activity.findViewById(R.id.iv_preview)));
        // The confirming button has no id, so it is reached by position: the second child of the
        // first child of the preview's parent.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.iv_preview).getParent();
        ((ViewGroup) screen.getChildAt(0)).getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Gallery index 2 comes back as "(3)", because the asset numbers start at 1.
        assertEquals("tattoo/anchor/anchor (3).png", shadowOf(activity).getResultIntent().getStringExtra("Path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryClickReloadsItsTattoos() {
        tattoos.getChildAt(5).performClick();
        // The tag marks the old child, so the null tag checked below shows that the view was
        // replaced by the reload.
        tattoos.getChildAt(5).setTag("old");

        categories.getChildAt(0).performClick();

        assertTrue(categories.getChildAt(0).isSelected());
        assertEquals(18, tattoos.getChildCount());
        assertEquals(null, tattoos.getChildAt(5).getTag());
        assertTrue(tattoos.getChildAt(0).isSelected());
        // A click on the preview itself also returns a result, here the first tattoo, since the
        // reload selected index 0.
        activity.findViewById(R.id.iv_preview).performClick();
        assertEquals("tattoo/anchor/anchor (1).png", shadowOf(activity).getResultIntent().getStringExtra("Path"));
    }
}

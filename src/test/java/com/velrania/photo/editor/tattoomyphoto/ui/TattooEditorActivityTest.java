/*
 * Drives the tattoo editor end to end under Robolectric with a 400x300 green photo. The tests
 * cover opening, the setup panel, adding tattoos through the picker, the effects and layer panels,
 * removal, restoring stickers on reopen, composing the final picture and the back key. Editors
 * opens the activity and renders frames, and Photos writes the photo. The last-images database and
 * shared preferences are read directly to check what the editor stores. Pixel checks allow some
 * tolerance, because the photo has passed through JPEG.
 */
package com.velrania.photo.editor.tattoomyphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velrania.photo.editor.tattoomyphoto.Editors;
import com.velrania.photo.editor.tattoomyphoto.Photos;
import com.velrania.photo.editor.tattoomyphoto.R;
import com.velrania.photo.editor.tattoomyphoto.common.Tools;
import com.velrania.photo.editor.tattoomyphoto.db.LastImageDbHelper;
import com.velrania.photo.editor.tattoomyphoto.view.TattooEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TattooEditorActivityTest {

    /**
     * These asset paths are returned as the picker result. Anchor (3) is the image whose centre
     * colour is expected to be ORANGE on screen and in the final picture.
     */
    private static final String ANCHOR_3 = "tattoo/anchor/anchor (3).png";
    private static final String ANCHOR_7 = "tattoo/anchor/anchor (7).png";
    private static final int ORANGE = 0xffffaa00;

    private Context context;
    private String photo;

    @Before
    public void makePhoto() throws Exception {
        context = RuntimeEnvironment.getApplication();
        photo = Photos.write(new File(context.getFilesDir(), "photo.jpg"), Color.GREEN);
    }

    /**
     * Accepts up to 11 off in each colour channel and ignores alpha, because JPEG shifts colours
     * slightly.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /**
     * Reads the thumbnail path stored for this photo's row, or null when there is no row. The
     * cursor closes before the database does.
     */
    private String thumbnailInDb() {
        SQLiteDatabase db = new LastImageDbHelper(context).getReadableDatabase();
        try (Cursor row = db.rawQuery("SELECT paththb FROM last_images WHERE pathfile = ?", new String[]{photo})) {
            return row.moveToFirst() ? row.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void openShowsThePhotoScaledAndRecordsItsThumbnail() {
        TattooEditorActivity editor = Editors.open(photo).get();

        TattooEditorView view = Editors.view(editor);
        Bitmap screen = Editors.frame(editor);
        // The source bitmap keeps the photo's full 400-pixel width rather than the screen's width.
        assertEquals(400, view.getImageSrcBitmap().getWidth());
        // Green near both side edges with white at the top centre means the wider 4:3 photo fills
        // the width and leaves a white band above it.
        assertTrue(near(Color.GREEN, screen.getPixel(5, screen.getHeight() / 2)));
        assertTrue(near(Color.GREEN, screen.getPixel(screen.getWidth() - 5, screen.getHeight() / 2)));
        assertEquals(Color.WHITE, screen.getPixel(screen.getWidth() / 2, 5));

        File thumbnail = new File(thumbnailInDb());
        assertEquals("THB_photo.jpg", thumbnail.getName());
        Bitmap small = BitmapFactory.decodeFile(thumbnail.getPath());
        // The thumbnail height is a quarter of the window height, and the width keeps 4:3 within
        // one pixel. For example, a height of 200 gives a width of about 267.
        assertEquals(Tools.getWindowHeight(context) / 4, small.getHeight());
        assertEquals(small.getHeight() * 4 / 3, small.getWidth(), 1);
    }

    @Test
    public void openRemovedPhotoDeletesItsRowAndCloses() {
        // The first opening stores the row. The editor is then closed through its lifecycle before
        // the photo is deleted.
        Editors.open(photo).pause().stop().destroy();
        assertTrue(thumbnailInDb() != null);
        new File(photo).delete();

        Activity editor = Editors.open(photo).get();

        // Reopening a photo whose file is gone must delete its row, toast error_file_removed and
        // finish.
        assertEquals(null, thumbnailInDb());
        assertEquals(context.getString(R.string.error_file_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void openWithoutPathClosesWithTheError() {
        Activity editor = Robolectric.buildActivity(TattooEditorActivity.class).setup().get();

        assertEquals(context.getString(R.string.error_no_file_path), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void setupTurnsThePhotoThenOkShowsTheMainPanel() {
        TattooEditorActivity editor = Editors.open(photo).get();
        TattooEditorView view = Editors.view(editor);
        // The main panel stays hidden while the setup panel is in use.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.lay_bottom_panel_main).getVisibility());

        // Setup button 0 turns the photo a quarter turn, so 400x300 becomes 300x400.
        Editors.click(editor, R.id.lay_bottom_panel_bitmap_setup, 0);
        assertEquals(300, view.getImageSrcBitmap().getWidth());
        assertEquals(400, view.getImageSrcBitmap().getHeight());
        // Pressing button 1 twice is expected to leave the width at 300. The portrait picture now
        // leaves white at the left edge.
        Editors.click(editor, R.id.lay_bottom_panel_bitmap_setup, 1);
        Editors.click(editor, R.id.lay_bottom_panel_bitmap_setup, 1);
        assertEquals(300, view.getImageSrcBitmap().getWidth());
        Bitmap screen = Editors.frame(editor);
        assertEquals(Color.WHITE, screen.getPixel(5, screen.getHeight() / 2));

        Editors.endSetup(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_bottom_panel_main).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.lay_bottom_panel_bitmap_setup).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_global_done).getVisibility());
        // The lookup defaults to true, so only a stored false passes; ending setup must clear the
        // flag.
        assertFalse(context.getSharedPreferences("TATTOO_PHOTOS", 0).getBoolean("BITMAP_SETUP", true));
    }

    @Test
    public void addedTattooBecomesASelectedStickerAndALayer() {
        TattooEditorActivity editor = Editors.open(photo).get();
        Editors.endSetup(editor);

        Editors.click(editor, R.id.lay_bottom_panel_main, 0);
        IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        // The real picker runs on the intent the editor started, and its own result is passed
        // back. Editors.addTattoo makes up that result instead.
        AddTattooActivity picker = Robolectric.buildActivity(AddTattooActivity.class, add.intent).setup().get();
        ((android.view.ViewGroup) picker.findViewById(R.id.gallery_element_to_add)).getChildAt(2).performClick();
        picker.findViewById(R.id.iv_preview).performClick();
        shadowOf(editor).receiveResult(add.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Editors.idle();

        TattooEditorView view = Editors.view(editor);
        assertEquals(1, view.getStickersCount());
        assertEquals(ANCHOR_3, view.getCurrentStickerItem().mPath);
        assertEquals(1, ((ListView) editor.findViewById(R.id.listView_elements)).getAdapter().getCount());
        for (int id : new int[]{R.id.button_effects, R.id.button_transformation, R.id.button_remove, R.id.button_elements}) {
            assertEquals(View.VISIBLE, editor.findViewById(id).getVisibility());
        }
        Bitmap screen = Editors.frame(editor);
        // A new sticker is placed over the middle of the view.
        assertEquals(ORANGE, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
    }

    @Test
    public void effectsTintTheSelectedStickerOnly() {
        TattooEditorActivity editor = Editors.open(photo).get();
        Editors.endSetup(editor);
        Editors.addTattoo(editor, ANCHOR_3);
        TattooEditorView view = Editors.view(editor);
        SeekBar seekBar = editor.findViewById(R.id.seekbar_transparency);

        editor.findViewById(R.id.button_effects).performClick();
        Editors.idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_photo_effects).getVisibility());
        assertTrue(editor.findViewById(R.id.iv_effect_transparent).isSelected());
        // The effects panel opens on transparency, with the seek bar at 100 for a new sticker.
        assertEquals(100, seekBar.getProgress());
        seekBar.setProgress(0);
        // Progress 0 gives an opacity of 25, and the composed picture is then mostly the green
        // photo at its centre.
        assertEquals(25, view.getSelectedOpacity(-1));
        int tinted = view.getResultBitmap().getPixel(200, 150);
        assertTrue(Color.red(tinted) < 40 && Color.green(tinted) > 230);

        editor.findViewById(R.id.iv_effect_hue).performClick();
        // Hue starts at progress 50, which means no turn: progress 75 gives a hue of 90, so each
        // step is 3.6.
        assertEquals(50, seekBar.getProgress());
        seekBar.setProgress(75);
        editor.findViewById(R.id.iv_effect_saturation).performClick();
        seekBar.setProgress(0);
        editor.findViewById(R.id.iv_effect_brightness).performClick();
        seekBar.setProgress(100);
        editor.findViewById(R.id.iv_effect_contrast).performClick();
        seekBar.setProgress(25);
        editor.findViewById(R.id.iv_effect_hue).performClick();
        // Going back to hue shows 75 again, so each effect keeps its own value.
        assertEquals(75, seekBar.getProgress());
        assertEquals(90, view.getSelectedHue(-1));
        assertEquals(-100, view.getSelectedSaturation(-1));
        assertEquals(100, view.getSelectedBrightness(-1));
        // Saturation 0 gives -100, brightness 100 gives 100 and contrast 25 gives -50, so each
        // step is 2 around the 50 middle.
        assertEquals(-50, view.getSelectedContrast(-1));

        Editors.addTattoo(editor, ANCHOR_7);
        // A new sticker brings the slider and values back to their starting settings: hue 0 and
        // opacity 255.
        assertEquals(50, seekBar.getProgress());
        assertEquals(0, view.getSelectedHue(-1));
        assertEquals(255, view.getSelectedOpacity(-1));
        ListView layers = editor.findViewById(R.id.listView_elements);
        layers.performItemClick(null, 0, 0);
        // Selecting layer 0 again shows the first sticker's own settings, so effects are held per
        // sticker.
        assertEquals(75, seekBar.getProgress());
        assertEquals(25, view.getSelectedOpacity(-1));
    }

    @Test
    public void tappedLayerIsSelectedAndRemoveDeletesIt() {
        TattooEditorActivity editor = Editors.open(photo).get();
        Editors.endSetup(editor);
        Editors.addTattoo(editor, ANCHOR_3);
        Editors.addTattoo(editor, ANCHOR_7);
        TattooEditorView view = Editors.view(editor);
        ListView layers = editor.findViewById(R.id.listView_elements);
        int first = view.getStickersList().get(0).mElementId;
        int second = view.getStickersList().get(1).mElementId;
        // The sticker added last is the current one.
        assertEquals(second, view.getCurrentStickerItem().mElementId);

        editor.findViewById(R.id.button_elements).performClick();
        Editors.idle();
        assertEquals(View.VISIBLE, layers.getVisibility());
        // Item 0 is the first sticker; tapping it selects it and hides the list.
        layers.performItemClick(null, 0, 0);
        Editors.idle();
        assertEquals(first, view.getCurrentStickerItem().mElementId);
        assertEquals(View.INVISIBLE, layers.getVisibility());

        // Remove deletes the selected first sticker, leaving the second. With nothing selected,
        // the remove button is hidden.
        editor.findViewById(R.id.button_remove).performClick();
        Editors.idle();
        assertEquals(1, view.getStickersCount());
        assertEquals(second, view.getStickersList().get(0).mElementId);
        assertEquals(1, layers.getAdapter().getCount());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.button_remove).getVisibility());
    }

    @Test
    public void reopenedPhotoGetsItsStickersBack() {
        ActivityController<TattooEditorActivity> first = Editors.open(photo);
        Editors.endSetup(first.get());
        Editors.addTattoo(first.get(), ANCHOR_3);
        TattooEditorView view = Editors.view(first.get());
        // Opacity and a move right are changed, and the composed picture is captured before the
        // editor is destroyed.
        view.setOpacity(128);
        first.get().translateRight();
        Bitmap before = view.getResultBitmap();
        first.pause().stop().destroy();

        TattooEditorActivity again = Editors.open(photo).get();

        TattooEditorView restored = Editors.view(again);
        assertEquals(1, restored.getStickersCount());
        assertEquals(128, restored.getCurrentStickerItem().getOpacity());
        assertEquals(1, ((ListView) again.findViewById(R.id.listView_elements)).getAdapter().getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.lay_bottom_panel_main).getVisibility());
        // sameAs compares the pictures pixel for pixel, so position and opacity must both come
        // back on reopening.
        assertTrue(before.sameAs(restored.getResultBitmap()));
    }

    @Test
    public void doneComposesTheFullSizePictureAndOpensShare() {
        TattooEditorActivity editor = Editors.open(photo).get();
        Editors.endSetup(editor);
        Editors.addTattoo(editor, ANCHOR_3);

        editor.findViewById(R.id.button_global_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("IMG_PATH");
        // The output name is Tattoo_ followed by an 8-digit and a 6-digit group.
        assertTrue(new File(path).getName().matches("Tattoo_\\d{8}_\\d{6}\\.jpg"));
        Bitmap result = BitmapFactory.decodeFile(path);
        // The picture is composed at the photo's own 400x300 size, with the sticker at its centre
        // and the photo at a corner.
        assertEquals(400, result.getWidth());
        assertEquals(300, result.getHeight());
        assertTrue(near(ORANGE, result.getPixel(200, 150)));
        assertTrue(near(Color.GREEN, result.getPixel(10, 10)));
        // After a successful Done the generating overlay is not expected to be GONE.
        assertNotEquals(View.GONE, editor.findViewById(R.id.lay_loading_generating_bitmap).getVisibility());
    }

    @Test
    public void doneThatCannotWriteStaysInTheEditorWithTheError() throws Exception {
        TattooEditorActivity editor = Editors.open(photo).get();
        Editors.endSetup(editor);
        // The folder is the one holding the thumbnail; the test expects Done to write its picture
        // there as well.
        File folder = new File(thumbnailInDb()).getParentFile();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // A folder is deleted only once it is empty, which is why its files go first.
        folder.delete();
        // A plain file of the same name takes the folder's place, so nothing can be written inside
        // it.
        assertTrue(folder.createNewFile());

        editor.findViewById(R.id.button_global_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        assertEquals(context.getString(R.string.error_no_file_path), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.lay_loading_generating_bitmap).getVisibility());
        // A failed write must start nothing, toast error_no_file_path, hide the overlay and keep
        // the editor open.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void backClosesAnOpenPanelBeforeLeaving() {
        TattooEditorActivity editor = Editors.open(photo).get();
        Editors.endSetup(editor);
        Editors.addTattoo(editor, ANCHOR_3);
        editor.findViewById(R.id.button_transformation).performClick();
        Editors.idle();

        // The first back press only closes the open transformation panel; the second finishes the
        // editor.
        editor.onBackPressed();
        Editors.idle();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.lay_photo_transformation).getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}

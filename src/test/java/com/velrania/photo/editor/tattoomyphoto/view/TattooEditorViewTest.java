/*
 * Robolectric tests that open the tattoo editor on a green photo with one tattoo sticker, open the
 * transformation panel, and then check the sticker's matrix after button presses, held presses and
 * finger gestures. A further test builds the view in code and checks what it draws and what its
 * listener receives. Setup keeps the added sticker in `sticker`. The helpers read that sticker's
 * matrix, build multi-pointer touch events and advance the main looper so that timed button
 * repeats run.
 */
package com.velrania.photo.editor.tattoomyphoto.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velrania.photo.editor.tattoomyphoto.Editors;
import com.velrania.photo.editor.tattoomyphoto.Photos;
import com.velrania.photo.editor.tattoomyphoto.R;
import com.velrania.photo.editor.tattoomyphoto.ui.TattooEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The transformation panel and the fingers move, turn, scale and mirror the selected sticker. */
@RunWith(RobolectricTestRunner.class)
public class TattooEditorViewTest {

    private TattooEditorActivity editor;
    private TattooEditorView view;
    private TattooEditorView.StickerItem sticker;

    @Before
    public void openWithATattoo() throws Exception {
        String photo = Photos.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg"), Color.GREEN);
        editor = Editors.open(photo).get();
        Editors.endSetup(editor);
        Editors.addTattoo(editor, "tattoo/anchor/anchor (3).png");
        view = Editors.view(editor);
        // Read right after the tattoo is added, so tests can check that later gestures keep this
        // same item selected.
        sticker = view.getCurrentStickerItem();
        editor.findViewById(R.id.button_transformation).performClick();
        Editors.idle();
    }

    /**
     * Entries come in row-major order, so index 0 is scale x, 2 is translate x, 3 is skew y, 4 is
     * scale y and 5 is translate y.
     */
    private float[] values() {
        float[] values = new float[9];
        sticker.matrix.getValues(values);
        return values;
    }

    /**
     * `xy` holds flat x,y pairs, so pointer i gets id i at (xy[2i], xy[2i+1]), and an odd trailing
     * value is dropped; down time and event time are both the current uptime.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Presses a transformation button and holds it for the given time. */
    private void hold(int id, long millis) {
        View button = editor.findViewById(id);
        button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        // Advancing the looper by `millis` runs any repeat callbacks the button posts while it is
        // held; with 0, only work that is already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        // The extra second after the lift lets any still-scheduled repeat run, so assertions see
        // the final matrix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private double angle() {
        float[] v = values();
        // For an unmirrored rotation by θ at scale s, scale x is s·cosθ and skew y is s·sinθ, so
        // atan2 gives back θ; one step of 1° reads as 1.
        return Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    @Test
    public void buttonsMoveTurnScaleAndMirror() {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_photo_transformation).getVisibility());
        float x = values()[2], y = values()[5], scale = values()[0];

        hold(R.id.button_left, 0);
        // A press released at once moves exactly one step, one pixel.
        assertEquals(x - 1, values()[2], 0.001);
        hold(R.id.button_right, 0);
        hold(R.id.button_down, 0);
        assertEquals(x, values()[2], 0.001);
        assertEquals(y + 1, values()[5], 0.001);
        hold(R.id.button_up, 0);
        assertEquals(y, values()[5], 0.001);

        hold(R.id.button_zoomout, 0);
        // Zoom out multiplies by 1.005 and zoom in by 0.995, so the two together leave
        // scale·0.999975 rather than the starting scale.
        assertEquals(scale * 1.005f, values()[0], 0.0001);
        hold(R.id.button_zoomin, 0);
        assertEquals(scale * 1.005f * 0.995f, values()[0], 0.0001);

        hold(R.id.button_rotateright, 0);
        assertEquals(1, angle(), 0.01);
        hold(R.id.button_rotateleft, 0);
        assertEquals(0, angle(), 0.01);

        // After the first click scale x must be negative, and after the second scale y must be
        // negative too.
        Editors.click(editor, R.id.lay_photo_transformation, 8);
        assertEquals(-1, Math.signum(values()[0]), 0);
        Editors.click(editor, R.id.lay_photo_transformation, 9);
        assertEquals(-1, Math.signum(values()[4]), 0);
    }

    @Test
    public void holdingAButtonRepeatsIt() {
        float x = values()[2];

        // 350 + 160 = 510 ms; four steps means one on press plus three repeats, for example at
        // 350, 430 and 510 ms.
        hold(R.id.button_left, 350 + 2 * 80);

        assertEquals(x - 4, values()[2], 0.001);

        // a press whose gesture is taken away ends its repeats as a lift does
        View left = editor.findViewById(R.id.button_left);
        left.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        left.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The down adds one step to reach x − 5, and the cancel must stop repeats, so the idle
        // second adds none.
        assertEquals(x - 5, values()[2], 0.001);
    }

    @Test
    public void viewMadeInCodeAddsAndDrawsAStickerForItsListener() {
        TattooEditorView.StickerItem[] selected = new TattooEditorView.StickerItem[1];
        // A one-element array lets the lambda record the item it is given.
        TattooEditorView made = new TattooEditorView(editor, item -> selected[0] = item);
        made.setBitmap(view.getImageSrcBitmap());
        // Exact 400×300 measure and layout give the view a size; the centre pixel must then show
        // the sticker's colour rather than the photo's green.
        made.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        made.layout(0, 0, 400, 300);

        made.addSticker("tattoo/anchor/anchor (3).png");
        Bitmap screen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        made.draw(new Canvas(screen));

        assertEquals(made.getCurrentStickerItem(), selected[0]);
        assertEquals(0xffffaa00, screen.getPixel(200, 150));
    }

    @Test
    public void oneFingerDragsAndTwoFingersPinchAndTurn() {
        float[] before = values();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx, cy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx + 20, cy + 10));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx + 20, cy + 10));
        assertEquals(before[2] + 20, values()[2], 0.001);
        assertEquals(before[5] + 10, values()[5], 0.001);

        float scale = values()[0];
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx, cy));
        // The pointer index sits in the action's upper bits; the second finger lands 20 px to the
        // right of the first.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 20, cy));
        // The finger spacing goes from 20 px horizontal to 40 px vertical, so scale doubles and
        // the sticker turns 90°, giving scale x = 2s·cos90° = 0 and skew y = 2s.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx, cy, cx, cy + 40));
        assertEquals(sticker, view.getCurrentStickerItem());
        assertEquals(0, values()[0], 0.001);
        assertEquals(2 * scale, values()[3], 0.001);
    }
}

package com.velrania.photo.editor.tattoomyphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrania.photo.editor.tattoomyphoto.ui.TattooEditorActivity;
import com.velrania.photo.editor.tattoomyphoto.view.TattooEditorView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Drives the editor as its user and the device do. */
public final class Editors {

    /** Opens the editor on a photo as MainActivity starts it; the host draws its first frame. */
    public static ActivityController<TattooEditorActivity> open(String path) {
        // Runs each AsyncTask's work at once on the calling thread instead of a pool, so the
        // editor's loading is not left waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TattooEditorActivity.class)
                .putExtra("IMG_PATH", path);
        ActivityController<TattooEditorActivity> editor =
                Robolectric.buildActivity(TattooEditorActivity.class, intent).setup();
        // The first draw is part of opening, so every test starts from an editor that has drawn
        // once.
        frame(editor.get());
        return editor;
    }

    /** Draws a frame of the editor's picture, as the device's screen does. */
    public static Bitmap frame(Activity editor) {
        View view = view(editor);
        // Sized to the view's current layout. createBitmap throws if the view has no width or
        // height yet.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    public static TattooEditorView view(Activity editor) {
        return editor.findViewById(R.id.image_view_editor);
    }

    /** Lets the panels' animations run to their end. */
    public static void idle() {
        // One second of main-looper time outlasts the panel animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks a button of a panel that has no id of its own. */
    public static void click(Activity editor, int panelId, int index) {
        ((ViewGroup) editor.findViewById(panelId)).getChildAt(index).performClick();
        // Each click waits out the animations, so the next step sees the settled panels.
        idle();
    }

    /** Setup panel's OK: ends the photo's setup. */
    public static void endSetup(Activity editor) {
        // The third child of the setup panel is its OK button.
        click(editor, R.id.lay_bottom_panel_bitmap_setup, 2);
    }

    /** Add, then the tattoo that the add screen gives back. */
    public static void addTattoo(Activity editor, String assetPath) {
        // The first child of the main panel is Add, which starts the add screen for a result.
        click(editor, R.id.lay_bottom_panel_main, 0);
        IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        // Answers as the add screen does: RESULT_OK, with the asset path under "Path".
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("Path", assetPath));
        idle();
    }
}

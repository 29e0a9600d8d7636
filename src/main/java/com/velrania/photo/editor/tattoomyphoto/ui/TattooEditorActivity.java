/*
 * Runs the tattoo editor screen. It loads the image named by the IMG_PATH extra and shrinks it
 * when a side is over twice the target size, then hands it to TattooEditorView and wires buttons,
 * a seek bar, a sticker list and slide animations to that view. The view calls back through the
 * implemented interfaces: selection changes show or hide the effect, remove and transform buttons,
 * and drags update guide flags and a drag counter in the TATTOO_PHOTOS preferences. Panel
 * visibility flags change only when slide animations end, and most handlers first run the timed ad
 * check. Done runs ProcessBitmap, whose result cleans up a temp file and opens ShareActivity.
 */
package com.velrania.photo.editor.tattoomyphoto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.velrania.photo.editor.tattoomyphoto.R;
import com.velrania.photo.editor.tattoomyphoto.common.Consts;
import com.velrania.photo.editor.tattoomyphoto.common.RepeatListener;
import com.velrania.photo.editor.tattoomyphoto.common.Shared;
import com.velrania.photo.editor.tattoomyphoto.common.Tools;
import com.velrania.photo.editor.tattoomyphoto.imageloader.ImageLoader;
import com.velrania.photo.editor.tattoomyphoto.imageutil.DeleteThumbnail;
import com.velrania.photo.editor.tattoomyphoto.imageutil.ProcessBitmap;
import com.velrania.photo.editor.tattoomyphoto.imageutil.SaveThumbnail;
import com.velrania.photo.editor.tattoomyphoto.interfaces.DispatchTouchEventListener;
import com.velrania.photo.editor.tattoomyphoto.interfaces.OnElementSelectedListener;
import com.velrania.photo.editor.tattoomyphoto.interfaces.OnGeneratingBitmapCompleted;
import com.velrania.photo.editor.tattoomyphoto.interfaces.OnLoadInstanceDone;
import com.velrania.photo.editor.tattoomyphoto.interfaces.OnMovmentFinished;
import com.velrania.photo.editor.tattoomyphoto.items.ArrayAdapterElements;
import com.velrania.photo.editor.tattoomyphoto.items.OneElement;
import com.velrania.photo.editor.tattoomyphoto.view.TattooEditorView;

import java.util.List;

/**
 * Deprecation warnings are silenced for the whole class because it uses deprecated platform calls
 * such as getLastNonConfigurationInstance, onRetainNonConfigurationInstance and
 * removeGlobalOnLayoutListener.
 */
@SuppressWarnings("deprecation")
public class TattooEditorActivity extends Activity implements DispatchTouchEventListener,
        OnElementSelectedListener, OnGeneratingBitmapCompleted, OnLoadInstanceDone,
        OnMovmentFinished {

    /**
     * Path of the finished image from onBitmapPrepareFinished. It stays null until a generation
     * succeeds, and startReady passes it to ShareActivity.
     */
    private String imagePath;
    private ListView mListView;
    /**
     * Canvas that owns the photo and its stickers. Every sticker edit, effect and mirror action
     * goes to it, and it reports back through the listeners registered in onCreate.
     */
    private TattooEditorView photoEditorView;
    private SeekBar mSeekBar;
    /**
     * Holds one OneElement row per sticker, keyed by elementId. addSticker, onClick_Remove and
     * onLoadInstanceComplete keep it in step with the view.
     */
    private ArrayAdapterElements mAdapter;
    private ImageButton mButton;
    /**
     * Effect icons indexed by effect mode: 0 transparency, 1 hue, 2 saturation, 3 brightness, 4
     * contrast. The order matches the cases in onEffectValueChanged and in the seek bar listener.
     */
    private ImageView[] imageViews;
    private LinearLayout linEffects;
    private LinearLayout linTransform;
    /**
     * Overlay shown while the output bitmap is generated. It is hidden again after a failed result
     * and in onResume.
     */
    private LinearLayout linGenBitmap;
    private LinearLayout linBottomMain;
    private LinearLayout linBottomBitmapSetup;
    private ImageView imEffects;
    private ImageView imTransform;
    private ImageView imRemove;
    private ImageView imLayers;
    private Animation layerInAnim;
    private Animation layerOutAnim;
    private Animation listInAnim;
    private Animation listOutAnim;
    private Animation imEffectOutAnim;
    private Animation removeLOutAnim;
    private Animation transLOutAnim;
    private Animation imEffectInAnim;
    private Animation transformLInAnim;
    private Animation removeInAnim;
    private Animation bottomSetUpOut;
    private Animation bottomMainIn;
    private Animation effectOutAnim;
    private Animation effectInAnim;
    private Animation transformOutAnim;
    private Animation transformInAnim;
    private Animation alphaAnimDone;
    /**
     * Selects which property the seek bar drives, 0 to 4 as in imageViews. It starts on
     * transparency and only the effect buttons change it.
     */
    private int mEffectMode = 0;
    private Context mContext;
    /**
     * Both flags flip only when the matching slide animation ends. While a panel is sliding they
     * still report its old state.
     */
    private boolean isEffectVisible = false;
    private boolean isTransformVisible = false;

    /**
     * Cached copies of the persisted guide flags 5, 6 and 7, read at the end of onCreate.
     * hideGuide and onMovementAt set them, so the nudge handlers can check them without reading
     * preferences.
     */
    private boolean guideLine7 = false;
    private boolean guideLine6 = false;
    private boolean guideLine5 = false;
    /**
     * Guide index that hideGuide marks as done and persists through Shared.
     */
    private int mGuideIndex;
    private StartAppAd mStartAppAd;

    /**
     * Typeface applied to the Paint in getTextSize.
     */
    private static final Typeface mTypeFace = Typeface.SANS_SERIF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any of the findViewById calls below.
        setContentView(R.layout.activity_tattoo_editor);

        mContext = TattooEditorActivity.this;

        // On API 16 and above the ad is requested in rewarded-video mode, otherwise in the default
        // mode. isRelVisible reloads with the same split after each ad it shows.
        mStartAppAd = new StartAppAd(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mStartAppAd
                    .loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
        } else {
            mStartAppAd.loadAd();
        }

        photoEditorView = (TattooEditorView) findViewById(R.id.image_view_editor);
        // These three calls register this activity with the view as its listener for selection,
        // instance loading and dragging.
        photoEditorView.setOnElementSelectedListener(this);
        photoEditorView.setOnLoadInstanceDone(this);
        photoEditorView.setOnDragListener(this);

        Shared.setPath(this, null);

        // Array slots follow the effect mode numbers used by mEffectMode.
        imageViews = new ImageView[5];
        imageViews[0] = (ImageView) findViewById(R.id.iv_effect_transparent);
        imageViews[1] = (ImageView) findViewById(R.id.iv_effect_hue);
        imageViews[2] = (ImageView) findViewById(R.id.iv_effect_saturation);
        imageViews[3] = (ImageView) findViewById(R.id.iv_effect_brightness);
        imageViews[4] = (ImageView) findViewById(R.id.iv_effect_contrast);

        final ImageView button_left = (ImageView) findViewById(R.id.button_left);
        // Each nudge button gets a RepeatListener touch listener rather than a click listener. The
        // listener wraps the matching translate, rotate or scale method of this activity.
        button_left.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translateLeft();
            }
        }));

        final ImageView button_right = (ImageView) findViewById(R.id.button_right);
        button_right.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translateRight();
            }
        }));

        final ImageView button_down = (ImageView) findViewById(R.id.button_down);
        button_down.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translateDown();
            }
        }));

        final ImageView button_up = (ImageView) findViewById(R.id.button_up);
        button_up.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translateUp();
            }
        }));

        final ImageView button_rotateleft = (ImageView) findViewById(R.id.button_rotateleft);
        button_rotateleft.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateNeg();
            }
        }));

        final ImageView button_rotateright = (ImageView) findViewById(R.id.button_rotateright);
        button_rotateright.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotatePos();
            }
        }));

        final ImageView button_zoomout = (ImageView) findViewById(R.id.button_zoomout);
        button_zoomout.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleUp();
            }
        }));

        final ImageView button_zoomin = (ImageView) findViewById(R.id.button_zoomin);
        button_zoomin.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleDown();
            }
        }));

        // Done button. setUp(true) hides it while the bitmap setup panel is showing, and
        // setUp(false) shows it.
        mButton = (ImageButton) findViewById(R.id.button_global_done);

        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.lay_Main);
        ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
        // Runs once after the first layout pass: the listener removes itself, then requests guide
        // 0 if the setup panel is visible and Shared has not marked that guide done. Layout
        // happens after onCreate returns, so linBottomBitmapSetup, assigned further down, is
        // already set by then.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The observer is fetched again and checked with isAlive because removing a
                // listener from an observer that is no longer alive throws.
                if (relativeLayout.getViewTreeObserver().isAlive()) {
                    relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (linBottomBitmapSetup.getVisibility() == View.VISIBLE) {
                    final boolean showGuide = !Shared.getGuideLineAt(TattooEditorActivity.this, 0);
                    if (showGuide) {
                        showGuide(0);
                    }
                }
            }
        });

        linEffects = (LinearLayout) findViewById(R.id.lay_photo_effects);
        linTransform = (LinearLayout) findViewById(R.id.lay_photo_transformation);
        linGenBitmap = (LinearLayout) findViewById(R.id.lay_loading_generating_bitmap);
        linBottomMain = (LinearLayout) findViewById(R.id.lay_bottom_panel_main);
        linBottomBitmapSetup = (LinearLayout) findViewById(R.id.lay_bottom_panel_bitmap_setup);
        imEffects = (ImageView) findViewById(R.id.button_effects);
        imTransform = (ImageView) findViewById(R.id.button_transformation);
        imRemove = (ImageView) findViewById(R.id.button_remove);
        imLayers = (ImageView) findViewById(R.id.button_elements);

        mAdapter = new ArrayAdapterElements(this);
        mListView = (ListView) findViewById(R.id.listView_elements);
        mListView.setAdapter(mAdapter);
        // A tapped row makes that sticker active in the view, looked up by its elementId.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OneElement oneElement = mAdapter.getItem(position);
                photoEditorView.setActive(oneElement.elementId);
            }
        });

        mSeekBar = (SeekBar) findViewById(R.id.seekbar_transparency);
        // Maps progress 0 to 100 linearly onto the range held in slots 0 and 1 of the Consts array
        // for the current mode. For example, a range of 0 to 200 at progress 25 gives (int)(200 ×
        // 0.25) + 0 = 50. fromUser is not checked, so setProgress calls from onEffectValueChanged
        // also reach the view.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float factor = ((float) progress) / 100;
                // A mode outside 0 to 4 changes nothing.
                switch (mEffectMode) {
                    case 0:
                        photoEditorView.setOpacity((int) ((Consts.OPACITY[1] - Consts.OPACITY[0]) * factor)
                                + Consts.OPACITY[0]);
                        break;
                    case 1:
                        photoEditorView.setHue((int) ((Consts.HUE[1] - Consts.HUE[0]) * factor)
                                + Consts.HUE[0]);
                        break;
                    case 2:
                        photoEditorView.setSaturation((int) ((Consts.SATURATION[1] - Consts.SATURATION[0])
                                * factor) + Consts.SATURATION[0]);
                        break;
                    case 3:
                        photoEditorView.setBrightness((int) ((Consts.BRIGHTNESS[1] - Consts.BRIGHTNESS[0])
                                * factor) + Consts.BRIGHTNESS[0]);
                        break;
                    case 4:
                        photoEditorView.setContrast((int) ((Consts.CONTRAST[1] - Consts.CONTRAST[0]) * factor)
                                + Consts.CONTRAST[0]);
                        break;
                }
            }
        });

        // The elements button becomes visible when its slide-in starts. After it has appeared,
        // guide 2 is requested unless Shared already marks it done.
        layerInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_up);
        layerInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imLayers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!Shared.getGuideLineAt(TattooEditorActivity.this, 2)) {
                    showGuide(2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The elements button is hidden only after its slide-out ends, so it stays drawn while
        // sliding away.
        layerOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_down);
        layerOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imLayers.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The sticker list is shown at the start of its slide-in and hidden at the end of its
        // slide-out. onClick_Elements and onBackPressed test its visibility to decide which way to
        // toggle.
        listInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_up);
        listInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        listOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_down);
        listOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mListView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // onElementSelected starts this together with the remove and transform slide-outs. Each
        // listener hides its own button when its slide ends.
        imEffectOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_down);
        imEffectOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imEffects.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // These listeners are the named inner classes near the end of the class. Each one holds
        // the activity and follows the same pattern: show at the start of a slide-in, hide at the
        // end of a slide-out.
        transLOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_down);
        transLOutAnim.setAnimationListener(new TransfromOutAnimListener(this));

        removeLOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_down);
        removeLOutAnim.setAnimationListener(new RemoveOutAnimListener(this));

        imEffectInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_up);
        imEffectInAnim.setAnimationListener(new EffectInAnimListener(this));

        transformLInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_up);
        transformLInAnim.setAnimationListener(new TransformInAnimListener(this));

        removeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_up);
        removeInAnim.setAnimationListener(new RemoveInAnimListener(this));

        // setUp(false) plays this pair to swap the setup panel for the main panel. When the main
        // panel's slide-in ends, guide 1 is requested.
        bottomSetUpOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_down);
        bottomSetUpOut.setAnimationListener(new BottomSetupOutAnimListener(this));

        bottomMainIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_up);
        bottomMainIn.setAnimationListener(new BottomMainInAnimListener(this));

        effectOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_down);
        effectOutAnim.setAnimationListener(new EffectOutAnimListener(this));

        // The effect panel shows at animation start and is flagged visible only at the end. Then
        // guide 3 is requested if it is not yet done.
        effectInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_up);
        effectInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                linEffects.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isEffectVisible = true;
                final boolean showGuide = !Shared.getGuideLineAt(TattooEditorActivity.this, 3);
                if (showGuide) {
                    showGuide(3);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Transform panel pair: when the slide-out ends it hides the panel and clears
        // isTransformVisible, and isTransformVisible is set only when the slide-in ends.
        transformOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_down);
        transformOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linTransform.setVisibility(View.INVISIBLE);
                isTransformVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        transformInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_slide_up);
        transformInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                linTransform.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isTransformVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 150 ms fade-in for the generating overlay started in onClick_Done.
        alphaAnimDone = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimDone.setDuration(150L);

        // Missing extras and extras without IMG_PATH both end in the no-file-path message through
        // Tools.showMessageNExit.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String path = extras.getString("IMG_PATH");
            if (path == null) {
                Tools.showMessageNExit(this, R.string.error_no_file_path);
            } else {
                final SharedPreferences sharedPreferences = getSharedPreferences("TATTOO_PHOTOS",
                        Context.MODE_PRIVATE);
                // Target size comes from the stored BITMAP_W and BITMAP_H. If either is missing or
                // zero, both fall back to the window size, which is then passed to
                // Shared.setBitmapSize.
                int width = sharedPreferences.getInt("BITMAP_W", 0);
                int height = sharedPreferences.getInt("BITMAP_H", 0);
                if (width == 0 || height == 0) {
                    width = Tools.getWindowWidth(mContext);
                    height = Tools.getWindowHeight(mContext);
                    Shared.setBitmapSize(this, width, height);
                }

                Bitmap bitmap;
                // A non-null Config means this is a recreation after a configuration change. Its
                // retained bitmap and rotation are reused instead of decoding the file again.
                final Config config = (Config) getLastNonConfigurationInstance();
                if (config == null) {
                    bitmap = Tools.loadBitmap(mContext, path, 0, width, height, true);
                    if (bitmap == null) {
                        Tools.showMessageNExit(this, R.string.error_no_file_path);
                    } else if (bitmap.getWidth() > width * 2) {
                        int w = width * 2;
                        int h = (int) ((float) w / bitmap.getWidth() * bitmap.getHeight());
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    } else if (bitmap.getHeight() > height * 2) {
                        int h = height * 2;
                        int w = (int) ((float) h / bitmap.getHeight() * bitmap.getWidth());
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    }
                } else {
                    bitmap = config.bitmap;
                    photoEditorView.setBitmapRotation(config.rotation);
                }

                // With a bitmap, a thumbnail is prepared and the bitmap is handed to the view.
                // Without one, DeleteThumbnail runs on the source path and the screen exits with
                // the file-removed message.
                if (bitmap != null) {
                    // Thumbnail edge is a quarter of the window height. Tools.saveThumbnail
                    // returns a path, and SaveThumbnail is then started with that path and the
                    // source path.
                    final int wd = Tools.getWindowHeight(mContext) / 4;
                    String thumbPath = Tools.saveThumbnail(mContext, path, bitmap, wd);
                    SaveThumbnail mSaveThumbnail = new SaveThumbnail(mContext);
                    mSaveThumbnail.execute(thumbPath, path);

                    // The view gets the same bitmap, rescaled or retained, that the thumbnail was
                    // made from.
                    photoEditorView.setBitmap(bitmap);
                } else {
                    final DeleteThumbnail mDeleteThumbnail = new DeleteThumbnail(this);
                    mDeleteThumbnail.execute(path);
                    Tools.showMessageNExit(this, R.string.error_file_removed);
                }
            }

        } else {
            Tools.showMessageNExit(this, R.string.error_no_file_path);
        }

        // BITMAP_SETUP defaults to true, so the screen starts on the bitmap setup panel until
        // onClick_BitmapSetup_OK passes false to Shared.setSetup.
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "TATTOO_PHOTOS", Context.MODE_PRIVATE);
        setUp(sharedPreferences.getBoolean("BITMAP_SETUP", true));

        // Brings the effect, remove and transform buttons in line with the sticker the view
        // reports as current, which may be none.
        onElementSelected(photoEditorView.getCurrentStickerItem());

        // Guide flags are cached here, after all listeners are wired.
        guideLine5 = Shared.getGuideLineAt(this, 5);
        guideLine6 = Shared.getGuideLineAt(this, 6);
        guideLine7 = Shared.getGuideLineAt(this, 7);
    }

    @Override
    public void onDestroy() {
        // Clears the ImageLoader singleton's cache before the activity is torn down.
        ImageLoader.getInstance().clearCache();
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Config config;
        if (photoEditorView == null) {
            config = null;
        } else {
            config = new Config();
            config.bitmap = photoEditorView.getImageSrcBitmap();
            config.rotation = photoEditorView.getBaseline();
        }
        return config;
    }

    @Override
    protected void onPause() {
        super.onPause();
        final SharedPreferences.Editor editor =
                getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE).edit();
        // The view writes its own state into the editor. commit writes synchronously, so the state
        // is stored before the method returns.
        photoEditorView.savePref(editor);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the generating overlay whenever the screen comes back, for example from
        // ShareActivity.
        linGenBitmap.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onClick_Add uses. The picked Path is added to the view first,
        // so the returned elementId can key the new list row. Any other result only runs the ad
        // check in isRelVisible.
        if ((requestCode == 1) && (resultCode == RESULT_OK)
                && data.hasExtra("Path")) {
            String p = data.getStringExtra("Path");
            int elementId = photoEditorView.addSticker(p);
            addSticker(p, elementId);
        } else {
            isRelVisible();
        }
    }

    @Override
    public void onBackPressed() {
        if (isEffectVisible) {
            onClick_Effects(null);
        } else if (isTransformVisible) {
            onClick_Transformation(null);
        } else if (mListView.getVisibility() == View.VISIBLE) {
            onClick_Elements(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * true shows the setup panel at once and hides the main panel and the done button without
     * animation. false shows done and slides the panels over. The view's isInitializing field
     * mirrors the flag.
     */
    private void setUp(boolean setUp) {
        if (setUp) {
            mButton.setVisibility(View.INVISIBLE);
            linBottomBitmapSetup.setVisibility(View.VISIBLE);
            linBottomMain.setVisibility(View.INVISIBLE);
        } else {
            mButton.setVisibility(View.VISIBLE);
            linBottomBitmapSetup.startAnimation(bottomSetUpOut);
            linBottomMain.startAnimation(bottomMainIn);
        }
        photoEditorView.isInitializing = setUp;
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Back(View view) {
        if (isRelVisible())
            hideGuide();
        finish();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Help(View view) {
        if (isRelVisible()) {
            hideGuide();
        } else if (linBottomBitmapSetup.getVisibility() == View.VISIBLE) {
            showGuide(0);
        } else if (imEffects.getVisibility() == View.INVISIBLE) {
            showGuide(1);
        } else if (isEffectVisible) {
            showGuide(3);
        } else if (isTransformVisible) {
            showGuide(4);
        } else showGuide(2);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Done(View view) {
        if (isRelVisible())
            hideGuide();
        linGenBitmap.startAnimation(alphaAnimDone);
        linGenBitmap.setVisibility(View.VISIBLE);

        ProcessBitmap processBitmap = new ProcessBitmap(this, this);
        processBitmap.execute(photoEditorView);
    }

    /**
     * Reached only after a non-null path was stored in imagePath.
     */
    private void startReady() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("IMG_PATH", imagePath);
        startActivity(intent);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Add(View view) {
        if (isRelVisible())
            hideGuide();
        Intent intent = new Intent(mContext, AddTattooActivity.class);
        startActivityForResult(intent, 1);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Effects(View view) {
        if (isRelVisible())
            hideGuide();
        if (isEffectVisible) {
            linEffects.startAnimation(effectOutAnim);
        } else {
            if (isTransformVisible) {
                onClick_Transformation(null);
            }
            onEffectValueChanged();
            linEffects.startAnimation(effectInAnim);
        }
        photoEditorView.invalidate();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Transformation(View view) {
        if (isRelVisible())
            hideGuide();
        if (isTransformVisible) {
            linTransform.startAnimation(transformOutAnim);
        } else {
            if (isEffectVisible) {
                onClick_Effects(null);
            }
            linTransform.startAnimation(transformInAnim);
        }
        photoEditorView.invalidate();
    }

    /**
     * Reads the selected sticker's value for the active mode, passing slot 2 of the Consts array,
     * and turns it into a percentage of the mode's range. It then highlights that mode's icon and
     * moves the seek bar. When the progress changes, the seek bar listener writes the value back
     * to the view after a round trip through whole percentages. A mode outside 0 to 4 leaves
     * progress at 100.
     */
    private void onEffectValueChanged() {
        int progress = 100;
        for (ImageView image : imageViews) {
            image.setSelected(false);
        }

        switch (mEffectMode) {
            case 0:
                final int opacity = photoEditorView.getSelectedOpacity(Consts.OPACITY[2]);
                progress = getValuePercentage(Consts.OPACITY[0], Consts.OPACITY[1], opacity);
                imageViews[0].setSelected(true);
                break;
            case 1:
                final int hue = photoEditorView.getSelectedHue(Consts.HUE[2]);
                progress = getValuePercentage(Consts.HUE[0], Consts.HUE[1], hue);
                imageViews[1].setSelected(true);
                break;
            case 2:
                final int saturation =
                        photoEditorView.getSelectedSaturation(Consts.SATURATION[2]);
                progress = getValuePercentage(Consts.SATURATION[0], Consts.SATURATION[1], saturation);
                imageViews[2].setSelected(true);
                break;
            case 3:
                final int brightness =
                        photoEditorView.getSelectedBrightness(Consts.BRIGHTNESS[2]);
                progress = getValuePercentage(Consts.BRIGHTNESS[0], Consts.BRIGHTNESS[1], brightness);
                imageViews[3].setSelected(true);
                break;
            case 4:
                final int contrast =
                        photoEditorView.getSelectedContrast(Consts.CONTRAST[2]);
                progress = getValuePercentage(Consts.CONTRAST[0], Consts.CONTRAST[1], contrast);
                imageViews[4].setSelected(true);
                break;
        }
        mSeekBar.setProgress(progress);
    }

    /**
     * Reverses the seek bar mapping and truncates toward zero. Example: min -100, max 100, value
     * 30 gives (130 / 200) × 100 = 65. Values outside the range give results below 0 or above 100.
     */
    private static int getValuePercentage(int min, int max, int value) {
        return (int) ((((float) (value - min)) / (max - min)) * 100f);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_MirrorHorizontal(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.onClick_MirrorHorizontal();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_MirrorVertical(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.onClick_MirrorVertical();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Remove(View view) {
        if (isRelVisible())
            hideGuide();
        int elementId = -1;
        if (photoEditorView != null) {
            elementId = photoEditorView.onClick_Remove();
        }
        if (elementId != -1) {
            final int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                OneElement oneElement = mAdapter.getItem(i);
                if (oneElement.elementId == elementId) {
                    mAdapter.remove(oneElement);
                    mListView.getLayoutParams().width = Tools.getAdapterViewWidth(this, mAdapter);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        if (photoEditorView.getStickersCount() == 0) {
            if (imLayers.getVisibility() == View.VISIBLE) {
                imLayers.startAnimation(layerOutAnim);
            }
        }
    }

    /**
     * Nudges the selected sticker left and requests guide 5 until the cached guideLine5 flag is
     * set. The other translate, rotate and scale methods follow the same pattern with guides 5, 7
     * and 6.
     */
    public final void translateLeft() {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.translateStickerLeft();
        }
        if (!guideLine5) {
            showGuide(5);
        }
    }

    public final void translateRight() {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.translateStickerRight();
        }
        if (!guideLine5) {
            showGuide(5);
        }
    }

    public final void translateUp() {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.translateStickerUp();
        }
        if (!guideLine5) {
            showGuide(5);
        }
    }

    public final void translateDown() {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.translateStickerDown();
        }
        if (!guideLine5) {
            showGuide(5);
        }
    }

    public final void rotateNeg() {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.rotateStickerNeg();
        }
        if (!guideLine7) {
            showGuide(7);
        }
    }

    public final void rotatePos() {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.rotateStickerPos();
        }
        if (!guideLine7) {
            showGuide(7);
        }
    }

    public final void scaleDown() {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.scaleStickerDown();
        }
        if (!guideLine6) {
            showGuide(6);
        }
    }

    public final void scaleUp() {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.scaleStickerUp();
        }
        if (!guideLine6) {
            showGuide(6);
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Effect_Transparent(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            mEffectMode = 0;
            onEffectValueChanged();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Effect_Hue(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            mEffectMode = 1;
            onEffectValueChanged();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Effect_Saturation(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            mEffectMode = 2;
            onEffectValueChanged();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Effect_Brightness(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            mEffectMode = 3;
            onEffectValueChanged();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Effect_Contrast(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            mEffectMode = 4;
            onEffectValueChanged();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_BitmapSetup_RotateLeft(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.rotateImageLeft();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_BitmapSetup_RotateRight(View view) {
        if (isRelVisible())
            hideGuide();
        if (photoEditorView != null) {
            photoEditorView.rotateImageRight();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_BitmapSetup_OK(View view) {
        if (isRelVisible())
            hideGuide();
        Shared.setSetup(mContext, false);
        setUp(false);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClick_Elements(View view) {
        if (isRelVisible())
            hideGuide();
        if (mListView.getVisibility() == View.VISIBLE) {
            mListView.startAnimation(listOutAnim);
        } else {
            mListView.startAnimation(listInAnim);
        }
        photoEditorView.invalidate();
    }

    /**
     * Slides in the elements button if it is hidden, appends a row labelled 1. for the sticker,
     * and resizes the list to fit all its rows.
     */
    private void addSticker(String imagePath, int elementId) {
        if (imLayers.getVisibility() == View.INVISIBLE) {
            imLayers.startAnimation(layerInAnim);
        }
        mAdapter.add(new OneElement(elementId, "1.", imagePath));
        mListView.getLayoutParams().width = Tools.getAdapterViewWidth(this, mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void showGuide(int index) {

    }

    // Shows an ad at most once every two minutes; always reports no guide visible.
    private boolean isRelVisible() {
        // Everything runs only when more than 120000 ms have passed since the time stored by
        // Shared.setLastTimeAdd, an ad is loaded, and showAd reports success. Only then is the
        // next ad requested and the time recorded. Otherwise the stored time is unchanged and the
        // check repeats on the next call.
        if (System.currentTimeMillis() - Shared.getLastTimeAdd(mContext) > 120000L) {
            if (mStartAppAd != null && mStartAppAd.isReady()) {
                if (mStartAppAd.showAd()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mStartAppAd
                                .loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                    } else {
                        mStartAppAd.loadAd();
                    }
                    Shared.setLastTimeAdd(mContext);
                }
            }
        }
        return false;
    }

    /**
     * Marks guide mGuideIndex as done: the cached flag is set for 5, 6 or 7, the view accepts
     * touch events again, and the index is persisted through Shared.setGuideLineAt.
     */
    protected final void hideGuide() {
        if (mGuideIndex == 5) {
            guideLine5 = true;
        } else if (mGuideIndex == 6) {
            guideLine6 = true;
        } else if (mGuideIndex == 7) {
            guideLine7 = true;
        }

        photoEditorView.setAcceptTouchEvents(true);
        Shared.setGuideLineAt(this, mGuideIndex);
    }

    /**
     * Sets width as the text size on a new Paint that uses the class typeface, and returns the
     * stored size truncated to int.
     */
    static int getTextSize(int width) {
        final Paint p = new Paint();
        p.setTextSize(width);
        p.setTypeface(mTypeFace);

        return (int) p.getTextSize();
    }

    @Override
    public void onMovementAt(int index) {
        switch (index) {
            case 0:
                if (guideLine5) {
                    int counter = Shared.getDragCounter(this);
                    if (counter == 3) {
                        if (!guideLine6) {
                            showGuide(6);
                        }
                    } else if (counter == 4) {
                        if (!guideLine7) {
                            showGuide(7);
                        }
                    }

                    // The counter is read again after the guide checks and written with commit,
                    // which returns only once the value is stored.
                    counter = Shared.getDragCounter(this);
                    final SharedPreferences.Editor e =
                            getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE).edit();
                    e.putInt("DRAG_COUNTER", counter + 1);
                    e.commit();
                    break;
                } else {
                    Shared.setGuideLineAt(this, 5);
                    guideLine5 = true;
                }
                break;
            case 1:
                if (!guideLine6) {
                    Shared.setGuideLineAt(this, 6);
                    guideLine6 = true;
                }
                break;
            case 2:
                if (!guideLine7) {
                    Shared.setGuideLineAt(this, 7);
                    guideLine7 = true;
                }
                break;
        }
    }

    @Override
    public boolean onDispatch() {
        return false;
    }

    @Override
    public void onLoadInstanceComplete() {
        if (mAdapter.getCount() > 0) {
            mAdapter.clear();
        }

        final List<TattooEditorView.StickerItem> stickerItems = photoEditorView.getStickersList();
        for (TattooEditorView.StickerItem item : stickerItems) {
            addSticker(item.mPath, item.mElementId);
        }
    }

    @Override
    public void onBitmapPrepareFinished(String path) {
        if (path == null) {
            linGenBitmap.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.error_no_file_path), Toast.LENGTH_SHORT).show();
            return;
        }
        imagePath = path;

        final SharedPreferences sharedPreferences = getSharedPreferences("TATTOO_PHOTOS",
                Context.MODE_PRIVATE);
        final String tempImagePath = sharedPreferences.getString("IMAGE_INVISIBLE_PATH",
                null);
        // The temp file named by IMAGE_INVISIBLE_PATH is deleted. The key is cleared only if the
        // delete succeeded, so a failed delete is tried again on the next success.
        if (tempImagePath != null) {
            if (Tools.deleteTempImagePath(tempImagePath)) {
                final SharedPreferences.Editor editor = getSharedPreferences("TATTOO_PHOTOS",
                        Context.MODE_PRIVATE).edit();
                editor.putString("IMAGE_INVISIBLE_PATH", null);
                editor.commit();
            }
        }
        startReady();
    }

    /**
     * Slides the main bottom panel in. When the slide ends, guide 1 is requested unless Shared
     * already marks it done.
     */
    private class BottomMainInAnimListener implements Animation.AnimationListener {

        final TattooEditorActivity activity;

        BottomMainInAnimListener(TattooEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            activity.linBottomMain.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!Shared.getGuideLineAt(activity, 1)) {
                activity.showGuide(1);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Hides the setup panel only after it has slid out.
     */
    private class BottomSetupOutAnimListener implements Animation.AnimationListener {

        final TattooEditorActivity activity;

        BottomSetupOutAnimListener(TattooEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.linBottomBitmapSetup.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Shows the effect button when its slide-in starts, as started from onElementSelected.
     */
    private class EffectInAnimListener implements Animation.AnimationListener {

        final TattooEditorActivity activity;

        EffectInAnimListener(TattooEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            activity.imEffects.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Hides the effect panel and clears isEffectVisible when the slide ends. Until then,
     * onClick_Effects and onBackPressed still treat the panel as open.
     */
    private class EffectOutAnimListener implements Animation.AnimationListener {

        final TattooEditorActivity activity;

        EffectOutAnimListener(TattooEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.linEffects.setVisibility(View.INVISIBLE);
            activity.isEffectVisible = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Shows the remove button when its slide-in starts.
     */
    private class RemoveInAnimListener implements Animation.AnimationListener {

        final TattooEditorActivity activity;

        RemoveInAnimListener(TattooEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            activity.imRemove.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Hides the remove button only after its slide-out ends.
     */
    private class RemoveOutAnimListener implements Animation.AnimationListener {

        final TattooEditorActivity activity;

        RemoveOutAnimListener(TattooEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            activity.imRemove.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public void onElementSelected(TattooEditorView.StickerItem stickerItem) {
        if (isEffectVisible) {
            if (stickerItem != null) {
                onEffectValueChanged();
            } else {
                onClick_Effects(null);
            }
        }

        if (isTransformVisible && stickerItem == null) {
            onClick_Transformation(null);
        }

        if (mListView.getVisibility() == View.VISIBLE) {
            onClick_Elements(null);
        }

        if (stickerItem == null) {
            if (imEffects.getVisibility() == View.VISIBLE) {
                imEffects.startAnimation(imEffectOutAnim);
                imRemove.startAnimation(removeLOutAnim);
                imTransform.startAnimation(transLOutAnim);
            }
        } else {
            if (imEffects.getVisibility() == View.INVISIBLE) {
                imEffects.startAnimation(imEffectInAnim);
                imRemove.startAnimation(removeInAnim);
                imTransform.startAnimation(transformLInAnim);
            }
        }
    }

    /**
     * Hides the transform button only after its slide-out ends.
     */
    private class TransfromOutAnimListener implements Animation.AnimationListener {

        final TattooEditorActivity activity;

        TransfromOutAnimListener(TattooEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.imTransform.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Shows the transform button when its slide-in starts.
     */
    private class TransformInAnimListener implements Animation.AnimationListener {

        final TattooEditorActivity activity;

        TransformInAnimListener(TattooEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            activity.imTransform.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Carries data from onRetainNonConfigurationInstance to the next onCreate: the source bitmap
     * and the view's baseline, which is restored with setBitmapRotation.
     */
    private class Config {
        public Bitmap bitmap;
        public int rotation;
    }
}

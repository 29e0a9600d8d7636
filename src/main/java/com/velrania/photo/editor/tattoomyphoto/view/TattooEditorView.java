/*
 * Shows a photo scaled to fit the view and lets the user place, drag, pinch-scale and rotate
 * sticker bitmaps over it, then flattens them into a full-resolution result. Touch gestures change
 * either imageMatrix, which pans and zooms the photo, or the selected sticker's own matrix;
 * panning or zooming the photo applies the same change to every sticker, so they stay pinned to
 * the photo. onDraw paints the photo and stickers into an offscreen overBitmap, sized in
 * onMeasure, and copies it to the screen. While isRotated is set, the next frame refits the photo,
 * sets the minimum zoom and restores stickers from SharedPreferences. savePref writes the stickers
 * back with their translation made relative to the photo's origin. mStickerLock and mBitmapLock
 * guard the sticker list and the photo bitmap during some reads and writes.
 */
package com.velrania.photo.editor.tattoomyphoto.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrania.photo.editor.tattoomyphoto.common.Consts;
import com.velrania.photo.editor.tattoomyphoto.common.Shared;
import com.velrania.photo.editor.tattoomyphoto.common.Tools;
import com.velrania.photo.editor.tattoomyphoto.interfaces.OnElementSelectedListener;
import com.velrania.photo.editor.tattoomyphoto.interfaces.OnLoadInstanceDone;
import com.velrania.photo.editor.tattoomyphoto.interfaces.OnMovmentFinished;

import java.util.ArrayList;
import java.util.Iterator;

public class TattooEditorView extends View {
    //region Variables
    private int width;
    private int height;
    /**
     * Draws into overBitmap and is recreated together with it whenever onMeasure sees a new size.
     */
    Canvas mCanvas;
    private Context mContext;
    private Resources mResource;
    /**
     * Offscreen buffer the size of the view; each frame is composed here before being copied to
     * the screen canvas.
     */
    private Bitmap overBitmap;
    private Paint mPaintBlack;
    private Paint mPaintWhite;
    /**
     * Accumulated photo rotation in degrees, changed in steps of 90 by rotateImageLeft and
     * rotateImageRight and stored by savePref.
     */
    private int mImageRotation;
    /**
     * While true, onTouchEvent consumes and ignores every event.
     */
    public boolean isInitializing;
    private int imageWidth;
    private int imageHeight;
    private Bitmap srcBitmap;
    /**
     * Maps photo pixels to view pixels. This class only scales it uniformly and translates it, so
     * entry 0 is the zoom factor and entries 2 and 5 are the photo's left and top in the view.
     */
    private Matrix imageMatrix;
    /**
     * Snapshot of imageMatrix taken when a pinch starts; each pinch move rescales from this
     * snapshot rather than from the previous frame.
     */
    private Matrix savedImageMatrix;
    /**
     * Drawing order of the stickers: later entries are drawn on top and are hit-tested first.
     */
    private ArrayList<StickerItem> mStickerList;
    /**
     * Fit-to-view scale computed on a refit frame; a pinch cannot zoom the photo out below it.
     */
    private float mZoomScaleMin;
    /**
     * View bounds from onMeasure; all edge clamping and the stickers' initial placement use it.
     */
    private Rect mRect;
    private OnLoadInstanceDone mLoadInstanceDelegate;
    private OnMovmentFinished mMovementDelegate;
    private OnElementSelectedListener mOnElementSelectedDelegate;
    private boolean acceptTouchEvents;
    /**
     * Pointer ids of the first and second finger of the current gesture; -1 means no such finger.
     */
    private int pointerId;
    private int prePointerId;
    /**
     * Last known positions of the first and second finger, used as move deltas and pinch anchors.
     */
    private PointF point1;
    private PointF point2;
    /**
     * 1 while one finger drives a drag, 2 while two fingers drive a pinch.
     */
    private int touchMode;
    /**
     * 1 when the gesture moves the photo with all stickers, 2 when it moves only mStickerItem.
     */
    private int targetMode;
    private StickerItem mStickerItem;
    /**
     * Set when a pinch drops back to one finger; drag moves then only track the finger without
     * moving anything until the gesture ends.
     */
    private boolean isTwoFinger;
    /**
     * Drag distance gathered during the first 350 ms of a gesture, undone if a second finger lands
     * within that window so a short slip before a pinch is reverted.
     */
    private float mXValue;
    private float mYValue;
    private long prevTime;
    /**
     * Kind of change made by the gesture for mMovementDelegate: -1 none, 0 drag, 1 pinch scale
     * past 20%, 2 sticker rotation past 20% of the starting angle.
     */
    private int movementIndex;
    private Object mStickerLock;
    private Object mBitmapLock;
    /**
     * Finger distance and finger-line angle in degrees at the moment the pinch was anchored.
     */
    private float oldDist;
    private float oldRot;
    /**
     * Scratch array shared by many methods; getXValues and getYValues overwrite it, so values must
     * be read right after getValues.
     */
    private float[] matrixValues;
    /**
     * Static counter handing out sticker element ids, shared by all instances; restored from
     * preferences so ids keep growing across sessions.
     */
    private static int stickerIndex = 0;
    /**
     * Starts true so the first frame fits the photo; the rotate methods set it again to force a
     * refit.
     */
    boolean isRotated;
    /**
     * Pending scroll distance in view pixels that onDraw consumes over several frames; set by
     * setActive.
     */
    private int diffX;
    private int diffY;
//endregion

    private void initFields() {
        // Gives every field its starting state; the constructor calls this first, before paints
        // and sizes are set up.
        mZoomScaleMin = 1.0f;
        mRect = new Rect();
        imageMatrix = new Matrix();
        savedImageMatrix = new Matrix();
        mStickerList = new ArrayList<StickerItem>();
        mOnElementSelectedDelegate = null;
        mLoadInstanceDelegate = null;
        mStickerLock = new Object();
        mBitmapLock = new Object();
        isInitializing = false;
        mMovementDelegate = null;
        acceptTouchEvents = true;
        pointerId = -1;
        prePointerId = -1;
        point1 = new PointF();
        point2 = new PointF();
        touchMode = 0;
        targetMode = 0;
        mStickerItem = null;
        isTwoFinger = false;
        mXValue = 0;
        mYValue = 0;
        movementIndex = -1;
        matrixValues = new float[9];
        isRotated = true;
        diffX = 0;
        diffY = 0;
    }

    //region Constructors
    public TattooEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();

        mContext = context;
        mResource = context.getResources();

        // Black and white strokes share 10 px dash intervals, but the black phase is shifted by 10
        // so its dashes fall into the white gaps, giving an alternating outline that shows on
        // light and dark stickers.
        mPaintBlack = new Paint();
        mPaintBlack.setARGB(200, 0, 0, 0);
        mPaintBlack.setStyle(Paint.Style.STROKE);
        mPaintBlack.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f}, 10));

        mPaintWhite = new Paint();
        mPaintWhite.setARGB(200, 255, 255, 255);
        mPaintWhite.setStyle(Paint.Style.STROKE);
        mPaintWhite.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f}, 0));
        if (mResource.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = Tools.getWindowWidth(mContext);
            height = Tools.getWindowHeight(mContext);
        } else {
            width = Tools.getWindowHeight(mContext);
            height = Tools.getWindowWidth(mContext);
        }

    }

    public TattooEditorView(Context context, OnElementSelectedListener listener) {
        // Chains to the attribute constructor with no attributes, then sets the selection listener
        // it would otherwise leave null.
        this(context, (AttributeSet) null);


        mOnElementSelectedDelegate = listener;
    }
    //endregion

    // region Listeners
    public void setOnDragListener(OnMovmentFinished listener) {
        // The listener receives movementIndex when a gesture ends in single-finger mode.
        mMovementDelegate = listener;
    }

    public void setOnElementSelectedListener(OnElementSelectedListener listener) {
        mOnElementSelectedDelegate = listener;
    }

    public void setOnLoadInstanceDone(OnLoadInstanceDone iLoadInstanceDone) {
        mLoadInstanceDelegate = iLoadInstanceDone;
    }

    public void setAcceptTouchEvents(boolean bStatus) {
        acceptTouchEvents = bStatus;
    }
    //endregion

    //region Preferences
    public final void savePref(SharedPreferences.Editor editor) {
        // Writes the editor state into the given editor; committing it is left to the caller. The
        // photo translation read here is subtracted from each sticker, so stickers are stored
        // relative to the photo's top-left. Example: photo left at 40, sticker translation 140
        // gives a stored 100.
        imageMatrix.getValues(matrixValues);
        int count;

        editor.putInt("ELEMENT_COUNTER_VALUE", stickerIndex);

        if (mStickerItem == null) {
            editor.putInt("ELEMENT_CURRENT_SELECTED", -1);
        } else {
            editor.putInt("ELEMENT_CURRENT_SELECTED", mStickerItem.mElementId);
        }
        editor.putInt("VIEWPORT_W", mRect.width());
        editor.putInt("VIEWPORT_H", mRect.height());
        editor.putFloat("BITMAP_SCALE", matrixValues[0]);

        // The rotation goes through Shared rather than this editor, so it is stored apart from the
        // sticker keys.
        Shared.setRotation(mContext, mImageRotation);

        count = this.mStickerList.size();

        editor.putInt("ELEMENTS_COUNT", count);
        for (int i = 0; i < count; ++i) {
            this.mStickerList.get(i).savePref(editor, i, -matrixValues[2], -matrixValues[5]);
        }
    }

    private void updatePreference(SharedPreferences sharedPref) {
        // Restores only into an empty list, so a refit after rotating the photo does not duplicate
        // stickers already on screen.
        if (mStickerList.size() == 0) {
            int count = sharedPref.getInt("ELEMENTS_COUNT", 0);
            if (count > 0) {
                boolean isSameViewport = true;
                imageMatrix.getValues(matrixValues);
                int oldViewport_W = sharedPref.getInt("VIEWPORT_W", mRect.width());
                int oldViewport_H = sharedPref.getInt("VIEWPORT_H", mRect.height());
                if (oldViewport_W != mRect.width() || oldViewport_H != mRect.height()) {
                    isSameViewport = false;
                }

                // Ratio of the current photo zoom to the saved one, used only when the viewport
                // size differs. Example: saved 0.5, now 0.75 gives 1.5.
                float scaleX = matrixValues[0] / sharedPref.getFloat("BITMAP_SCALE", 1.0f);
                float transX = matrixValues[2];
                float transY = matrixValues[5];

                // Set last element counter value from preference
                TattooEditorView.stickerIndex = sharedPref.getInt("ELEMENT_COUNTER_VALUE", 0);

                for (int x = 0; x < count; ++x) {
                    StickerItem stickerItem = restoreSticker(this, sharedPref, x);
                    if (stickerItem != null) {
                        // Turns the stored photo-relative position back into view coordinates.
                        // With a new viewport it is also rescaled about the photo's origin: a
                        // stored offset of 100 with ratio 1.5 ends 150 px right of the photo's
                        // left edge.
                        stickerItem.matrix.postTranslate(transX, transY);
                        if (!isSameViewport) {
                            stickerItem.matrix.postScale(scaleX, scaleX, transX, transY);
                        }

                        synchronized (mStickerLock) {
                            mStickerList.add(stickerItem);
                        }
                    }
                }

                int nSelectedElementId = sharedPref.getInt("ELEMENT_CURRENT_SELECTED", -1);

                if (nSelectedElementId == -1) {
                    mStickerItem = null;
                } else {
                    // Yields null when no restored sticker carries the saved id, which leaves
                    // nothing selected.
                    mStickerItem = getStickerByElementId(nSelectedElementId);
                }

                // Marks the restored selection and reports it to the selection listener.
                invalidateStickers();

                if (mLoadInstanceDelegate != null) {
                    mLoadInstanceDelegate.onLoadInstanceComplete();
                }
                invalidate();
            }
        }
    }
    //endregion

    public final int addSticker(String path) {
        // The new sticker takes the next counter id, is centered at half the view size and becomes
        // the selection. It is appended last, so it draws on top and wins hit tests.
        mStickerItem = new StickerItem(this, path, -1);

        // Runs before the add, so it clears the flags of the old stickers, marks the new one and
        // notifies the listener.
        invalidateStickers();

        mStickerList.add(mStickerItem);

        invalidate();

        return mStickerItem.mElementId;
    }

    // region Bitmap Methods
    public final Bitmap getImageSrcBitmap() {
        return srcBitmap;
    }

    public void setBitmapRotation(int nRotation) {
        mImageRotation = nRotation;
    }

    public void setBitmap(Bitmap bitmap) {

        // Only caches the size; the fit to the view happens in onDraw while isRotated is set,
        // which it is on the first frame.
        this.srcBitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        invalidate();
    }

    private void rotateImage(int angle) {
        // Replaces srcBitmap with a rotated copy under mBitmapLock, so onDraw never draws a
        // half-swapped bitmap. The copy takes the size of the rotated bounds, so a 90 degree turn
        // swaps width and height.
        synchronized (mBitmapLock) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, imageWidth / 2, imageHeight / 2);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            imageWidth = srcBitmap.getWidth();
            imageHeight = srcBitmap.getHeight();
        }
    }

    public final Bitmap getResultBitmap() {

        // Output has the photo's own pixel size. Sticker matrices are in view coordinates, so each
        // is shifted by minus the photo translation and then scaled by the inverse zoom. Example:
        // zoom 0.5, photo left at 40, sticker at view x 140 gives 100, then 200 photo pixels.
        Bitmap bm = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(srcBitmap, 0, 0, null);

        imageMatrix.getValues(matrixValues);
        float scale = 1 / matrixValues[0];
        float transX = -matrixValues[2];
        float transY = -matrixValues[5];

        Iterator<StickerItem> it;
        synchronized (mStickerLock) {

            Matrix matrix = new Matrix();
            it = mStickerList.iterator();

            while (it.hasNext()) {
                StickerItem element = it.next();
                matrix.set(element.matrix);
                matrix.postTranslate(transX, transY);
                matrix.postScale(scale, scale);
                canvas.drawBitmap(element.stickerBitmap, matrix, element.paint);
            }

        }
        return bm;
    }

    //endregion
    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode and rebuilds the offscreen buffer only when the
        // size actually changes.
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        if (w != mRect.width() || h != mRect.height()) {
            mRect.set(0, 0, w, h);

            overBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(overBitmap);
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Returns true so the whole gesture is still consumed while input is blocked.
        if (this.isInitializing || !acceptTouchEvents) {
            return true;
        }

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // First finger: reset gesture state, then pick the topmost sticker under it, or
                // the photo when none is hit.
                movementIndex = -1;
                int d = event.getActionIndex();
                point1.set(event.getX(d), event.getY(d));
                pointerId = event.getPointerId(d);
                touchMode = 1;
                mStickerItem = getStickerByPoint(point1);
                if (mStickerItem == null) {
                    targetMode = 1;
                } else {
                    targetMode = 2;
                }
                // Updates selection flags and tells the listener, with null when the photo was
                // hit.
                invalidateStickers();
                prevTime = System.currentTimeMillis();
                mXValue = 0;
                mYValue = 0;
                invalidate();

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // Only a second finger while in drag mode starts a pinch.
                if (touchMode == 1 && prePointerId == -1) {
                    d = event.getActionIndex();

                    point2.set(event.getX(d), event.getY(d));
                    oldDist = spacing(point1, point2);
                    oldRot = rotate(point1, point2);
                    prePointerId = event.getPointerId(d);

                    // A second finger within 350 ms of the first undoes the accumulated drag; for
                    // the photo the undo is clamped to the edges like any pan. prevTime is then
                    // pushed back 350 ms so later moves stop accumulating and no second undo
                    // happens.
                    if ((System.currentTimeMillis() - prevTime) <= 350) {
                        if (mXValue != 0 || mYValue != 0) {

                            if (targetMode == 1) {
                                mXValue = getXValues(mXValue);
                                mYValue = getYValues(mYValue);

                                imageMatrix.postTranslate(-mXValue, -mYValue);
                                translateStickers(-mXValue, -mYValue);

                            } else {

                                mStickerItem.matrix.postTranslate(-mXValue, -mYValue);
                            }
                            mXValue = 0;
                            mYValue = 0;
                        }
                        prevTime = System.currentTimeMillis() - 350;
                    }


                    // If the first finger hit the photo, a sticker under the second finger still
                    // becomes the pinch target.
                    if (targetMode == 1) {

                        mStickerItem = getStickerByPoint(point2);
                        if (mStickerItem != null) {
                            targetMode = 2;
                            invalidateStickers();
                        }
                    }

                    // Snapshot the matrices the pinch will rescale; a photo pinch also scales
                    // every sticker, so every sticker is snapshotted.
                    if (targetMode == 1) {
                        savedImageMatrix.set(imageMatrix);
                        Iterator<StickerItem> it = mStickerList.iterator();
                        while (it.hasNext()) {
                            StickerItem element = it.next();
                            element.savedMatrix.set(element.matrix);
                        }

                    } else {
                        mStickerItem.savedMatrix.set(mStickerItem.matrix);
                    }

                    touchMode = 2;
                    return true;
                }
                // Any further pointer goes through the release handling below

            case MotionEvent.ACTION_POINTER_UP:

                // Also reached by fall-through from a pointer-down that did not start a pinch.
                int index = event.getActionIndex();
                int id = event.getPointerId(index);
                int nPointerCount = event.getPointerCount();
                // One finger remains: continue as a single finger drag

                if (nPointerCount == 2) {
                    // With two pointers in the event, one is lifting, so the other becomes the
                    // drag finger; isTwoFinger keeps it from moving anything until all fingers are
                    // up.
                    int remainingIndex = index == 0 ? 1 : 0;
                    point1.set(event.getX(remainingIndex), event.getY(remainingIndex));
                    pointerId = event.getPointerId(remainingIndex);
                    prePointerId = -1;
                    touchMode = 1;
                    isTwoFinger = true;

                    //if first finger pointer id
                } else {

                    // The primary finger lifted: promote another pointer that is neither the
                    // lifting one nor the secondary. newIndex stays 0 when none qualifies. The
                    // distance and the matrix snapshots are re-anchored so the pinch continues
                    // without a jump.
                    if (id == pointerId) {
                        pointerId = -1;
                        int newIndex = 0;

                        for (int i = 0; i < nPointerCount; i++) {
                            int pId = event.getPointerId(i);
                            if (pId == id || pId == prePointerId) {
                                continue;
                            }
                            newIndex = i;
                            point1.set(event.getX(i), event.getY(i));
                            pointerId = event.getPointerId(i);
                            oldDist = spacing(point1, point2);
                            if (targetMode == 2) {
                                mStickerItem.savedMatrix.set(mStickerItem.matrix);
                            } else {
                                savedImageMatrix.set(imageMatrix);
                            }
                            break;
                        }

                        point1.set(event.getX(newIndex), event.getY(newIndex));
                        pointerId = event.getPointerId(newIndex);
                        oldDist = spacing(point1, point2);
                        if (targetMode == 2) {
                            mStickerItem.savedMatrix.set(mStickerItem.matrix);
                        } else {
                            savedImageMatrix.set(imageMatrix);
                        }


                        //if second finger pointer id
                    } else if (id == prePointerId) {

                        // Same re-anchoring when the secondary finger lifts, choosing a pointer
                        // other than the lifting one and the primary.
                        prePointerId = -1;
                        int newIndex = 0;
                        for (int i = 0; i < nPointerCount; i++) {
                            int pId = event.getPointerId(i);
                            if (pId == id || pId == pointerId) {
                                continue;
                            }

                            newIndex = i;
                            point2.set(event.getX(i), event.getY(i));
                            prePointerId = event.getPointerId(i);
                            oldDist = spacing(point1, point2);
                            if (targetMode == 2) {
                                mStickerItem.savedMatrix.set(mStickerItem.matrix);
                            } else {
                                savedImageMatrix.set(imageMatrix);
                            }
                            break;
                        }

                        point2.set(event.getX(newIndex), event.getY(newIndex));
                        prePointerId = event.getPointerId(newIndex);
                        oldDist = spacing(point1, point2);
                        if (targetMode == 2) {
                            mStickerItem.savedMatrix.set(mStickerItem.matrix);
                        } else {
                            savedImageMatrix.set(imageMatrix);
                        }

                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // After a pinch, the preceding pointer-up has already set touchMode back to 1, so
                // pinches are reported here too.
                pointerId = -1;
                prePointerId = -1;
                isTwoFinger = false;
                if (mMovementDelegate != null && touchMode == 1) {
                    mMovementDelegate.onMovementAt(movementIndex);
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Position of the primary finger, used as the drag point or the first pinch point.
                int nPointerIndex = event.findPointerIndex(pointerId);
                float val1 = event.getX(nPointerIndex);
                float val2 = event.getY(nPointerIndex);
                float val3;
                float val4;

                if (touchMode == 1) {
                    movementIndex = 0;
                    if (!isTwoFinger) {
                        val3 = val1 - point1.x;
                        val4 = val2 - point1.y;

                        // Movement inside the first 350 ms is remembered so a following second
                        // finger can undo it.
                        if ((System.currentTimeMillis() - prevTime) < 350) {
                            mXValue += val3;
                            mYValue += val4;
                        }

                        // Photo drag: the step is clamped so the photo cannot leave the view, and
                        // stickers move by the same clamped step. A sticker drag is not clamped.
                        if (targetMode == 1) {
                            val3 = getXValues(val3);
                            val4 = getYValues(val4);

                            imageMatrix.postTranslate(val3, val4);
                            translateStickers(val3, val4);
                        } else {
                            mStickerItem.matrix.postTranslate(val3, val4);
                        }
                    }
                    // Updated even while isTwoFinger blocks movement, so the next move is measured
                    // from here.
                    point1.set(val1, val2);
                } else if (touchMode == 2) {
                    nPointerIndex = event.findPointerIndex(prePointerId);
                    float nx2 = event.getX(nPointerIndex);
                    float ny2 = event.getY(nPointerIndex);
                    float cx = (nx2 + val1) / 2;
                    float cy = (ny2 + val2) / 2;
                    point1.set(val1, val2);
                    point2.set(nx2, ny2);
                    // Pinch ratio of the current finger distance to the anchored one; outside 0.8
                    // to 1.2 the gesture counts as a scale change.
                    val1 = spacing(point1, point2) / oldDist;
                    if (val1 > 1.2 || val1 < 0.8) {
                        movementIndex = 1;
                    }

                    if (targetMode == 1) {
                        imageMatrix.set(savedImageMatrix);

                        imageMatrix.getValues(matrixValues);

                        // Keeps the zoom between the fit scale and 4. Example: snapshot 0.5,
                        // minimum 0.5, ratio 0.8 gives 0.4, so the ratio becomes 1 and nothing
                        // shrinks.
                        float scale = matrixValues[0] * val1;
                        if (scale < mZoomScaleMin) {
                            val1 = mZoomScaleMin / matrixValues[0];
                        } else if (scale > 4.0f) {
                            val1 = 4.0f / matrixValues[0];
                        }

                        imageMatrix.postScale(val1, val1, cx, cy);
                        Iterator<StickerItem> it = mStickerList.iterator();

                        while (it.hasNext()) {
                            StickerItem element = it.next();
                            element.matrix.set(element.savedMatrix);
                            // Stickers scale about the same finger midpoint from their own
                            // snapshots, so they keep their place on the photo.
                            element.matrix.postScale(val1, val1, cx, cy);
                        }

                        // Re-clamps the photo after scaling and shifts the stickers by the same
                        // amount.
                        resetTrans();
                    } else {
                        mStickerItem.matrix.set(mStickerItem.savedMatrix);
                        mStickerItem.matrix.postScale(val1, val1, cx, cy);
                        // Rotation change of the finger line since the pinch was anchored, applied
                        // about the finger midpoint after the scale.
                        val1 = rotate(point1, point2) - oldRot;
                        mStickerItem.matrix.postRotate(val1, cx, cy);
                        // Rotation as a fraction of the starting angle. Example: anchored at 45
                        // degrees and now 60 gives 15/45, about 0.33, which marks a rotation.
                        val4 = val1 / oldRot;
                        if (val4 > 0.2 || val4 < -0.2) {
                            movementIndex = 2;
                        }
                    }

                }
                invalidate();
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean bNeedInvalidate = false;

        // Nothing is drawn until a photo is set and onMeasure has created the offscreen canvas.
        if (srcBitmap != null && mCanvas != null) {
            // Scroll towards the pending offset, halving the remaining distance each frame
            if (diffX != 0 || diffY != 0) {
                bNeedInvalidate = true;
                // Step sequence for a pending 10 px: 5, 2, 1, 1, 1. A step the edge clamp reduces
                // to zero cancels the rest of the pending scroll on that axis, so the animation
                // stops at the photo's edge.
                int incX = Math.max(Math.abs(diffX) / 2, 1);
                if (diffX > 0) {
                    diffX -= incX;
                } else if (diffX < 0) {
                    diffX += incX;
                    incX = -incX;
                } else {
                    incX = 0;
                }
                int incY = Math.max(Math.abs(diffY) / 2, 1);
                if (diffY > 0) {
                    diffY -= incY;
                } else if (diffY < 0) {
                    diffY += incY;
                    incY = -incY;
                } else {
                    incY = 0;
                }
                incX = (int) getXValues(incX);
                incY = (int) getYValues(incY);
                diffX = incX == 0 ? 0 : diffX;
                diffY = incY == 0 ? 0 : diffY;
                imageMatrix.postTranslate(incX, incY);
                translateStickers(incX, incY);
            }

            // Clears the previous frame; this also shows around a photo smaller than the view.
            mCanvas.drawColor(Color.WHITE);

            if (this.isRotated) {
                isRotated = false;
                int nRotation;
                // The stored rotation is applied only when this view has not rotated the photo
                // yet, so an explicit rotation is not applied twice.
                nRotation = mContext.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE).getInt("BITMAP_ROTATION", 0);
                if (nRotation != 0 && mImageRotation == 0) {
                    mImageRotation = nRotation;
                    this.rotateImage(mImageRotation);

                }
                // Fit scale is the smaller of the two ratios. Example: view 1080x1920 and photo
                // 2000x3000 give 0.54 and 0.64, so 0.54, which also becomes the minimum zoom.
                float scaleX = (float) mRect.width() / imageWidth;
                float scaleY = (float) mRect.height() / imageHeight;
                if (scaleX >= scaleY) {
                    scaleX = scaleY;
                }
                mZoomScaleMin = scaleX;
                // setScale clears the translation; resetTrans then centers the photo and shifts
                // the stickers by the same amount.
                imageMatrix.setScale(scaleX, scaleX);

                resetTrans();

                SharedPreferences sp = mContext.getSharedPreferences("TATTOO_PHOTOS", Context.MODE_PRIVATE);
                updatePreference(sp);

            }

            // Same lock as rotateImage, so the bitmap is not swapped while drawn.
            synchronized (mBitmapLock) {
                mCanvas.drawBitmap(this.srcBitmap, imageMatrix, null);
            }

            synchronized (mStickerLock) {
                Iterator<StickerItem> it = mStickerList.iterator();
                while (it.hasNext()) {
                    StickerItem element = it.next();
                    element.drawSticker(mCanvas);
                }
            }

            //draw bitmap on view
            canvas.drawBitmap(overBitmap, 0, 0, null);
        }

        // Keeps frames coming until the pending scroll is consumed.
        if (bNeedInvalidate) {
            invalidate();
        }
    }

    private void invalidateStickers() {
        // Leaves at most one sticker selected; the listener is told even when the selection is
        // null.
        Iterator<StickerItem> it = this.mStickerList.iterator();
        while (it.hasNext()) {
            it.next().selected = false;
        }

        if (this.mStickerItem != null) {
            this.mStickerItem.selected = true;
        }

        if (mOnElementSelectedDelegate != null) {
            mOnElementSelectedDelegate.onElementSelected(this.mStickerItem);
        }
    }

    /**
     * Applied wherever the photo pans so stickers stay pinned to it.
     */
    private void translateStickers(float dx, float dy) {
        Iterator<StickerItem> it = mStickerList.iterator();
        while (it.hasNext()) {
            it.next().matrix.postTranslate(dx, dy);
        }
    }

    private StickerItem getStickerByPoint(PointF point) {
        synchronized (mStickerLock) {
            // Searches from the end so the topmost sticker wins. The hit area is the axis-aligned
            // box of the transformed sticker, so corners outside a rotated sticker's shape still
            // count.
            for (int i = this.mStickerList.size() - 1; i >= 0; --i) {
                StickerItem element = this.mStickerList.get(i);
                if (element.isIntersect(point)) {
                    return element;
                }
            }
        }
        return null;
    }

    private void resetTrans() {
        // A zero delta only clamps: it centers an axis that fits the view or pulls a stray edge
        // back to the view border.
        float dx = getXValues(0);
        float dy = getYValues(0);
        imageMatrix.postTranslate(dx, dy);
        translateStickers(dx, dy);

    }

    /**
     * Returns the horizontal shift that is allowed. If the zoomed photo fits, it returns the shift
     * that centers it, whatever the delta. Otherwise it stops the left edge at 0 and the right
     * edge at the view width. Example: view 1000, photo width 1500 at -400, delta +500 gives 400,
     * landing the left edge on 0.
     */
    private float getXValues(float delta) {
        float dx = delta;
        imageMatrix.getValues(matrixValues);
        float transX = matrixValues[2];
        float scaleX = matrixValues[0];
        float width = scaleX * imageWidth;
        float transXNew = transX + delta;
        if (width <= mRect.width()) {
            if (transX != (mRect.width() - width) / 2) {
                dx = (mRect.width() - width) / 2 - transX;
            } else {
                dx = 0;
            }
        } else {
            if (transXNew > 0) {
                dx = -transX;
            } else {
                if ((transXNew + width) < mRect.width()) {
                    dx = mRect.width() - (transX + width);
                }
            }
        }
        return dx;
    }

    private float getYValues(float delta) {
        // Vertical counterpart of getXValues, using the Y scale and translation and the view
        // height.
        float dy = delta;
        imageMatrix.getValues(matrixValues);
        float transY = matrixValues[5];
        float scaleY = matrixValues[4];
        float height = scaleY * imageHeight;
        float transYNew = transY + delta;
        if (height <= mRect.height()) {
            if (transY != (mRect.height() - height) / 2) {
                dy = (mRect.height() - height) / 2 - transY;
            } else {
                dy = 0;
            }
        } else {
            if (transYNew > 0) {
                dy = -transY;
            } else {
                if ((transYNew + height) < mRect.height()) {
                    dy = mRect.height() - (transY + height);
                }
            }
        }
        return dy;
    }

    private static float spacing(PointF first, PointF second) {
        // Euclidean distance between the two points in pixels.
        float x = second.x - first.x;
        float y = second.y - first.y;
        return (float) Math.sqrt(x * x + y * y);

    }

    private static float rotate(PointF first, PointF second) {
        // Angle of the line from first to second in degrees, in the range -180 to 180 given by
        // atan2.
        double delta_x = (second.x - first.x);
        double delta_y = (second.y - first.y);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    //region Selected Sticker
    public final void setOpacity(int opacity) {
        // This and the other sticker setters and actions below do nothing when no sticker is
        // selected, and otherwise redraw.
        if (mStickerItem != null) {
            mStickerItem.setOpacity(opacity);
            invalidate();
        }
    }

    public final void setHue(int hue) {
        if (mStickerItem != null) {
            mStickerItem.setHue(hue);
            invalidate();
        }
    }

    public final void setSaturation(int saturation) {
        if (mStickerItem != null) {
            mStickerItem.setSaturation(saturation);
            invalidate();
        }
    }

    public final void setBrightness(int brightness) {
        if (mStickerItem != null) {
            mStickerItem.setBrightness(brightness);
            invalidate();
        }
    }

    public final void setContrast(int contrast) {
        if (mStickerItem != null) {
            mStickerItem.setContrast(contrast);
            invalidate();
        }
    }

    public final int getSelectedOpacity(int defValue) {
        // These getters return the selected sticker's value, or the caller's default when nothing
        // is selected.
        return mStickerItem != null ? mStickerItem.getOpacity() : defValue;
    }

    public final int getSelectedHue(int defValue) {
        return mStickerItem != null ? mStickerItem.getHue() : defValue;
    }

    public final int getSelectedSaturation(int defValue) {
        return mStickerItem != null ? mStickerItem.getSaturation() : defValue;
    }

    public final int getSelectedBrightness(int defValue) {
        return mStickerItem != null ? mStickerItem.getBrightness() : defValue;
    }

    public final int getSelectedContrast(int defValue) {
        return mStickerItem != null ? mStickerItem.getContrast() : defValue;
    }

    public void onClick_MirrorHorizontal() {
        if (mStickerItem != null) {
            // The mirror happens in the sticker's own coordinates, so it flips in place even when
            // rotated.
            mStickerItem.flipHorizontal();
            invalidate();
        }
    }

    public void onClick_MirrorVertical() {
        if (mStickerItem != null) {
            mStickerItem.flipVertical();
            invalidate();
        }
    }

    public final void rotateStickerNeg() {
        if (mStickerItem != null) {
            mStickerItem.rotateNeg();
            invalidate();
        }
    }

    public final void rotateStickerPos() {
        if (mStickerItem != null) {
            mStickerItem.rotatePos();
            invalidate();
        }
    }

    public final void scaleStickerDown() {
        if (mStickerItem != null) {
            mStickerItem.scaleDown();
            invalidate();
        }
    }

    public final void scaleStickerUp() {
        if (mStickerItem != null) {
            mStickerItem.scaleUp();
            invalidate();
        }
    }

    public final void translateStickerLeft() {
        if (mStickerItem != null) {
            mStickerItem.translateLeft();
            invalidate();
        }
    }

    public final void translateStickerRight() {
        if (mStickerItem != null) {
            mStickerItem.translateRight();
            invalidate();
        }
    }

    public final void translateStickerUp() {
        if (mStickerItem != null) {
            mStickerItem.translateUp();
            invalidate();
        }
    }

    public final void translateStickerDown() {
        if (mStickerItem != null) {
            mStickerItem.translateDown();
            invalidate();
        }
    }

    public int onClick_Remove() {
        // Returns the removed sticker's id, or -1 when nothing was selected; the listener is then
        // told the selection is null.
        int elementId;
        if (mStickerItem == null) {
            elementId = -1;
        } else {
            elementId = mStickerItem.mElementId;
            synchronized (mStickerLock) {
                mStickerList.remove(mStickerItem);
                mStickerItem = null;
                if (mOnElementSelectedDelegate != null) {
                    mOnElementSelectedDelegate.onElementSelected(null);
                }
            }
            invalidate();
        }
        return elementId;
    }
    //endregion

    public final void rotateImageLeft() {
        // The bitmap is rotated at once; isRotated makes the next frame refit the zoom and center
        // the photo.
        mImageRotation -= 90;
        rotateImage(-90);
        isRotated = true;
        invalidate();
    }

    public final void rotateImageRight() {
        mImageRotation += 90;
        rotateImage(90);
        isRotated = true;
        invalidate();
    }

    private static StickerItem restoreSticker(TattooEditorView editorView, SharedPreferences sharedPref, int index) {
        // A missing path means no sticker at this index, and the caller skips it.
        String path = sharedPref.getString("array_" + index + "_RESID", null);
        if (path == null) {
            return null;
        }

        // Falls back to the current counter value when the id key is missing.
        int elementId = sharedPref.getInt("array_" + index + "_ELEMENTID", stickerIndex);
        StickerItem stickerItem = new StickerItem(editorView, path, elementId);
        // Adjustments default to the middle entry of each Consts table, the same neutral values
        // the constructor uses.
        stickerItem.mOpacity = sharedPref.getFloat("array_" + index + "_TRANSPARENT", Consts.OPACITY[2]);
        stickerItem.mHue = sharedPref.getInt("array_" + index + "_HUE", Consts.HUE[2]);
        stickerItem.mBrightness = sharedPref.getInt("array_" + index + "_BRIGHTNESS", Consts.BRIGHTNESS[2]);
        stickerItem.mContrast = sharedPref.getInt("array_" + index + "_CONTRAST", Consts.CONTRAST[2]);
        stickerItem.mSaturation = sharedPref.getInt("array_" + index + "_SATURATION", Consts.SATURATION[2]);
        // Rebuilds the color filter from the restored adjustments.
        stickerItem.updateValues();

        // If any matrix value is missing the default placement is kept
        float[] values = new float[9];
        boolean isMissingValue = false;
        for (int j = 0; j < 9; ++j) {
            // Float.MIN_VALUE serves as the missing marker, so a stored entry equal to it also
            // counts as missing. The matrix holds the photo-relative placement written by
            // savePref; the caller turns it back into view coordinates.
            values[j] = sharedPref.getFloat("array_" + index + "_MATRIX_" + j, Float.MIN_VALUE);
            if (values[j] == Float.MIN_VALUE) {
                isMissingValue = true;
                break;
            }
        }
        if (!isMissingValue) {
            stickerItem.matrix.setValues(values);
        }
        return stickerItem;
    }

    public final ArrayList<StickerItem> getStickersList() {
        // Returns the live list the view draws from.
        return mStickerList;
    }

    public final int getStickersCount() {
        return mStickerList.size();
    }

    public final StickerItem getCurrentStickerItem() {
        return mStickerItem;
    }

    public final void setActive(int elementId) {
        // Selects the sticker with the given id and notifies the listener. If its on-screen box is
        // not fully inside the view, diffX and diffY are set so onDraw scrolls the photo and all
        // stickers toward centering it. Example: view 1000 wide, box left 1200 and width 200 give
        // diffX -800.
        Iterator<StickerItem> it = mStickerList.iterator();
        while (it.hasNext()) {
            StickerItem element = it.next();
            if (element.mElementId == elementId) {
                mStickerItem = element;
                invalidateStickers();
                if (mStickerItem != null) {
                    Rect rect = new Rect(mStickerItem.getMLeft(), mStickerItem.getMTop(),
                            mStickerItem.getMLeft() + mStickerItem.getMWidth(),
                            mStickerItem.getMTop() + mStickerItem.getMHeight());
                    // Scroll so that a sticker outside the view ends up centered
                    if (!mRect.contains(rect)) {
                        int centerLeft = (mRect.width() - rect.width()) / 2;
                        int centerTop = (mRect.height() - rect.height()) / 2;
                        diffX = centerLeft - rect.left;
                        diffY = centerTop - rect.top;
                    }
                }
                invalidate();
            }
        }
    }

    private StickerItem getStickerByElementId(int elementId) {
        // First sticker with that id, or null.
        Iterator<StickerItem> it = mStickerList.iterator();
        while (it.hasNext()) {
            StickerItem element = it.next();
            if (element.mElementId == elementId) {
                return element;
            }
        }
        return null;
    }

    /**
     * One overlay bitmap. matrix maps bitmap pixels to view pixels, savedMatrix is the pinch
     * snapshot, bounds is the bitmap rectangle, and paint carries a color filter built from the
     * five adjustment values.
     */
    public static class StickerItem {
        final TattooEditorView view;
        protected Bitmap stickerBitmap;
        protected Matrix matrix;
        protected Matrix savedMatrix;
        protected boolean selected;
        /**
         * Scratch rectangle reused by hit testing, the size getters and drawing.
         */
        protected RectF mappedBounds;
        protected RectF bounds;
        protected int myWidth;
        protected int myHeight;
        protected Paint paint;
        public int mElementId;
        public String mPath;
        protected int mHue;
        protected int mSaturation;
        protected int mBrightness;
        protected int mContrast;
        /**
         * Stored as a float but set from int values and read back truncated to int.
         */
        private float mOpacity;
        protected ColorMatrix colorMatrix;


        protected StickerItem(TattooEditorView photoEditorView, String path, int elementId) {
            view = photoEditorView;
            stickerBitmap = null;
            savedMatrix = new Matrix();
            selected = false;
            mappedBounds = new RectF();
            bounds = new RectF();
            paint = new Paint();
            colorMatrix = new ColorMatrix();
            mHue = Consts.HUE[2];
            mSaturation = Consts.SATURATION[2];
            mBrightness = Consts.BRIGHTNESS[2];
            mContrast = Consts.CONTRAST[2];
            mOpacity = Consts.OPACITY[2];


            // -1 asks for a fresh id from the shared counter, which then advances; any other value
            // is kept, as when restoring.
            if (elementId == -1) {
                mElementId = TattooEditorView.stickerIndex++;
            } else {
                mElementId = elementId;
            }
            mPath = path;
            matrix = new Matrix();


            stickerBitmap = Tools.loadAssetBitmap(photoEditorView.mContext, mPath);

            myWidth = stickerBitmap.getWidth();
            myHeight = stickerBitmap.getHeight();

            float scale;
            // The longer side is scaled to half the matching view dimension, then the sticker is
            // centered. Example: 400x200 bitmap in a 1000x1600 view gives scale 1.25, width 500
            // and left 250. mRect must already be measured, or the scale is zero.
            if (myWidth > myHeight) {
                scale = photoEditorView.mRect.width() / 2.0f / myWidth;
            } else {
                scale = photoEditorView.mRect.height() / 2.0f / myHeight;
            }

            matrix.postScale(scale, scale);
            matrix.postTranslate((photoEditorView.mRect.width() - (int) (myWidth * scale)) / 2, (photoEditorView.mRect.height() - (int) (myHeight * scale)) / 2);

            bounds.set(0, 0, myWidth, myHeight);

            this.updateValues();
        }

        protected final void savePref(SharedPreferences.Editor editor, int index, float offsetX, float offsetY) {

            // Keys are built from the list position, so a load has to use the same order and
            // ELEMENTS_COUNT.
            editor.putString("array_" + index + "_RESID", mPath);
            editor.putInt("array_" + index + "_ELEMENTID", mElementId);
            editor.putFloat("array_" + index + "_TRANSPARENT", mOpacity);
            editor.putInt("array_" + index + "_HUE", mHue);
            editor.putInt("array_" + index + "_BRIGHTNESS", mBrightness);
            editor.putInt("array_" + index + "_CONTRAST", mContrast);
            editor.putInt("array_" + index + "_SATURATION", mSaturation);

            float[] values = new float[9];
            matrix.getValues(values);

            for (int j = 0; j < 9; ++j) {
                float value = values[j];
                // Only the translation entries get the offsets, making the stored position
                // relative to the photo's origin.
                if (j == 2) {
                    value += offsetX;
                } else if (j == 5) {
                    value += offsetY;
                }
                editor.putFloat("array_" + index + "_MATRIX_" + j, value);
            }
        }

        protected final boolean isIntersect(PointF point) {
            // Maps the bitmap rectangle through the matrix to an axis-aligned box in view
            // coordinates.
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return mappedBounds.contains(point.x, point.y);
        }

        private void updateValues() {

            // Starts from identity and applies only adjustments that differ from their neutral
            // Consts value; a new filter object is set on each call.
            colorMatrix.reset();

            if (mHue != Consts.HUE[2]) {
                Tools.updateHue(colorMatrix, mHue);
            }
            if (mSaturation != Consts.SATURATION[2]) {
                Tools.updateSaturation(colorMatrix, mSaturation);
            }
            if (mBrightness != Consts.BRIGHTNESS[2]) {
                Tools.updateBrightness(colorMatrix, mBrightness);
            }
            if (mContrast != Consts.CONTRAST[2]) {
                Tools.updateContrast(colorMatrix, mContrast);
            }
            if (mOpacity != Consts.OPACITY[2]) {
                Tools.updateOpacity(colorMatrix, mOpacity);
            }

            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        }

        public final int getHue() {
            return mHue;
        }

        protected final void setHue(int hue) {
            // Rebuilds the filter only when the value changes; the other setters below do the
            // same, except setOpacity, which always rebuilds.
            if (hue != mHue) {
                mHue = hue;
                updateValues();
            }
        }

        public final int getSaturation() {
            return mSaturation;
        }

        protected final void setSaturation(int saturation) {
            if (saturation != mSaturation) {
                mSaturation = saturation;
                updateValues();
            }
        }

        public final int getBrightness() {
            return mBrightness;
        }

        protected final void setBrightness(int brightness) {
            if (brightness != mBrightness) {
                mBrightness = brightness;
                updateValues();
            }
        }

        public final int getContrast() {
            return mContrast;
        }

        protected final void setContrast(int contrast) {
            if (contrast != mContrast) {
                mContrast = contrast;
                updateValues();
            }
        }

        public final int getOpacity() {
            return (int) mOpacity;
        }

        protected final void setOpacity(int opacity) {

            mOpacity = opacity;
            updateValues();
        }

        protected final int getMWidth() {
            // These four getters give the on-screen box of the transformed sticker, truncated to
            // whole pixels; each call remaps the bounds.
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return (int) mappedBounds.width();
        }

        protected final int getMHeight() {
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return (int) mappedBounds.height();
        }

        protected final int getMLeft() {
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return (int) mappedBounds.left;
        }

        protected final int getMTop() {
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return (int) mappedBounds.top;
        }

        protected final void rotateNeg() {
            // One degree about the center of the sticker's on-screen box.
            matrix.postRotate(-1, getMLeft() + (getMWidth() / 2), getMTop() + (getMHeight() / 2));
        }

        protected final void rotatePos() {
            matrix.postRotate(1, getMLeft() + (getMWidth() / 2), getMTop() + (getMHeight() / 2));
        }

        protected final void flipVertical() {
            // preScale works in bitmap coordinates about the bitmap's center, so the mirror
            // follows the sticker's own axis.
            matrix.preScale(1, -1, myWidth / 2, myHeight / 2);
        }

        protected final void flipHorizontal() {
            matrix.preScale(-1, 1, myWidth / 2, myHeight / 2);
        }

        protected final void scaleDown() {
            // Half a percent per call about the box center; scaleUp does the same the other way.
            matrix.postScale(.995f, .995f, getMLeft() + (getMWidth() / 2), getMTop() + (getMHeight() / 2));
        }

        protected final void scaleUp() {
            matrix.postScale(1.005f, 1.005f, getMLeft() + (getMWidth() / 2), getMTop() + (getMHeight() / 2));
        }

        protected final void translateLeft() {
            // Moves one view pixel per call; the other three work the same way.
            matrix.postTranslate(-1, 0);
        }

        protected final void translateRight() {
            matrix.postTranslate(1, 0);
        }

        protected final void translateUp() {
            matrix.postTranslate(0, -1);
        }

        protected final void translateDown() {
            matrix.postTranslate(0, 1);
        }

        protected final void drawSticker(Canvas canvas) {
            if (stickerBitmap != null) {
                canvas.drawBitmap(stickerBitmap, matrix, paint);
                // The selected sticker gets two interleaved dashed outlines around its
                // axis-aligned box.
                if (selected) {
                    mappedBounds.set(bounds);
                    matrix.mapRect(mappedBounds);
                    canvas.drawRect(mappedBounds, view.mPaintWhite);
                    canvas.drawRect(mappedBounds, view.mPaintBlack);
                }
            }

        }



    }

}

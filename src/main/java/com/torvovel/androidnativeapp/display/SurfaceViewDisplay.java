/*
 * A SurfaceView that implements Display by repainting its surface when the surface is created or
 * changed, or when invalidateScreen posts a repaint to the view's thread. Each repaint locks the
 * canvas, clears it to white, calls every listener's onDraw, during which the listeners use the
 * draw methods here that pass on to a CanvasPainter created on first use, and then posts the
 * canvas. While the surface is not ready, draw calls do nothing and measuring returns 0. Touch
 * events store the latest down state and position for polling, and single taps found by a
 * GestureDetector go to the listeners.
 */
package com.torvovel.androidnativeapp.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Display that is drawn using SurfaceView
 */

public class SurfaceViewDisplay extends SurfaceView implements Display {
    private SurfaceHolder mSurfaceHolder;
    private CanvasPainter mCanvasPainter;
    /**
     * Canvas locked for the repaint in progress, set by triggerDraw.
     */
    private Canvas mCanvas;

    /**
     * True only between surfaceCreated and surfaceDestroyed; triggerDraw and every draw method
     * check it.
     */
    private boolean mIsReady;
    private List<Display.EventListener> mListeners;
    private Paint mPaint;

    private GestureDetector mDetector;
    private boolean mLatestMotionEventDown = false;
    /**
     * Holds (-1, -1) until the first touch arrives.
     */
    private PointF mLatestMotionEventCoordinates = new PointF(-1, -1);

    public SurfaceViewDisplay(Context context) {
        super(context);
        init();
    }

    public SurfaceViewDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SurfaceViewDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mListeners = new ArrayList<EventListener>();
        mIsReady = false;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Set before drawing because triggerDraw does nothing while this is false.
                mIsReady = true;

                triggerDraw();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                triggerDraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // After this, repaints and draw calls are skipped until the surface is created
                // again.
                mIsReady = false;
            }
        });

        mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for(EventListener listener: mListeners) {
                    listener.onSingleTap(e);
                }

                // Returning true marks the tap as handled after every listener has been told.
                return true;
            }
        });
    }

    /**
     * Built once: the typefaces are loaded from assets on the first call, and the painter keeps
     * the canvas that was locked at that moment; 0.827 scales each font size, so 20 becomes 16.54.
     */
    private CanvasPainter getPainter() {
        if(mCanvasPainter == null) {

            Typeface defaultTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ascender - Tahoma.otf");
            Typeface boldTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ascender - Tahoma-Bold.otf");
            float fontScaleFactor = 0.827f;

            mCanvasPainter = new CanvasPainter(mCanvas, mPaint, defaultTypeFace, boldTypeFace, fontScaleFactor);
        }

        return mCanvasPainter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        for(EventListener listener: mListeners) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True only for ACTION_DOWN, so a later move or up event sets it back to false.
        mLatestMotionEventDown = event.getAction() == MotionEvent.ACTION_DOWN;
        mLatestMotionEventCoordinates.set(event.getX(), event.getY());

        // Every event goes to the detector so it can find taps; returning true keeps the rest of
        // the gesture coming to this view.
        mDetector.onTouchEvent(event);

        return true;
    }

    @Override
    public void invalidateScreen() {
        // post runs the repaint on the view's thread, so this can be called from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                triggerDraw();
            }
        });
    }

    private void triggerDraw() {
        if(mIsReady) {
            // Listener drawing happens between lockCanvas and unlockCanvasAndPost, the only time a
            // canvas is held.
            mCanvas = mSurfaceHolder.lockCanvas();
            mCanvas.drawColor(Color.WHITE);

            for(EventListener listener: mListeners) {
                listener.onDraw();
            }

            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    @Override
    public int drawText(String text, int fillColor, int backgroundColor, int fontSize, int fontStyle, boolean alignedToBaseline,
                        float topLeftX, float topLeftY, float bottomRightX, float bottomRightY, int drawTextFlags) {

        if(mIsReady) {
            return getPainter().drawText(text, fillColor, backgroundColor, fontSize, fontStyle, alignedToBaseline, topLeftX, topLeftY, bottomRightX, bottomRightY, drawTextFlags);
        }

        return 0;
    }

    @Override
    public int getTextBounds(String text, int fillColor, int fontSize, int fontStyle, Rect textBounds, int drawTextFlags) {
        if(mIsReady) {
            return getPainter().getTextBounds(text, fillColor, fontSize, fontStyle, textBounds, drawTextFlags);
        }

        return 0;
    }

    @Override
    public void drawRectangle(int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                                 int fillColor, boolean fillColorDefault,
                                 float x1, float y1, float x2, float y2) {
        if(mIsReady) {
            getPainter().drawRectangle(borderColor, borderStyle, borderStrokeSpacing, borderColorDefault, fillColor, fillColorDefault, x1, y1, x2, y2);
        }
    }

    @Override
    public void drawRoundedRectangle(int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                                        int fillColor, boolean fillColorDefault,
                                        float x1, float y1, float x2, float y2, float radius) {
        if(mIsReady) {
            getPainter().drawRoundedRectangle(borderColor, borderStyle, borderStrokeSpacing, borderColorDefault, fillColor, fillColorDefault, x1, y1, x2, y2, radius);
        }
    }

    @Override
    public void drawPolygon(int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                            int fillColor, boolean fillColorDefault,
                            float[] pt) {

        if(mIsReady) {
            getPainter().drawPolygon(borderColor, borderStyle, borderStrokeSpacing, borderColorDefault, fillColor, fillColorDefault, pt);
        }
    }

    @Override
    public void drawOval(   int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                            int fillColor, boolean fillColorDefault,
                            float x1, float y1, float x2, float y2) {

        if(mIsReady) {
            getPainter().drawOval(borderColor, borderStyle, borderStrokeSpacing, borderColorDefault, fillColor, fillColorDefault, x1, y1, x2, y2);
        }
    }

    @Override
    public void drawColor(int color) {
        if(mIsReady) {
            getPainter().drawColor(color);
        }
    }

    @Override
    public boolean isLatestMotionEventDown() {
        return mLatestMotionEventDown;
    }

    @Override
    public float getLatestMotionEventCoordinatesX() {
        return mLatestMotionEventCoordinates.x;
    }

    @Override
    public float getLatestMotionEventCoordinatesY() {
        return mLatestMotionEventCoordinates.y;
    }

    @Override
    public void addEventListener(Display.EventListener listener) {
        // No duplicate check: a listener added twice is called twice for each event.
        mListeners.add(listener);
    }
}

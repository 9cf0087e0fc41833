/*
 * Host stand-in for a device's screen surface: a SurfaceView shadow whose holder, as on a device,
 * calls surfaceCreated and then surfaceChanged once the attached view has been laid out, and
 * destroys the surface when the view is detached. lockCanvas gives the same Canvas every time,
 * over a Bitmap of the view's size.
 */
package com.torvovel.androidnativeapp.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
    @RealObject private SurfaceView mView;
    private final Screen mScreen = new Screen();

    public class Screen extends FakeSurfaceHolder {
        private Bitmap mBitmap;
        private Canvas mCanvas;
        private int mFrames;

        @Override
        public Canvas lockCanvas() {
            if (mCanvas == null) {
                mBitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
            }
            return mCanvas;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mFrames++;
        }

        /** The last frame posted. */
        public Bitmap getBitmap() { return mBitmap; }
        public Canvas getCanvas() { return mCanvas; }
        public int getFrames() { return mFrames; }
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return mScreen;
    }

    public Screen getScreen() {
        return mScreen;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        // A device creates the surface after the view's first layout.
        mView.post(new Runnable() {
            @Override
            public void run() {
                for (SurfaceHolder.Callback callback : new ArrayList<>(mScreen.getCallbacks())) {
                    callback.surfaceCreated(mScreen);
                }
                mScreen.emitSurfaceChanged(PixelFormat.RGBA_8888, mView.getWidth(), mView.getHeight());
            }
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        reflector(SurfaceViewReflector.class, mView).onDetachedFromWindow();
        for (SurfaceHolder.Callback callback : new ArrayList<>(mScreen.getCallbacks())) {
            callback.surfaceDestroyed(mScreen);
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}

/*
 * Describes a drawing surface that the rest of the app paints on through listeners: a listener
 * registered with addEventListener is called with onDraw when the screen is redrawn and issues its
 * draw calls from there, and it also hears of size changes and single taps. The state of the
 * latest touch can be polled instead of waited for. Shapes take a border and a fill color, each
 * with its own default flag, and the text methods return an int and take flags that set the
 * alignment.
 */
package com.torvovel.androidnativeapp.display;

import android.graphics.Rect;
import android.view.MotionEvent;

public interface Display {

    void invalidateScreen();

    boolean isLatestMotionEventDown();

    float getLatestMotionEventCoordinatesX();
    float getLatestMotionEventCoordinatesY();

    int drawText(String text, int fillColor, int backgroundColor, int fontSize, int fontStyle, boolean alignedToBaseline, float topLeftX, float topLeftY, float bottomRightX, float bottomRightY, int drawTextFlags);
    /**
     * textRect is an output parameter that the implementation fills with the measured size.
     */
    int getTextBounds(String text, int fillColor, int fontSize, int fontStyle, Rect textRect, int drawTextFlags);

    void drawRectangle(  int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                                int fillColor, boolean fillColorDefault,
                                float x1, float y1, float x2, float y2);

    void drawRoundedRectangle(  int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                                       int fillColor, boolean fillColorDefault,
                                       float x1, float y1, float x2, float y2, float radius);

    void drawOval(int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                         int fillColor, boolean fillColorDefault,
                         float x1, float y1, float x2, float y2);

    void drawPolygon(int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                            int fillColor, boolean fillColorDefault,
                            float[] pt);

    void drawColor(int color);

    void addEventListener(Display.EventListener listener);

    interface EventListener {
        void onDraw();
        void onSizeChanged(int w, int h, int oldw, int oldh);
        void onSingleTap(MotionEvent e);
    }
}

/*
 * Tests the drawing calls of SurfaceViewDisplay through the recording canvas of the screen. Frames
 * are drawn only when the main looper runs and start with a white fill; calls on a display without
 * a surface draw nothing. Shapes are filled and stroked as their default flags allow, text is
 * placed by its alignment flags and split into lines in the chosen face, and getTextBounds
 * measures as drawText draws.
 */
package com.torvovel.androidnativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Rect;

import com.torvovel.androidnativeapp.display.SurfaceViewDisplay;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyTypeface;

public class ScreenTest extends AppTest {
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    @Test
    public void eachFrameStartsWhiteAndHoldsTheNativeDrawing() {
        // Stopping the timer keeps ticks from drawing frames, so below the frame count changes
        // only through invalidateScreen.
        activity.stopTimer();
        idle();
        int frames = screen().getFrames();
        // invalidateScreen only schedules a frame; the count grows by one once the looper idles.
        display.invalidateScreen();
        assertEquals(frames, screen().getFrames());
        idle();
        assertEquals(frames + 1, screen().getFrames());
        String description = canvas().getDescription();
        // -1 is opaque white as an ARGB int.
        assertTrue(description, description.endsWith("draw color -1"));
        assertEquals("DataCollectorApp", frame().get(0));
    }

    @Test
    public void drawsNothingWithoutASurface() {
        // A display made here and never attached has no surface, so drawing and measuring return
        // 0.
        SurfaceViewDisplay detached = new SurfaceViewDisplay(activity);
        assertEquals(0, detached.drawText("text", RED, -1, 20, 0, false, 0, 0, 100, 100, 9));
        assertEquals(0, detached.getTextBounds("text", RED, 20, 0, new Rect(), 9));
    }

    @Test
    public void paintsShapesOnlyWhereTheirDefaultFlagIsFalse() {
        ShadowLegacyCanvas canvas = canvas();
        int rects = canvas.getRectPaintHistoryCount();
        // With a visible pen and neither default flag set, two rectangles are recorded: the red
        // fill first, at index rects, then the blue stroke of width 3.
        display.drawRectangle(BLUE, 1, 3, false, RED, false, 1, 2, 30, 40);
        assertEquals(rects + 2, canvas.getRectPaintHistoryCount());
        ShadowCanvas.RectPaintHistoryEvent border = canvas.getLastDrawnRect();
        assertEquals(Paint.Style.STROKE, border.paint.getStyle());
        assertEquals(BLUE, border.paint.getColor());
        assertEquals(3f, border.paint.getStrokeWidth(), 0f);
        assertEquals(RED, canvas.getDrawnRect(rects).paint.getColor());
        assertEquals(Paint.Style.FILL, canvas.getDrawnRect(rects).paint.getStyle());

        display.drawRectangle(BLUE, 0, 3, false, RED, false, 1, 2, 30, 40); // invisible pen: fill only
        display.drawRectangle(BLUE, 1, 3, true, RED, true, 1, 2, 30, 40);   // both default: nothing
        // Only the fill from the invisible-pen call is added.
        assertEquals(rects + 3, canvas.getRectPaintHistoryCount());
        assertEquals(Paint.Style.FILL, canvas.getLastDrawnRect().paint.getStyle());

        int ovals = canvas.getOvalPaintHistoryCount();
        // A default pen with a set fill records one oval, whose bottom of 20 comes from the given
        // bounds.
        display.drawOval(BLUE, 1, 2, true, RED, false, 0, 0, 10, 20);
        assertEquals(ovals + 1, canvas.getOvalPaintHistoryCount());
        assertEquals(20f, canvas.getDrawnOval(ovals).oval.bottom, 0f);

        int paths = canvas.getPathPaintHistoryCount();
        // A null array and three values, fewer than three x,y points, draw no path; six values,
        // three points, draw one.
        display.drawPolygon(BLUE, 1, 2, false, RED, false, null);
        display.drawPolygon(BLUE, 1, 2, false, RED, false, new float[] {0, 0, 10});
        assertEquals(paths, canvas.getPathPaintHistoryCount());
        display.drawPolygon(BLUE, 0, 2, false, RED, false, new float[] {0, 0, 10, 0, 10, 10});
        assertEquals(paths + 1, canvas.getPathPaintHistoryCount());
    }

    @Test
    public void placesTextByItsAlignmentFlags() {
        // Null and empty text return 0.
        assertEquals(0, display.drawText(null, RED, -1, 20, 0, false, 0, 0, 200, 100, 9));
        assertEquals(0, display.drawText("", RED, -1, 20, 0, false, 0, 0, 200, 100, 9));

        // Flags 1, 2 and 4 choose left, right and centre; 8, 16 and 32 choose top, bottom and
        // middle. In a 200 by 100 box, left-top starts at x 0 with the baseline at -ascent;
        // right-bottom aligns right at x 200 with the baseline at 100 - descent; centre puts x at
        // 100 and the baseline at 50 + half the line height - descent.
        ShadowCanvas.TextHistoryEvent left = drawn(1 | 8);
        Paint paint = left.paint;
        assertEquals(0f, left.x, 0f);
        assertEquals(-paint.ascent(), left.y, 0.01f);
        ShadowCanvas.TextHistoryEvent right = drawn(2 | 16);
        assertEquals(Paint.Align.RIGHT, right.paint.getTextAlign());
        assertEquals(200f, right.x, 0f);
        assertEquals(100 - paint.descent(), right.y, 0.01f);
        ShadowCanvas.TextHistoryEvent center = drawn(4 | 32);
        assertEquals(100f, center.x, 0f);
        assertEquals(50 + (paint.descent() - paint.ascent()) / 2 - paint.descent(), center.y, 0.01f);
        assertEquals(0f, drawn(1 | 2 | 4).x, 0f); // Left beats Right and Center
    }

    @Test
    public void drawsAndMeasuresTextOnSeveralLinesInTheGivenFace() {
        ShadowLegacyCanvas canvas = canvas();
        int texts = canvas.getTextHistoryCount();
        // At size 20 the three lines return 60, 20 per line; the empty line draws no text, so
        // "three" sits 40 below "one". Style 1 selects the bold face.
        assertEquals(60, display.drawText("one\n\nthree", RED, -1, 20, 1, false, 0, 10, 200, 100, 9));
        assertEquals(texts + 2, canvas.getTextHistoryCount());
        assertEquals("three", canvas.getDrawnTextEvent(texts + 1).text);
        assertEquals(40f, canvas.getDrawnTextEvent(texts + 1).y - canvas.getDrawnTextEvent(texts).y, 0.01f);
        assertTrue(face(canvas.getDrawnTextEvent(texts + 1).paint).endsWith("Tahoma-Bold.otf"));
        display.drawText("plain", RED, -1, 20, 0, false, 0, 10, 200, 100, 9);
        assertFalse(face(canvas.getDrawnTextEvent(texts + 2).paint).endsWith("Bold.otf"));

        Rect bounds = new Rect();
        // Bounds of several lines are as wide as the widest line, "three", and 60 high, while one
        // line measures the rounded font height, descent minus ascent.
        assertEquals(60, display.getTextBounds("one\n\nthree", RED, 20, 0, bounds, 9));
        assertEquals(60, bounds.bottom);
        Paint measure = canvas.getDrawnTextEvent(texts + 2).paint;
        assertEquals(Math.round(measure.measureText("three")), bounds.right);
        int height = display.getTextBounds("three", RED, 20, 0, bounds, 9);
        assertNotEquals(60, height);
        assertEquals(Math.round(measure.descent() - measure.ascent()), height);
    }

    /**
     * Draws "text" in a 200 by 100 box with the given flags and returns the text event just
     * recorded.
     */
    private ShadowCanvas.TextHistoryEvent drawn(int flags) {
        display.drawText("text", RED, -1, 20, 0, false, 0, 0, 200, 100, flags);
        return canvas().getDrawnTextEvent(canvas().getTextHistoryCount() - 1);
    }

    /**
     * The family name recorded by the typeface shadow ends with the font's file name.
     */
    private static String face(Paint paint) {
        return ((ShadowLegacyTypeface) Shadow.extract(paint.getTypeface())).getFontDescription().getFamilyName();
    }
}

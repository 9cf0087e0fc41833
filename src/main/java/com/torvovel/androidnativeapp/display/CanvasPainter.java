/*
 * Draws shapes and text onto one Canvas with one shared Paint, so each call first sets the style,
 * color, stroke or text settings it needs on that paint. Shapes are filled first when their fill
 * color is not default, then outlined when their border is neither default nor invisible, so the
 * outline sits on top. Text calls branch on whether the string has a newline: a single line is
 * measured from the paint's ascent and descent, and multiline text is split and laid out one line
 * per fontSize step. Every font size is multiplied by the scale factor given at construction, and
 * fontStyle 1 picks the bold typeface.
 */
package com.torvovel.androidnativeapp.display;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

/**
 * Paints UI and controls on *Canvas* object. Display implementations can use it to avoid code duplication
 */

public class CanvasPainter {
    /**
     * Only PenStyleInvisible is tested, so any other borderStyle value draws the border.
     */
    public static int PenStyleSolid = 1;
    public static int PenStyleInvisible = 0;

    /**
     * Text flags are bits combined with OR; if several horizontal bits are set Left beats Right
     * and Right beats Center, and likewise Top beats Bottom beats VCenter, while no horizontal bit
     * starts the text at topLeftX and no vertical bit places it at the top.
     */
    public static int TextFormatFlagCenter = 4;
    public static int TextFormatFlagLeft = 1;
    public static int TextFormatFlagRight = 2;

    public static int TextFormatFlagTop = 8;
    public static int TextFormatFlagBottom = 16;
    public static int TextFormatFlagVCenter = 32;

    private Canvas mCanvas;
    /**
     * The caller's Paint, changed by every call; no method restores its earlier state.
     */
    private Paint mPaint;
    private TextPaint mTextPaint;

    private final Typeface mDefaultTypeface;
    private final Typeface mBoldTypeface;
    /**
     * Multiplies each fontSize before it becomes the text size, for example 20 times 0.827 gives
     * 16.54.
     */
    private final float mFontScaleFactor;

    public CanvasPainter(Canvas canvas, Paint paint, Typeface defaultTypeface, Typeface boldTypeface, float fontScaleFactor) {
        mCanvas = canvas;
        mPaint = paint;
        mPaint.setAntiAlias(true);

        mDefaultTypeface = defaultTypeface;
        mBoldTypeface = boldTypeface;
        mFontScaleFactor = fontScaleFactor;

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The stroke width is borderStrokeSpacing, and the MITER join gives the outline square
     * corners.
     */
    public void drawRectangle(  int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                                int fillColor, boolean fillColorDefault,
                                float x1, float y1, float x2, float y2) {

        if(!fillColorDefault) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(fillColor);
            mCanvas.drawRect(x1, y1, x2, y2, mPaint);
        }

        if(!borderColorDefault && borderStyle != PenStyleInvisible) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(borderColor);
            mPaint.setStrokeWidth(borderStrokeSpacing);
            mPaint.setStrokeJoin(Paint.Join.MITER);
            mCanvas.drawRect(x1, y1, x2, y2, mPaint);
        }
    }

    public void drawRoundedRectangle(  int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                                       int fillColor, boolean fillColorDefault,
                                       float x1, float y1, float x2, float y2, float radius) {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Older than lollipop can't draw rounded rectangles with these coordinates, plain rectangle instead
            drawRectangle(borderColor, borderStyle, borderStrokeSpacing, borderColorDefault,
                    fillColor, fillColorDefault,
                    x1, y1, x2, y2);
            return;
        }

        if(!fillColorDefault) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(fillColor);
            mCanvas.drawRoundRect(x1, y1, x2, y2, radius, radius, mPaint);
        }

        if(!borderColorDefault && borderStyle != PenStyleInvisible) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(borderColor);
            mPaint.setStrokeWidth(borderStrokeSpacing);
            // No stroke join is set here, so the join left on the shared paint by an earlier call
            // is used.
            mCanvas.drawRoundRect(x1, y1, x2, y2, radius, radius, mPaint);
        }
    }

    public void drawOval(int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                         int fillColor, boolean fillColorDefault,
                         float x1, float y1, float x2, float y2) {

        // One RectF serves both passes; the oval fills the box from (x1, y1) to (x2, y2).
        RectF rectF = new RectF(x1, y1, x2, y2);

        if(!fillColorDefault) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(fillColor);
            mCanvas.drawOval(rectF, mPaint);
        }

        if(!borderColorDefault && borderStyle != PenStyleInvisible) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(borderColor);
            mPaint.setStrokeWidth(borderStrokeSpacing);
            mCanvas.drawOval(rectF, mPaint);
        }
    }

    /**
     * Returns the height used: the rounded descent minus ascent for one line, or line count times
     * fontSize for several; null or empty text draws nothing and returns 0.
     */
    public int drawText(String text, int fillColor, int backgroundColor, int fontSize, int fontStyle, boolean alignedToBaseline,
                        float topLeftX, float topLeftY, float bottomRightX, float bottomRightY, int drawTextFlags) {

        if (text != null && text.length() != 0) {
            if (text.indexOf("\n") == -1) {
                return drawSingleLineText(text, fillColor, backgroundColor, fontSize, fontStyle, alignedToBaseline, topLeftX, topLeftY, bottomRightX, bottomRightY, drawTextFlags);
            } else {
                return drawMultilineText(text, fillColor, backgroundColor, fontSize, fontStyle, alignedToBaseline, topLeftX, topLeftY, bottomRightX, bottomRightY, drawTextFlags);
            }
        }

        return 0;
    }

    /**
     * Same routing and return value as drawText; for null or empty text textRect is not touched
     * and 0 is returned.
     */
    public int getTextBounds(String text, int fillColor, int fontSize, int fontStyle, Rect textRect, int drawTextFlags) {
        if (text != null && text.length() != 0) {
            if (text.indexOf("\n") == -1) {
                return getTextBoundsSingleLine(text, fillColor, fontSize, fontStyle, textRect, drawTextFlags);
            } else {
                return getTextBoundsMultiline(text, fillColor, fontSize, fontStyle, textRect, drawTextFlags);
            }
        }

        return 0;
    }

    private int getTextBoundsSingleLine(String text, int fillColor, int fontSize, int fontStyle, Rect textBounds, int drawTextFlags) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(fillColor);
        // fontStyle 1 selects bold; any other value uses the default typeface.
        mPaint.setTypeface(1 == fontStyle ? mBoldTypeface : mDefaultTypeface);
        mPaint.setTextSize(fontSize * mFontScaleFactor);

        // The ascent is negative, so descent minus ascent is the full line height, for example -15
        // and 4 give 19.
        float ascent = mPaint.ascent();
        float descent = mPaint.descent();
        float textHeight = descent - ascent;

        // The rectangle is placed at the origin, so only its right and bottom carry the size.
        textBounds.left = 0;
        textBounds.top = 0;
        textBounds.right = Math.round(mPaint.measureText(text));
        textBounds.bottom = Math.round(textHeight);

        return Math.round(textHeight);
    }

    private int getTextBoundsMultiline(String text, int fillColor, int fontSize, int fontStyle, Rect textBounds, int drawTextFlags) {
        String[] lines = text.split("\n");

        int width = 0;
        // Height uses the unscaled fontSize per line while width uses scaled measurement, so three
        // lines at size 20 give 60 whatever the factor; blank lines add height but no width, and
        // split drops trailing empty pieces, so "a\nb\n" counts two lines.
        int height = lines.length * fontSize;

        for(String line: lines) {
            // We may have blank lines in between so we shouldn't measure those
            if(!line.trim().isEmpty()) {
                Rect lineBounds = new Rect();
                getTextBoundsSingleLine(line, fillColor, fontSize, fontStyle, lineBounds, drawTextFlags);

                if(lineBounds.right > width) {
                    width = lineBounds.right;
                }
            }
        }

        textBounds.left = 0;
        textBounds.top = 0;
        textBounds.right = width;
        textBounds.bottom = height;

        return height;
    }

    private int drawSingleLineText(String text, int color, int backgroundColor,
                                   int fontSize, int fontStyle, boolean alignedToBaseline,
                                   float topLeftX, float topLeftY, float bottomRightX, float bottomRightY, int drawTextFlags) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTypeface(1 == fontStyle ? mBoldTypeface : mDefaultTypeface);
        // setFlags replaces every flag, which is why anti-aliasing is set again here;
        // alignedToBaseline adds the underline flag.
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | (alignedToBaseline ? Paint.UNDERLINE_TEXT_FLAG : 0));
        mPaint.setTextSize(fontSize * mFontScaleFactor);

        RectF textBounds = new RectF(topLeftX, topLeftY, bottomRightX, bottomRightY);

        float ascent = mPaint.ascent();
        float descent = mPaint.descent();
        float textHeight = descent - ascent;

        float textWidth = mPaint.measureText(text);

        // The alignment is reset on each call because the shared paint keeps the one set by the
        // previous call.
        mPaint.setTextAlign(Paint.Align.LEFT);

        // x is the left edge of the background, textX is the anchor for the aligned text
        float x = topLeftX;
        float textX = topLeftX;
        // y is the baseline; subtracting the negative ascent puts the top of the text at topLeftY,
        // for example topLeftY 10 and ascent -15 give 25.
        float y = topLeftY - ascent;

        if ((drawTextFlags & TextFormatFlagLeft) != 0) {
            x = topLeftX;
        } else if ((drawTextFlags & TextFormatFlagRight) != 0) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            // The background starts one text width left of the right edge while the RIGHT-aligned
            // text is anchored at bottomRightX, so both end at that edge.
            x = (textBounds.right - textWidth);
            textX = bottomRightX;
        } else if ((drawTextFlags & TextFormatFlagCenter) != 0) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            // For bounds 0 to 100 and width 40 the background starts at 30 and the CENTER-aligned
            // text is anchored at 50.
            x = (textBounds.centerX() - textWidth / 2f);
            textX = textBounds.centerX();
        }

        if ((drawTextFlags & TextFormatFlagTop) != 0) {
            y = topLeftY - ascent;
        } else if ((drawTextFlags & TextFormatFlagBottom) != 0) {
            // Puts the baseline so that the descent ends exactly at bottomRightY.
            y = bottomRightY - descent;
        } else if ((drawTextFlags & TextFormatFlagVCenter) != 0) {
            // With bounds 0 to 100, ascent -15 and descent 5 the height is 20 and the baseline is
            // 50 + 10 - 5 = 55, so the text spans 40 to 60 around the center.
            y = (textBounds.centerY() + textHeight / 2f - descent) ;
        }

        // The clip keeps both background and text inside the given rectangle, and restore removes
        // it so later drawing is not clipped.
        mCanvas.save();
        mCanvas.clipRect(textBounds);

        RectF bkgnd = new RectF(x, y + ascent, x + textWidth, y + descent);

        // A background box as large as the text is always painted; -1 makes it white.
        if(backgroundColor != -1) {
            mPaint.setColor(backgroundColor);
        } else {
            mPaint.setColor(Color.WHITE);
        }

        mCanvas.drawRect(bkgnd, mPaint);
        // The text color is set only after the background is drawn so the two colors do not mix.
        mPaint.setColor(color);

        mCanvas.drawText(text, textX, y, mPaint);
        mCanvas.restore();

        return Math.round(textHeight);
    }

    private int drawMultilineText(String text, int color, int backgroundColor,
                                   int fontSize, int fontStyle, boolean alignedToBaseline,
                                   float topLeftX, float topLeftY, float bottomRightX, float bottomRightY, int drawTextFlags) {
        String[] lines = text.split("\n");
        // Each line gets its own top, moved down by fontSize per line, including blank lines,
        // while the bounds, flags and clip stay the same for all lines.
        float y = topLeftY;

        for(String line: lines) {
            // We may have blank lines in between so we shouldn't draw those
            if(!line.trim().isEmpty()) {
                drawSingleLineText(line, color, backgroundColor, fontSize, fontStyle, alignedToBaseline, topLeftX, y, bottomRightX, bottomRightY, drawTextFlags);
            }

            // Font size == line height
            y += fontSize;
        }

        // Matches the height that getTextBoundsMultiline reports for the same text.
        return lines.length * fontSize;
    }

    public void drawColor(int color) {
        mCanvas.drawColor(color);
    }

    public void drawPolygon(int borderColor, int borderStyle, int borderStrokeSpacing, boolean borderColorDefault,
                            int fillColor, boolean fillColorDefault,
                            float[] pt) {

        Path path = getPathForPoints(pt);

        // getPathForPoints gives null for a null or odd-length array, and then nothing is drawn.
        if(path != null) {
            if (!fillColorDefault) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(fillColor);

                mCanvas.drawPath(path, mPaint);
            }

            if (!borderColorDefault && borderStyle != PenStyleInvisible) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(borderColor);
                mPaint.setStrokeWidth(borderStrokeSpacing);
                // ROUND joins round the polygon's corners, unlike the square corners of
                // drawRectangle.
                mPaint.setStrokeJoin(Paint.Join.ROUND);

                mCanvas.drawPath(path, mPaint);
            }
        }
    }

    /**
     * Reads the array as x, y pairs and closes the shape back to the first point, so {0,0, 10,0,
     * 10,10} gives a triangle whose last edge runs from (10,10) to (0,0).
     */
    private Path getPathForPoints(float[] points) {
        Path path = null;

        if(points != null && points.length % 2 == 0) {
            path = new Path();

            // Move to the first point
            float x = points[0];
            float y = points[1];

            path.moveTo(x, y);

            for(int i = 2; i < points.length; i += 2) {
                x = points[i];
                y = points[i + 1];

                path.lineTo(x, y);
            }

            path.lineTo(points[0], points[1]);
        }

        return path;
    }
}

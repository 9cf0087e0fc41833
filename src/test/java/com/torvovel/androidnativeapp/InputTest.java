/*
 * Drives input through the started activity and its display and reads the outcome from the native
 * app's drawn frame: layout size, touch state and taps, key codes and typed characters, clipboard
 * paste and back. The helpers stamp events with the current uptime and idle the main looper, so
 * posted work has run before the frame is read.
 */
package com.torvovel.androidnativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torvovel.androidnativeapp.display.Display;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

public class InputTest extends AppTest {
    @Test
    public void layoutSizeReachesTheNativeApp() {
        // The first text drawn is the app name, centred at half the display width.
        assertEquals(display.getWidth() / 2f, canvas().getDrawnTextEvent(0).x, 0f);
        display.layout(0, 0, 200, 300);
        idle();
        int count = canvas().getTextHistoryCount();
        // With nothing typed, a frame ends with the name and then the "key K ticks N" line, so the
        // name is second to last; a 200 wide layout centres it at 100.
        assertEquals("DataCollectorApp", canvas().getDrawnTextEvent(count - 2).text);
        assertEquals(100f, canvas().getDrawnTextEvent(count - 2).x, 0f);
    }

    @Test
    public void touchesKeepTheLatestStateAndATapReachesTheNativeAppOnce() {
        final int[] taps = {0};
        display.addEventListener(new Display.EventListener() {
            @Override public void onDraw() { }
            @Override public void onSizeChanged(int w, int h, int oldw, int oldh) { }
            @Override public void onSingleTap(MotionEvent e) { taps[0]++; }
        });
        // DOWN sets the down state; MOVE clears it while still updating the coordinates; UP
        // completes one tap, delivered to the listener only after idle.
        touch(MotionEvent.ACTION_DOWN, 40, 50);
        assertTrue(display.isLatestMotionEventDown());
        assertEquals(40f, display.getLatestMotionEventCoordinatesX(), 0f);
        touch(MotionEvent.ACTION_MOVE, 42, 51);
        assertFalse(display.isLatestMotionEventDown());
        assertEquals(51f, display.getLatestMotionEventCoordinatesY(), 0f);
        touch(MotionEvent.ACTION_UP, 42, 51);
        assertFalse(display.isLatestMotionEventDown());
        idle();
        assertEquals(1, taps[0]);
        // The last rectangle is drawn around the last touch point (42, 51): left 42 - 10 = 32 and
        // bottom 51 + 10 = 61.
        ShadowCanvas.RectPaintHistoryEvent square = canvas().getLastDrawnRect();
        assertEquals(32f, square.left, 0f);
        assertEquals(61f, square.bottom, 0f);
    }

    @Test
    public void keysReachTheNativeAppAsCodesAndCharacters() {
        // DPAD_LEFT reaches the native app as code 14; A converts to 0 and leaves the shown code
        // at 14, while its character is typed.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(14, lastKey());
        press(KeyEvent.KEYCODE_A);
        assertEquals(14, lastKey());
        assertEquals("a", typed());
        // ENTER gives code 8 and starts a new typed line.
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(8, lastKey());
        press(KeyEvent.KEYCODE_B);
        assertEquals("a\nb", typed());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The U+001D character in the pasted text shows as "|"; an Intent clip and an empty
        // clipboard paste nothing and leave the last code at 8.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "C\u001dD"));
        pressCtrlV();
        assertEquals("a\nbC|D", typed());
        clipboard.setPrimaryClip(ClipData.newIntent("label", new Intent("action")));
        pressCtrlV();
        clipboard.clearPrimaryClip();
        pressCtrlV();
        assertEquals("a\nbC|D", typed());
        assertEquals(8, lastKey());

        // Events made from a character string type a single character such as "é", while the
        // two-character "xy" adds nothing.
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "\u00e9", 0, 0));
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "xy", 0, 0));
        idle();
        assertEquals("a\nbC|D\u00e9", typed());
    }

    @Test
    public void backFinishesWhenTheNativeAppDoesNotTakeIt() {
        // The native app does not take back here, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private void pressCtrlV() {
        // Only a DOWN event is sent, with the Ctrl meta state set.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_ON));
        idle();
    }
}

/*
 * Gives native code platform services: it turns Android key codes into a small native key
 * enumeration, formats the current UTC time, makes random UUIDs and tests leap years. Key
 * translation uses a static map filled once when the class loads.
 */
package com.torvovel.androidnativeapp;

import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PlatformAdapter {
    // remap
    enum SC_KEYCODE {
        /**
         * Native code receives each constant's ordinal, so this order defines the values:
         * SC_keycodeNull is 0 and SC_keycodeReturn is 8. Inserting or reordering entries changes
         * what native code sees.
         */
        SC_keycodeNull,
        SC_keycodeKeypadUpArrow,
        SC_keycodeKeypadDownArrow,
        SC_keycodeKeypadLeftArrow,
        SC_keycodeKeypadRightArrow,
        SC_keycodeShift,
        SC_keycodeControlLeft,
        SC_keycodeControlRight,
        SC_keycodeReturn,
        SC_keycodeSpace,
        SC_keycodePageUp,
        SC_keycodePageDown,
        SC_keycodeEnd,
        SC_keycodeHome,
        SC_keycodeLeftArrow,
        SC_keycodeUpArrow,
        SC_keycodeRightArrow,
        SC_keycodeDownArrow,
        SC_keycodeInsert,
        SC_keycodeDelete,
        SC_keycodeF1,
    }

    /**
     * Several Android keys share a native code: both shift keys map to SC_keycodeShift, and
     * MOVE_HOME and HOME both map to SC_keycodeHome. The keypad arrow constants get no entry.
     */
    private static Map<Integer, SC_KEYCODE> KEY_MAP = new HashMap<>();
    static {
        // map null test
        KEY_MAP.put(KeyEvent.KEYCODE_UNKNOWN, SC_KEYCODE.SC_keycodeNull);

        // now define what we care about
        KEY_MAP.put(KeyEvent.KEYCODE_SHIFT_LEFT, SC_KEYCODE.SC_keycodeShift);
        KEY_MAP.put(KeyEvent.KEYCODE_SHIFT_RIGHT,SC_KEYCODE.SC_keycodeShift);
        KEY_MAP.put(KeyEvent.KEYCODE_CTRL_LEFT,SC_KEYCODE.SC_keycodeControlLeft);
        KEY_MAP.put(KeyEvent.KEYCODE_CTRL_RIGHT,SC_KEYCODE.SC_keycodeControlRight);

        KEY_MAP.put(KeyEvent.KEYCODE_ENTER,SC_KEYCODE.SC_keycodeReturn);
        KEY_MAP.put(KeyEvent.KEYCODE_SPACE,SC_KEYCODE.SC_keycodeSpace);

        KEY_MAP.put(KeyEvent.KEYCODE_PAGE_UP,SC_KEYCODE.SC_keycodePageUp);
        KEY_MAP.put(KeyEvent.KEYCODE_PAGE_DOWN,SC_KEYCODE.SC_keycodePageDown);
        KEY_MAP.put(KeyEvent.KEYCODE_MOVE_END,SC_KEYCODE.SC_keycodeEnd);
        KEY_MAP.put(KeyEvent.KEYCODE_MOVE_HOME,SC_KEYCODE.SC_keycodeHome);
        KEY_MAP.put(KeyEvent.KEYCODE_HOME,SC_KEYCODE.SC_keycodeHome);
        KEY_MAP.put(KeyEvent.KEYCODE_DPAD_LEFT,SC_KEYCODE.SC_keycodeLeftArrow);
        KEY_MAP.put(KeyEvent.KEYCODE_DPAD_UP,SC_KEYCODE.SC_keycodeUpArrow);
        KEY_MAP.put(KeyEvent.KEYCODE_DPAD_RIGHT,SC_KEYCODE.SC_keycodeRightArrow);
        KEY_MAP.put(KeyEvent.KEYCODE_DPAD_DOWN,SC_KEYCODE.SC_keycodeDownArrow);
        KEY_MAP.put(KeyEvent.KEYCODE_INSERT,SC_KEYCODE.SC_keycodeInsert);
        KEY_MAP.put(KeyEvent.KEYCODE_DEL,SC_KEYCODE.SC_keycodeDelete);
        KEY_MAP.put(KeyEvent.KEYCODE_F1,SC_KEYCODE.SC_keycodeF1);
    }

    public int convertKeyDown(int keyCode) {
        SC_KEYCODE keycodeNative = SC_KEYCODE.SC_keycodeNull;
        // Unmapped keys fall back to SC_keycodeNull, ordinal 0, which MainActivity treats as no
        // key-down to send. For example, KEYCODE_DPAD_UP gives SC_keycodeUpArrow, ordinal 15.
        if (KEY_MAP.get(keyCode) != null) {
            keycodeNative = KEY_MAP.get(keyCode);
        }
        return keycodeNative.ordinal();
    }

    public String dateTimeStringUtc() {
        // ISO 8601
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The literal Z suffix is accurate only because the formatter's zone is forced to UTC. The
        // output has second precision, with no milliseconds.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(getCurrentTime());
        return dateFormat.format(date);
    }

    /**
     * Protected, so a subclass can supply a fixed clock for dateTimeStringUtc.
     */
    protected long getCurrentTime() {
        return new Date().getTime();
    }

    public String getUUID() {
        // A random (version 4) UUID in uppercase hex with hyphens, 36 characters long.
        return UUID.randomUUID().toString().toUpperCase();
    }

    public boolean isLeapYear(int year) {
        // GregorianCalendar uses Julian rules for years before its default cutover, so 1500 counts
        // as leap. Under Gregorian rules 1900 does not and 2000 does.
        return new GregorianCalendar().isLeapYear(year);
    }
}

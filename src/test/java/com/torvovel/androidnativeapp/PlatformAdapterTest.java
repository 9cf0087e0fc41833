/*
 * Unit tests of PlatformAdapter without an activity: key code mapping, UTC time formatting, UUID
 * form and leap years.
 */
package com.torvovel.androidnativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class PlatformAdapterTest {
    private final PlatformAdapter mAdapter = new PlatformAdapter();

    @Test
    public void convertsMappedKeysAndGivesNullForOthers() {
        assertEquals(5, mAdapter.convertKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT));
        assertEquals(5, mAdapter.convertKeyDown(KeyEvent.KEYCODE_SHIFT_RIGHT));
        assertEquals(13, mAdapter.convertKeyDown(KeyEvent.KEYCODE_HOME));
        assertEquals(13, mAdapter.convertKeyDown(KeyEvent.KEYCODE_MOVE_HOME));
        assertEquals(8, mAdapter.convertKeyDown(KeyEvent.KEYCODE_ENTER));
        assertEquals(20, mAdapter.convertKeyDown(KeyEvent.KEYCODE_F1));
        // Unmapped codes, including 0 and letters, convert to 0.
        assertEquals(0, mAdapter.convertKeyDown(0));
        assertEquals(0, mAdapter.convertKeyDown(KeyEvent.KEYCODE_A));
    }

    @Test
    public void formatsTheClockAsUtcIso8601() {
        PlatformAdapter fixed = new PlatformAdapter() {
            // Pinning getCurrentTime fixes the clock; 1700000000123 ms is 2023-11-14T22:13:20.123
            // UTC, and the expected text drops the milliseconds.
            @Override protected long getCurrentTime() { return 1700000000123L; }
        };
        assertEquals("2023-11-14T22:13:20Z", fixed.dateTimeStringUtc());
    }

    @Test
    public void givesUpperCaseUuids() {
        String uuid = mAdapter.getUUID();
        assertTrue(uuid, uuid.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
        // Two calls give two different UUIDs.
        assertFalse(uuid.equals(mAdapter.getUUID()));
    }

    @Test
    public void followsGregorianAndJulianLeapYears() {
        assertTrue(mAdapter.isLeapYear(2000));
        assertFalse(mAdapter.isLeapYear(1900));
        assertTrue(mAdapter.isLeapYear(2024));
        assertFalse(mAdapter.isLeapYear(2023));
        // 1500, like 1900, is divisible by 100 but not by 400, yet counts as leap: years that
        // early follow the Julian every-fourth-year rule.
        assertTrue(mAdapter.isLeapYear(1500));
    }
}

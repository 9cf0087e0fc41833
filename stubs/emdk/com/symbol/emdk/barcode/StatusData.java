/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): a scanner's reported state.
 */
package com.symbol.emdk.barcode;

public class StatusData {
    public enum ScannerStates {
        IDLE,
    }

    private final ScannerStates mState;

    StatusData(ScannerStates state) {
        mState = state;
    }

    public ScannerStates getState() { return mState; }
}

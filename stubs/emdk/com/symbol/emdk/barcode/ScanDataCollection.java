/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): the outcome of one read.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {
    public static class ScanData {
        private final String mData;

        ScanData(String data) {
            mData = data;
        }

        public String getData() { return mData; }
    }

    private final ScannerResults mResult;
    private final ArrayList<ScanData> mScanData;

    ScanDataCollection(ScannerResults result, ArrayList<ScanData> scanData) {
        mResult = result;
        mScanData = scanData;
    }

    public ScannerResults getResult() { return mResult; }
    public ArrayList<ScanData> getScanData() { return mScanData; }
}

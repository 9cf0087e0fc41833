/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): the result of a read.
 */
package com.symbol.emdk.barcode;

public enum ScannerResults {
    SUCCESS,
}

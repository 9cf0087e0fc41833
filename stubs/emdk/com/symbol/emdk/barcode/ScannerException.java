/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): a failed scanner call.
 */
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
}

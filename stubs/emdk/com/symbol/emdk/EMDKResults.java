/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): the result of an EMDK request.
 */
package com.symbol.emdk;

public class EMDKResults {
    public enum STATUS_CODE {
        SUCCESS,
        FAILURE,
    }

    public STATUS_CODE statusCode;

    EMDKResults(STATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }
}

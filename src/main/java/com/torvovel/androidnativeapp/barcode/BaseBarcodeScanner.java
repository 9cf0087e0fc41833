/*
 * Base class that keeps the scan listeners for backends. Subclasses call notifyScan with each
 * barcode, and every registered listener gets it in registration order. The default
 * initiateSoftwareCameraScan does nothing, so only backends that override it can start a camera
 * scan.
 */
package com.torvovel.androidnativeapp.barcode;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBarcodeScanner implements BarcodeScanner {
    protected List<EventListener> mListeners = new ArrayList<EventListener>();

    @Override
    public void addEventListener(EventListener listener) {
        // Duplicates are allowed: a listener added twice is notified twice, and one remove call
        // takes out only one copy.
        mListeners.add(listener);
    }

    @Override
    public void removeEventListener(EventListener listener) {
        mListeners.remove(listener);
    }

    protected void notifyScan(String barcode) {
        // A listener must not add or remove listeners inside onScan; changing the ArrayList during
        // this loop throws ConcurrentModificationException.
        for (EventListener listener: mListeners) {
            listener.onScan(barcode);
        }
    }

    @Override
    public void initiateSoftwareCameraScan() {

    }
}

package com.scaner.barcode;

/**
 * Stand-in for the built-in scanner SDK's listener (com.scaner.barcode, the vendor's device SDK,
 * which can't be had). Called on the main looper.
 */
public interface BarcodeListener {
    void barcodeEvent(BarcodeEvent event);
}

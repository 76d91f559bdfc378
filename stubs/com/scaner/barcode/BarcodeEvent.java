package com.scaner.barcode;

/**
 * Stand-in for the built-in scanner SDK's event (com.scaner.barcode, the vendor's device SDK, which
 * can't be had). getOrder() names what happened; "SCANNER_READ" = a code was read.
 */
public class BarcodeEvent {
    private final String order;

    public BarcodeEvent(String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }
}

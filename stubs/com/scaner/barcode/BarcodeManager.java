package com.scaner.barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the built-in barcode scanner of the cashier device (com.scaner.barcode, the vendor's
 * device SDK, which can't be had; PayActivity uses it when ApiConstant.bankType == 3). The scanner
 * is a device: here a run or a test hands it the scanned text with the static scan(code). After
 * startScanner(), the next scan(code) stores the code (getBarcode()) and delivers
 * BarcodeEvent("SCANNER_READ") to the listeners on the main looper; one code per startScanner().
 */
public class BarcodeManager {
    /** 读到条码的事件 **/
    private static final String SCANNER_READ = "SCANNER_READ";

    /** 正在等待扫码的扫码头（最后一次 startScanner 的那个） **/
    private static BarcodeManager waiting;

    private final List<BarcodeListener> listeners = new ArrayList<BarcodeListener>();

    private volatile String barcode;

    public BarcodeManager(Context context) {
    }

    public void addListener(BarcodeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * 打开扫码头，等待一次扫码
     */
    public void startScanner() {
        synchronized (BarcodeManager.class) {
            waiting = this;
        }
    }

    /**
     * 最近一次读到的条码，没有时为 null
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * 设备输入：把扫到的条码交给已打开的扫码头
     *
     * @return 有扫码头在等待时 true，否则条码被丢弃、返回 false
     */
    public static boolean scan(String code) {
        final BarcodeManager manager;
        synchronized (BarcodeManager.class) {
            manager = waiting;
            waiting = null;
        }
        if (manager == null) {
            return false;
        }
        manager.barcode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<BarcodeListener> copy;
                synchronized (manager.listeners) {
                    copy = new ArrayList<BarcodeListener>(manager.listeners);
                }
                BarcodeEvent event = new BarcodeEvent(SCANNER_READ);
                for (BarcodeListener listener : copy) {
                    listener.barcodeEvent(event);
                }
            }
        });
        return true;
    }
}

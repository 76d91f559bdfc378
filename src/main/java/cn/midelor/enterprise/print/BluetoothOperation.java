/*
 * Connects a Bluetooth printer by name through PrinterInstance and reports each outcome to the
 * Handler as a message. open, btAutoConn and chooseDevice all lead into connect, which uses
 * PrinterInstance.findPrinter when no name is given. close releases the held printer. mPrinter is
 * the shared state: it is set only when openConnection succeeds and is cleared on failure or
 * close, so getPrinter returns null whenever no connection is held.
 */
package cn.midelor.enterprise.print;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

/**
 * 蓝牙打印机连接。连接结果以消息发给 Handler：101 连接成功，102 连接失败，103 连接关闭，104 没有可连接的设备
 */
public class BluetoothOperation implements IPrinterOpertion {
    public static final int CONNECT_SUCCESS = 101;

    public static final int CONNECT_FAILED = 102;

    public static final int CONNECT_CLOSED = 103;

    public static final int NO_DEVICE = 104;

    /** 选择设备的结果里打印机名称的键 **/
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private Context context;

    private Handler mHandler;

    private PrinterInstance mPrinter;

    public BluetoothOperation(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    public void open(Intent data) {
        // A null Intent and a missing extra both give null here, which sends connect to the
        // automatic search below.
        String name = data == null ? null : data.getStringExtra(EXTRA_DEVICE_NAME);
        connect(name == null ? PrinterInstance.findPrinter() : name);
    }

    @Override
    public void close() {
        if (mPrinter != null) {
            mPrinter.closeConnection();
            mPrinter = null;
        }
        sendMessage(CONNECT_CLOSED);
    }

    @Override
    public PrinterInstance getPrinter() {
        return mPrinter;
    }

    @Override
    public void btAutoConn(Context context, Handler mHandler) {
        // Replaces the context and Handler given to the constructor, so later messages, including
        // the one from close, go to this Handler.
        this.context = context;
        this.mHandler = mHandler;
        connect(PrinterInstance.findPrinter());
    }

    /**
     * 这里没有设备列表界面：找到打印机时直接连接（同 btAutoConn），找不到时报告 104
     */
    @Override
    public void chooseDevice() {
        connect(PrinterInstance.findPrinter());
    }

    /**
     * 连接名为 name 的打印机；name 为 null 表示没有找到设备
     */
    private void connect(String name) {
        if (name == null) {
            sendMessage(NO_DEVICE);
            return;
        }
        PrinterInstance printer = new PrinterInstance(name);
        if (printer.openConnection()) {
            mPrinter = printer;
            sendMessage(CONNECT_SUCCESS);
        } else {
            // Clearing here means a failed attempt also drops the reference to any earlier
            // connection.
            mPrinter = null;
            sendMessage(CONNECT_FAILED);
        }
    }

    private void sendMessage(int what) {
        // With no Handler the outcome is dropped, but mPrinter still changes as above.
        if (mHandler != null) {
            mHandler.obtainMessage(what).sendToTarget();
        }
    }
}

package cn.midelor.enterprise.print;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

/**
 * 打印机连接操作。连接结果以消息发给创建时给的 Handler：
 * 101 连接成功，102 连接失败，103 连接关闭，104 没有可连接的设备
 */
public interface IPrinterOpertion {
    /**
     * 连接选择设备界面返回的打印机（OrderDetailsActivity.CONNECT_DEVICE 的结果）
     */
    void open(Intent data);

    /**
     * 断开连接
     */
    void close();

    /**
     * 已连接的打印机，没有连接时为 null
     */
    PrinterInstance getPrinter();

    /**
     * 自动搜索并连接打印机
     */
    void btAutoConn(Context context, Handler mHandler);

    /**
     * 选择要连接的打印机
     */
    void chooseDevice();
}

package com.android.print.sdk;

/**
 * Stand-in for the Bluetooth receipt printer of the vendor print SDK (com.android.print.sdk), a
 * device that is not there where the app runs here. It plays one printer that a run switches on
 * with the static powerOn(name) and off with powerOff(); the app finds it through findPrinter(),
 * connects with openConnection() and prints text lines, and cutPaper() ends the receipt. What was
 * printed can be read back by a run with the static printed() (the text of the last receipt).
 */
public class PrinterInstance {
    /** 已开机的打印机名称，null 表示没有打印机 **/
    private static String poweredName;

    /** 最近一张打印完（已切纸）的小票 **/
    private static String lastReceipt;

    /** 本连接的打印机名称 **/
    private final String name;

    private boolean connected;

    /** 正在打印的小票 **/
    private final StringBuilder receipt = new StringBuilder();

    public PrinterInstance(String name) {
        this.name = name;
    }

    /**
     * 设备输入：打开名为 name 的蓝牙打印机（之后可以被找到和连接）
     */
    public static synchronized void powerOn(String name) {
        poweredName = name;
    }

    /**
     * 设备输入：关闭打印机（找不到设备，已有的连接打印不出东西）
     */
    public static synchronized void powerOff() {
        poweredName = null;
    }

    /**
     * 设备输出：最近一张打印完的小票文字（每行以换行结束），还没有打印过时为 null
     */
    public static synchronized String printed() {
        return lastReceipt;
    }

    /**
     * 搜索蓝牙打印机：已开机的打印机名称，没有时为 null
     */
    public static synchronized String findPrinter() {
        return poweredName;
    }

    private static synchronized boolean isPowered(String name) {
        return name != null && name.equals(poweredName);
    }

    private static synchronized void setLastReceipt(String text) {
        lastReceipt = text;
    }

    public String getName() {
        return name;
    }

    /**
     * 连接打印机；该打印机没有开机时失败
     */
    public boolean openConnection() {
        connected = isPowered(name);
        return connected;
    }

    /**
     * 断开连接
     */
    public void closeConnection() {
        connected = false;
    }

    public boolean isConnected() {
        return connected && isPowered(name);
    }

    /**
     * 初始化打印机，开始一张新的小票
     */
    public void init() {
        receipt.setLength(0);
    }

    /**
     * 打印文字（换行用 "\n"）；没有连接时打印不出
     */
    public boolean printText(String text) {
        if (!isConnected()) {
            return false;
        }
        receipt.append(text);
        return true;
    }

    /**
     * 走纸并切纸，这张小票打印完成
     */
    public boolean cutPaper() {
        if (!isConnected()) {
            return false;
        }
        setLastReceipt(receipt.toString());
        receipt.setLength(0);
        return true;
    }
}

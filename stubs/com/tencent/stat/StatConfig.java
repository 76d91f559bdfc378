package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA statistics SDK (com.tencent.stat), which can't be had here: no
 * statistics are collected or sent. The setters BaseActivity calls only keep their values.
 */
public class StatConfig {
    /**
     * Kept but never read, where MTA's setters steer its collection and reporting.
     */
    private static boolean autoExceptionCaught;

    private static boolean debugEnable;

    private static String installChannel;

    private static StatReportStrategy statSendStrategy;

    public static void setAutoExceptionCaught(boolean caught) {
        autoExceptionCaught = caught;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        statSendStrategy = strategy;
    }
}

package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA statistics SDK (com.tencent.stat), which can't be had here: the
 * report strategy passed to StatConfig.setStatSendStrategy. Only the constant BaseActivity uses.
 */
public enum StatReportStrategy {
    /** Send statistics once per app launch **/
    APP_LAUNCH
}

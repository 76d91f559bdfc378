/*
 * States of a payment QR code, each pairing an int code from 0 to 6 with the text shown for it.
 * OrderManager.checkQRCodeState returns NO_PAY, PAY_SUCCESS, PAY_FAIL or FAIL_UUID.
 */
package cn.midelor.enterprise.bussiness.enums;

/**
 * 二维码（扫码支付）的状态
 */
public enum QRCodeState {
    DEFAULT(0, "正在查询支付状态"),
    NO_PAY(1, "等待扫码支付"),
    SCAN_SUCCESS(2, "已扫码，等待用户确认支付"),
    SCAN_SUCCESS_CANCEL(3, "用户已取消支付"),
    PAY_SUCCESS(4, "支付成功"),
    PAY_FAIL(5, "支付失败"),
    FAIL_UUID(6, "二维码已失效");

    private final int value;

    private final String displayName;

    QRCodeState(int value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public int getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }
}

/*
 * Maps the client value stored on an order to a display name. Any value that matches no constant
 * falls back to UNKNOW's name.
 */
package cn.midelor.enterprise.bussiness.enums;

/**
 * 下单的客户端：订单的 client 值及其显示名称
 */
public enum ClientEnum {
    SPAY_AND("SPAY_AND", "安卓收银客户端"),
    UNKNOW("", "未知");

    private final String client;

    /** 显示名称 **/
    public final String clientType;

    ClientEnum(String client, String clientType) {
        this.client = client;
        this.clientType = clientType;
    }

    /**
     * 按订单的 client 值取显示名称，未知的值返回 UNKNOW 的名称
     */
    public static String getClienName(String client) {
        for (ClientEnum e : values()) {
            // The constant's own field is the receiver of equals, so a null argument matches
            // nothing and ends at UNKNOW.
            if (e.client.equals(client)) {
                return e.clientType;
            }
        }
        return UNKNOW.clientType;
    }
}

/*
 * Order trade states, each pairing the server's integer value with a display name. The static
 * lookups return that name for a given value. NO_PAY and PAY_FAILL share value 1, so the two
 * states cannot be told apart by value.
 */
package cn.midelor.enterprise.bussiness.enums;

/**
 * 订单交易状态，值与服务端订单的 tradeState 相同：
 * 1 未支付（支付失败），2 支付成功，3 已关闭，4 转入退款，5 退款成功，6 已核销（只作账单页签），8 已冲正
 */
public enum OrderStatusEnum {
    NO_PAY(1, "未支付"),
    PAY_FAILL(1, "支付失败"),
    PAY_SUCCESS(2, "支付成功"),
    PAY_CLOSE(3, "已关闭"),
    RETURN_PRODUCT(4, "转入退款"),
    ORTHER_FIAIL(5, "退款成功"),
    HEXIAO(6, "已核销"),
    REVERSE(8, "已冲正");

    private final Integer value;

    private final String displayName;

    OrderStatusEnum(Integer value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 按状态值取显示名称（同值时取先声明的），未知值返回 ""
     */
    public static String getDisplayNameByVaue(Integer value) {
        for (OrderStatusEnum e : values()) {
            // Integer.equals compares by value, and a null argument returns "". values() runs in
            // declaration order, so for 1 the loop stops at NO_PAY and yields "未支付". PAY_FAILL's
            // name is therefore only reachable through the constant. For 7 the loop finds nothing
            // and returns "".
            if (e.value.equals(value)) {
                return e.displayName;
            }
        }
        return "";
    }

    /**
     * 按状态值取状态名称，同 getDisplayNameByVaue
     */
    public static String getName(Integer value) {
        return getDisplayNameByVaue(value);
    }
}

/*
 * Read-only totals of count and amount in fen; with no setters, the values come only from Gson
 * filling the private fields.
 */
package cn.midelor.enterprise.bussiness.model;

/**
 * 账单合计：笔数和金额（分）；由 Gson 按服务端的 {"tradeNum","turnover"} 填充
 */
public class RefundTotal {
    /** 笔数 **/
    private long tradeNum;

    /** 金额（分） **/
    private long turnover;

    public long getTradeNum() {
        return tradeNum;
    }

    public long getTurnover() {
        return turnover;
    }
}

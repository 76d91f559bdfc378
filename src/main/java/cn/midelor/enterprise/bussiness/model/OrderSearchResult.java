package cn.midelor.enterprise.bussiness.model;

import java.util.List;

/**
 * 账单查询的一页结果
 */
public class OrderSearchResult {
    /** 本页的订单，新的在前；空列表表示没有更多 **/
    public List<Order> orders;
}

package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;

/**
 * 门店信息（字段随门店功能补充）
 */
public class ShopModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public ShopModel() {
    }
}

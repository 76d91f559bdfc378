/*
 * Serializable bean for one store: the store id, the owning merchant number, and the name, address
 * and phone, exposed through plain getters and setters with no validation, so any field may be
 * null or empty.
 */
package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;

/**
 * 门店信息：商户的门店（门店页显示，添加/编辑门店页保存）
 */
public class ShopModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 门店编号，新门店保存前为空 **/
    private String shopId;

    /** 所属商户号 **/
    private String mchId;

    /** 门店名称 **/
    private String name;

    /** 门店地址 **/
    private String address;

    /** 门店电话 **/
    private String phone;

    public ShopModel() {
    }

    public String getShopId() {
        return shopId;
    }

    /**
     * A null shopId marks a store that has not been saved yet, so setting it turns a new store
     * into an existing one for any caller that checks it.
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

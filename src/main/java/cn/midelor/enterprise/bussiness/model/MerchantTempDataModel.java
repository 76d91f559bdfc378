/*
 * Profile decoded by Gson from the "message" string in PersonalManager.postMerchantData. Gson sets
 * the private fields by name and leaves absent keys null, and there are no setters. Serializable,
 * so the object can be written with Java serialization.
 */
package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;

/**
 * 商户资料（按手机号或用户查询得到，商户资料页显示）
 */
public class MerchantTempDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 商户号 **/
    private String mchId;

    /** 商户名称 **/
    private String mchName;

    /** 商户类型：1 个体，2 企业；未填写时为 null **/
    private Integer merchantType;

    /** 负责人 **/
    private String principal;

    /** 联系电话 **/
    private String phone;

    /** 行业 **/
    private String industry;

    /** 地址 **/
    private String address;

    /** "1" 资料完整，"0" 未完善 **/
    private String remark;

    public String getMchId() {
        return mchId;
    }

    public String getMchName() {
        return mchName;
    }

    /**
     * Integer rather than int, so a missing type stays null instead of reading as 0; unbox it only
     * after a null check.
     */
    public Integer getMerchantType() {
        return merchantType;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getPhone() {
        return phone;
    }

    public String getIndustry() {
        return industry;
    }

    public String getAddress() {
        return address;
    }

    /**
     * A string, so compare it with "1".equals(...) rather than as a number.
     */
    public String getRemark() {
        return remark;
    }
}

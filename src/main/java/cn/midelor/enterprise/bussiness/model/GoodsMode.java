/*
 * Holds a product-name setting as three strings, each null until set. Serializable, so it can be
 * written with Java serialization, for example into a Bundle.
 */
package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;

/**
 * 商品名称设置：body 为审核通过的商品名称，tmpName 为待审核的名称，status 为审核状态
 */
public class GoodsMode implements Serializable {
    /**
     * Fixed at 1, so stored copies still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String body;

    private String status;

    private String tmpName;

    public GoodsMode() {
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTmpName() {
        return tmpName;
    }

    public void setTmpName(String tmpName) {
        this.tmpName = tmpName;
    }
}

/*
 * Activity data with getters only, so its private fields must be set reflectively from outside.
 * activeId and startTime have no getter.
 */
package cn.midelor.enterprise.bussiness.model;

/**
 * 营销活动及收银员在其中的获奖结果
 */
public class AwardModel {
    private String activeId;

    private String activeName;

    private String content;

    /** 活动详情页 **/
    private String activeDetailUrl;

    /** 活动图片 **/
    private String activeImageUrl_m;

    /** 名次，0 表示未获奖 **/
    private long activeOrderId;

    /** 截止时间：queryCashierHistory 中为毫秒，queryActiveState 中为距结束的秒数 **/
    private long closingDate;

    /** 奖励金额（分） **/
    private long money;

    /** 开始时间（毫秒） **/
    private String startTime;

    public String getActiveName() {
        return activeName;
    }

    public String getContent() {
        return content;
    }

    public String getActiveDetailUrl() {
        return activeDetailUrl;
    }

    public String getActiveImageUrl_m() {
        return activeImageUrl_m;
    }

    /**
     * 0 means no placing, so check it before showing a rank.
     */
    public long getActiveOrderId() {
        return activeOrderId;
    }

    public long getClosingDate() {
        return closingDate;
    }

    /**
     * The amount is in fen; for example, 150 means 1.50 yuan.
     */
    public long getMoney() {
        return money;
    }

}

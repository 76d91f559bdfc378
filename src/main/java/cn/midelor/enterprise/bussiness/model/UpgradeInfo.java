/*
 * Plain holder for a version-check reply: version code and name, release time, release notes,
 * whether the upgrade is forced, and the package download address.
 */
package cn.midelor.enterprise.bussiness.model;

/**
 * 版本升级信息（spay/upgrade/checkVersion 的应答）
 */
public class UpgradeInfo {
    public int versionCode;

    public String versionName;

    /** 发布时间（毫秒），0 表示未知 **/
    public long dateTime;

    /** 升级说明 **/
    public String message;

    /** 是否强制升级 **/
    public boolean mustUpgrade;

    /** 安装包下载地址 **/
    public String url;
}

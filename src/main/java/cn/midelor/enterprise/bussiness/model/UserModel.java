/*
 * Models a merchant admin account or a cashier. Only the fields annotated with DatabaseField are
 * stored in user_info: id, name, the password digest, the merchant number and name, phone and real
 * name. Permission flags, paging and password-reset fields exist only in memory and are lost when
 * the user is reloaded from the table. isAdmin defaults to "0" and is derived from userType by
 * initRole, which must run after userType has been filled.
 */
package cn.midelor.enterprise.bussiness.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户（商户主账户或收银员）。登录后保存在本地表 user_info 中；收银员列表由 Gson 按应答的键名填充。
 */
@DatabaseTable(tableName = "user_info")
public class UserModel {
    /** 用户类型：商户主账户 **/
    public static final int USER_TYPE_ADMIN = 101;

    /** 用户类型：收银员（userType 无法解析时的默认值） **/
    public static final int USER_TYPE_CASHIER = 103;

    /** 用户ID（服务端的 userId） **/
    @DatabaseField(id = true, columnName = "id")
    public long id;

    /**
     * Not a table column; only id is stored as the key.
     */
    public int uId;

    /** 登录名 **/
    @DatabaseField(columnName = "name")
    public String name;

    /** 本地保存的是密码摘要，见 UserInfoDB **/
    @DatabaseField(columnName = "pwd")
    public String pwd;

    /**
     * Like uId, userType and isAdmin, this field is not persisted, so it is 0 on a user read back
     * from the table.
     */
    public int merId;

    /**
     * initRole compares this with USER_TYPE_ADMIN; any other value, including 0 when unset, yields
     * a cashier.
     */
    public int userType;

    /** 商户号 **/
    @DatabaseField(columnName = "merchantId")
    public String merchantId;

    /** 商户名称 **/
    @DatabaseField(columnName = "merchantName")
    public String merchantName;

    /** 由 userType 得出："1" 主账户，"0" 收银员 **/
    public String isAdmin = "0";

    @DatabaseField(columnName = "phone")
    private String phone;

    @DatabaseField(columnName = "realname")
    private String realname;

    /**
     * Not a table column, so it is lost once the user is reloaded from the local table.
     */
    private String deptname;

    /** 是否有退款权限 "1"/"0" **/
    private String isRefundAuth;

    /** 是否可查看所有流水 "1"/"0" **/
    private String isOrderAuth;

    /** 是否可查看所有统计 1/0 **/
    private String isTotalAuth;

    /** 是否有活动权限 1/0 **/
    private String isActivityAuth;

    /** 是否启用 "1"/"0" **/
    private String enabled;

    /** 总页数，只记录在列表的第一条上 **/
    private int pageCount;

    /** 找回密码：验证码 **/
    private String code;

    /** 找回密码：新密码 **/
    private String IDNumber;

    /** 找回密码：商户号 **/
    private String mchId;

    /**
     * ORMLite needs this no-arg constructor to build objects from table rows.
     */
    public UserModel() {
    }

    /**
     * 由 userType 得出角色
     */
    public void initRole() {
        // Example: userType 101 gives "1", while 103 or an unset 0 gives "0". isAdmin is not kept
        // in step automatically, so call this again whenever userType changes.
        isAdmin = userType == USER_TYPE_ADMIN ? "1" : "0";
    }

    public long getId() {
        return id;
    }

    /**
     * id is the table's primary key, so changing it makes createOrUpdate and saveUser's cleanup
     * act on a different row.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getIsRefundAuth() {
        return isRefundAuth;
    }

    public void setIsRefundAuth(String isRefundAuth) {
        this.isRefundAuth = isRefundAuth;
    }

    public String getIsOrderAuth() {
        return isOrderAuth;
    }

    public void setIsOrderAuth(String isOrderAuth) {
        this.isOrderAuth = isOrderAuth;
    }

    public String getIsTotalAuth() {
        return isTotalAuth;
    }

    public void setIsTotalAuth(String isTotalAuth) {
        this.isTotalAuth = isTotalAuth;
    }

    public String getIsActivityAuth() {
        return isActivityAuth;
    }

    public void setIsActivityAuth(String isActivityAuth) {
        this.isActivityAuth = isActivityAuth;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Only the first element of a returned list carries a meaningful value; on the other elements
     * it stays 0.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }
}

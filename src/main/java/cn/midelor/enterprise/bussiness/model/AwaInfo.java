/*
 * ORMLite maps this class to the table awa_info, and userName is the primary key, so there is at
 * most one row per login name. startTime stores milliseconds as text rather than as a number.
 */
package cn.midelor.enterprise.bussiness.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收银员最近一次加载活动横幅的时间（每个登录名一条），收银台据此每天最多加载一次
 */
@DatabaseTable(tableName = "awa_info")
public class AwaInfo {
    /** 登录名 **/
    @DatabaseField(id = true, columnName = "userName")
    public String userName;

    /** 加载时间（毫秒） **/
    @DatabaseField(columnName = "startTime")
    public String startTime;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads.
     */
    public AwaInfo() {
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

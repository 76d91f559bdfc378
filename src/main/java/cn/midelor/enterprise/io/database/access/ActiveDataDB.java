/*
 * Lazily created singleton for the awa_info rows, keyed by login name. Each call fetches the DAO
 * from the application's database helper, so that helper must be available before use. Reads
 * swallow SQL errors and return null, while save passes errors to its caller.
 */
package cn.midelor.enterprise.io.database.access;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.model.AwaInfo;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 活动横幅加载记录表（awa_info）的读写
 */
public class ActiveDataDB {
    private static final String TAG = ActiveDataDB.class.getSimpleName();

    private static ActiveDataDB instance;

    /**
     * synchronized so that two threads calling this at the same time cannot create two instances.
     */
    public static synchronized ActiveDataDB getInstance() {
        if (instance == null) {
            instance = new ActiveDataDB();
        }
        return instance;
    }

    private Dao<AwaInfo, String> getDao() throws SQLException {
        return MainApplication.getContext().getHelper().getDao(AwaInfo.class);
    }

    /**
     * 按登录名查找记录；没有或读取失败时返回 null
     */
    public AwaInfo queryByID(String userName) {
        // Returns early for null instead of passing a null key to the DAO.
        if (userName == null) {
            return null;
        }
        try {
            return getDao().queryForId(userName);
        } catch (SQLException e) {
            Log.e(TAG, "queryByID() failed " + e.getMessage());
            return null;
        }
    }

    /**
     * 保存（或更新）该登录名的记录
     */
    public void save(AwaInfo info) throws SQLException {
        getDao().createOrUpdate(info);
    }
}

/*
 * Singleton access to the industry base-data table. query never returns null: it gives all rows
 * or, on an SQL error, an empty list. replace deletes every row and inserts the given list inside
 * one transaction, so the table is either fully replaced or left as it was.
 */
package cn.midelor.enterprise.io.database.access;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.model.ShopBaseDataInfo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 商户基础数据（行业）表的读写
 */
public class ShopBaseDataDB {
    private static final String TAG = ShopBaseDataDB.class.getSimpleName();

    private static ShopBaseDataDB instance;

    public static synchronized ShopBaseDataDB getInstance() {
        if (instance == null) {
            instance = new ShopBaseDataDB();
        }
        return instance;
    }

    private Dao<ShopBaseDataInfo, Long> getDao() throws SQLException {
        return MainApplication.getContext().getHelper().getDao(ShopBaseDataInfo.class);
    }

    /**
     * 读取全部数据；读取失败时返回空列表
     */
    public List<ShopBaseDataInfo> query() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "query() failed " + e.getMessage());
            return new ArrayList<ShopBaseDataInfo>();
        }
    }

    /**
     * 用 list 替换表中全部数据
     */
    public void replace(final List<ShopBaseDataInfo> list) throws SQLException {
        final Dao<ShopBaseDataInfo, Long> dao = getDao();
        // Running both steps in one transaction means a failed insert also undoes the delete, and
        // the exception propagates to the caller.
        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Removes all existing rows first so that entries absent from list disappear; an
                // empty list empties the table.
                dao.deleteBuilder().delete();
                for (ShopBaseDataInfo info : list) {
                    // createOrUpdate lets a repeated id in list replace the earlier entry instead
                    // of raising a constraint error.
                    dao.createOrUpdate(info);
                }
                return null;
            }
        });
    }
}

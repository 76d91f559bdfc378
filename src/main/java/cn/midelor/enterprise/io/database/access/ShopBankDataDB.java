/*
 * Singleton access to the bank base-data table. query returns all rows, or an empty list on
 * failure, so callers never need a null check. replace swaps the whole table for a new list inside
 * one transaction, so a failure rolls back and the old rows stay.
 */
package cn.midelor.enterprise.io.database.access;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.model.ShopBankBaseInfo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 银行基础数据表的读写
 */
public class ShopBankDataDB {
    private static final String TAG = ShopBankDataDB.class.getSimpleName();

    private static ShopBankDataDB instance;

    public static synchronized ShopBankDataDB getInstance() {
        if (instance == null) {
            instance = new ShopBankDataDB();
        }
        return instance;
    }

    private Dao<ShopBankBaseInfo, Long> getDao() throws SQLException {
        return MainApplication.getContext().getHelper().getDao(ShopBankBaseInfo.class);
    }

    /**
     * 读取全部数据；读取失败时返回空列表
     */
    public List<ShopBankBaseInfo> query() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "query() failed " + e.getMessage());
            return new ArrayList<ShopBankBaseInfo>();
        }
    }

    /**
     * 用 list 替换表中全部数据
     */
    public void replace(final List<ShopBankBaseInfo> list) throws SQLException {
        final Dao<ShopBankBaseInfo, Long> dao = getDao();
        // The delete and the inserts share one transaction: if any insert throws, the delete is
        // undone as well and the exception reaches the caller.
        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Clears every row first so that ids missing from list do not linger. An empty
                // list leaves the table empty.
                dao.deleteBuilder().delete();
                for (ShopBankBaseInfo info : list) {
                    // createOrUpdate rather than create, so a duplicate id in list overwrites
                    // instead of failing; the last entry with that id wins.
                    dao.createOrUpdate(info);
                }
                return null;
            }
        });
    }
}

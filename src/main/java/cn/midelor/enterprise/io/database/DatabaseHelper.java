/*
 * ORMLite open helper for enterprise.db at schema version 2. The TABLES array lists every entity.
 * onCreate creates each table if it is missing, and onUpgrade drops all of them and calls onCreate
 * again, so any version bump wipes the local user, base-data and banner records. Both methods turn
 * SQLException into RuntimeException, so a schema failure reaches the code that opened the
 * database.
 */
package cn.midelor.enterprise.io.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.midelor.enterprise.bussiness.model.AwaInfo;
import cn.midelor.enterprise.bussiness.model.ShopBankBaseInfo;
import cn.midelor.enterprise.bussiness.model.ShopBaseDataInfo;
import cn.midelor.enterprise.bussiness.model.UserModel;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库 enterprise.db，由 MainApplication 通过 OpenHelperManager 取得
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "enterprise.db";

    /**
     * Raising this number triggers onUpgrade on existing installs, which deletes all stored rows.
     */
    private static final int DATABASE_VERSION = 2;

    /** 本库的所有表 **/
    private static final Class<?>[] TABLES = {ShopBaseDataInfo.class, ShopBankBaseInfo.class, UserModel.class, AwaInfo.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // Using IfNotExists makes repeated calls harmless, e.g. when onUpgrade calls
                // onCreate.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Log.e(TAG, "create tables failed", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 表中只有可从服务端重新取得的数据，升级时删表重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors for tables that do not exist, such as a table added
                // in a newer version.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Log.e(TAG, "drop tables failed", e);
            throw new RuntimeException(e);
        }
        // Recreates the tables after dropping them; without this call the upgraded database would
        // have no tables.
        onCreate(database, connectionSource);
    }
}

/*
 * Opens a city database file at the given path read-only and loads every row of its city table
 * into City objects. The constructor opens the connection once and keeps it. getAllCity reads all
 * rows in one pass and uses getString to map missing columns or NULL values to empty strings, so
 * every value passed to the City setters is non-null.
 */
package cn.midelor.enterprise.io.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.midelor.enterprise.bussiness.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据库（由 assets/city.db 复制到 path），读取其中的 city 表
 */
public class CityDB {
    private static final String CITY_TABLE_NAME = "city";

    /**
     * Held for the object's whole lifetime; every query reuses this one connection.
     */
    private final SQLiteDatabase db;

    public CityDB(Context context, String path) {
        // With OPEN_READONLY, opening fails with an exception if no database file exists at path,
        // and no query can change the file.
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * 读取全部城市
     */
    public List<City> getAllCity() {
        List<City> list = new ArrayList<City>();
        // SELECT * returns columns in table order, so each value is looked up by column name
        // rather than by position.
        Cursor c = db.rawQuery("SELECT * FROM " + CITY_TABLE_NAME, null);
        try {
            while (c.moveToNext()) {
                City item = new City();
                item.setProvince(getString(c, "province"));
                item.setCity(getString(c, "city"));
                item.setNumber(getString(c, "number"));
                item.setFirstPY(getString(c, "firstpy"));
                item.setAllPY(getString(c, "allpy"));
                item.setAllFirstPY(getString(c, "allfirstpy"));
                list.add(item);
            }
        } finally {
            // Closed in finally so the cursor is released even if a setter throws partway through.
            c.close();
        }
        return list;
    }

    /**
     * 缺少的列或空值读作 ""
     */
    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex returns -1 for a missing column; both that case and SQL NULL read as "",
        // so a row with no allfirstpy gives an empty allFirstPY.
        if (index < 0 || c.isNull(index)) {
            return "";
        }
        return c.getString(index);
    }
}

/*
 * ORMLite entity for the shop_bank_data table, with id as the primary key plus a name and a type
 * tag; ORMLite builds rows through the no-arg constructor.
 */
package cn.midelor.enterprise.bussiness.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 银行基础数据，type 为 "2"
 */
@DatabaseTable(tableName = "shop_bank_data")
public class ShopBankBaseInfo {
    @DatabaseField(id = true, columnName = "id")
    public long id;

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "type")
    public String type;

    public ShopBankBaseInfo() {
    }
}

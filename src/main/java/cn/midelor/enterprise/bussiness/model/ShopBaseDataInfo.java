/*
 * ORMLite entity for the shop_base_data table, with id as the primary key plus a name and a type
 * tag; ORMLite builds rows through the no-arg constructor.
 */
package cn.midelor.enterprise.bussiness.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 商户基础数据（行业），type 为 "1"
 */
@DatabaseTable(tableName = "shop_base_data")
public class ShopBaseDataInfo {
    @DatabaseField(id = true, columnName = "id")
    public long id;

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "type")
    public String type;

    public ShopBaseDataInfo() {
    }
}

/*
 * Shows a shop's ID, name, address and phone, each in a row that disappears when its value is
 * empty. startActivity puts the model in the "shopModel" extra, onCreate reads it into shopModel,
 * and showShop renders it through setRow. The edit button sends the same model, with isAuth true,
 * to ShopAddActivity through showPage. Whenever this activity restarts, onRestart queries
 * ShopManager again and redraws, but only if the result is not null.
 */
package cn.midelor.enterprise.ui.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.shop.ShopManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.ShopModel;
import cn.midelor.enterprise.ui.activity.TemplateActivity;

/**
 * 门店信息：显示打开时带来的门店，编辑按钮打开 ShopAddActivity；从编辑页回来时重新查询门店。
 */
public class ShopActivity extends TemplateActivity
{
    /**
     * The shop currently on screen. It is null if the extra was absent, and then every row is
     * hidden. A non-null result from the query in onRestart replaces it.
     */
    private ShopModel shopModel;
    
    /**
     * 打开门店页，显示 shopModel
     */
    public static void startActivity(Context context, ShopModel shopModel)
    {
        Intent it = new Intent();
        // A context that is not an Activity has no task to start into, so it needs the new-task
        // flag.
        if (!(context instanceof Activity))
        {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        it.setClass(context, ShopActivity.class);
        // This key must match the one read in onCreate; ShopModel travels as a Serializable extra.
        it.putExtra("shopModel", shopModel);
        context.startActivity(it);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // This is read before showShop so that the first render uses the model that was passed in.
        shopModel = (ShopModel)getIntent().getSerializableExtra("shopModel");
        showShop();
        
        getViewById(R.id.shop_edit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("shopModel", shopModel);
                // True makes ShopAddActivity show the authenticated text. The keys match what that
                // page reads from its "bundle" extra.
                bundle.putBoolean("isAuth", true);
                showPage(ShopAddActivity.class, bundle);
            }
        });
    }
    
    @Override
    protected void onRestart()
    {
        // onRestart runs after any stop, not only after editing, so the query is repeated every
        // time the user comes back to this page.
        super.onRestart();
        // 编辑后门店可能已改，重新查询
        ShopManager.getInstance().searchShop(0, null, null, new UINotifyListener<ShopModel>()
        {
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                // 管理类可能在工作线程里调用 onError
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The error is shown through its toString; a null error shows nothing.
                        if (object != null)
                        {
                            showToastInfo(object.toString());
                        }
                    }
                });
            }
            
            @Override
            public void onSucceed(ShopModel result)
            {
                super.onSucceed(result);
                // A null result leaves the shop already on screen unchanged.
                if (result != null)
                {
                    shopModel = result;
                    showShop();
                }
            }
        });
    }
    
    private void showShop()
    {
        // Each ternary guards against a null shopModel, so the row is hidden instead of throwing.
        setRow(R.id.shop_row_id, R.id.shop_id, shopModel == null ? null : shopModel.getShopId());
        setRow(R.id.shop_row_name, R.id.shop_name, shopModel == null ? null : shopModel.getName());
        setRow(R.id.shop_row_address, R.id.shop_address, shopModel == null ? null : shopModel.getAddress());
        setRow(R.id.shop_row_phone, R.id.shop_phone, shopModel == null ? null : shopModel.getPhone());
    }
    
    /** 有值时显示该行，否则隐藏 **/
    private void setRow(int rowId, int valueId, String value)
    {
        // TextUtils.isEmpty treats both null and "" as having no value.
        boolean has = !TextUtils.isEmpty(value);
        ((TextView)getViewById(valueId)).setText(has ? value : "");
        // GONE takes the row out of the layout, so hidden rows leave no gaps.
        getViewById(rowId).setVisibility(has ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.shop_title);
    }
}

/*
 * A form for adding or editing a shop. It has name, address and phone fields, pre-filled from an
 * optional shopModel in the "bundle" extra, plus a line showing whether the merchant is
 * authenticated. setupTitleBar chooses the add or edit title by whether shopModel is null, so
 * shopModel must be assigned before the title bar is set up. save trims and checks the three
 * fields and builds a new ShopModel that copies only the shop ID of the edited shop. It sends that
 * model through ShopManager.saveShop, and a true result closes the page.
 */
package cn.midelor.enterprise.ui.activity.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.shop.ShopManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.ShopModel;
import cn.midelor.enterprise.ui.activity.TemplateActivity;

/**
 * 添加或编辑门店：打开时 "bundle" 里带 "isAuth"（商户是否已认证）和可选的 "shopModel"（要编辑的门店）。
 * 门店名称、地址、电话都要填写，保存后关闭本页。
 */
public class ShopAddActivity extends TemplateActivity
{
    /**
     * The shop being edited, or null when adding. It decides the title and whether an ID goes into
     * the save.
     */
    private ShopModel shopModel;
    
    private EditText etName, etAddress, etPhone;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing bundle counts as not authenticated.
        boolean isAuth = bundle != null && bundle.getBoolean("isAuth");
        shopModel = bundle == null ? null : (ShopModel)bundle.getSerializable("shopModel");
        setContentView(R.layout.activity_shop_add);
        
        ((TextView)getViewById(R.id.shop_add_auth)).setText(isAuth ? R.string.shop_auth_yes : R.string.shop_auth_no);
        etName = getViewById(R.id.shop_add_name);
        etAddress = getViewById(R.id.shop_add_address);
        etPhone = getViewById(R.id.shop_add_phone);
        // Only edit mode fills the fields; add mode starts with them empty.
        if (shopModel != null)
        {
            etName.setText(shopModel.getName());
            etAddress.setText(shopModel.getAddress());
            etPhone.setText(shopModel.getPhone());
        }
        
        getViewById(R.id.shop_add_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });
    }
    
    private void save()
    {
        // Trimming first means a field holding only spaces counts as empty.
        String name = etName.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || TextUtils.isEmpty(phone))
        {
            showToastInfo(R.string.shop_fields_required);
            return;
        }
        // A fresh model is built from the form. Only the ID is carried over from the edited shop,
        // so in add mode no ID is set.
        ShopModel shop = new ShopModel();
        if (shopModel != null)
        {
            shop.setShopId(shopModel.getShopId());
        }
        shop.setName(name);
        shop.setAddress(address);
        shop.setPhone(phone);
        ShopManager.getInstance().saveShop(shop, new UINotifyListener<Boolean>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                // The loading dialog opened here is closed in onPostExecute.
                showLoading(false, R.string.tx_confirm_loading);
            }
            
            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
                dismissLoading();
            }
            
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
                        if (object != null)
                        {
                            showToastInfo(object.toString());
                        }
                    }
                });
            }
            
            @Override
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
                // The Boolean can be null, and only an explicit true counts as saved. On false the
                // page stays open with the input kept, so the user can try again.
                if (result != null && result)
                {
                    showToastInfo(R.string.shop_saved);
                    // Closing the page returns to ShopActivity when it opened this page, and
                    // ShopActivity queries again in onRestart.
                    finish();
                }
            }
        });
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        // This reads shopModel, so shopModel has to be set before this runs.
        titleBar.setTitle(shopModel == null ? R.string.shop_add_title : R.string.shop_edit_title);
    }
}

/*
 * Shows merchant profile fields (ID, name, type, principal, phone, industry, address and
 * completion status) as rows that hide when empty, with an empty view shown when no row is
 * visible. onCreate uses the MerchantTempDataModel passed as "merchantData" in the "bundle" extra.
 * Without it, loadData queries PersonalManager with the logged-in number in MainApplication.phone.
 * Both paths end in showData, which turns the type and remark codes into text through typeText and
 * remarkText and passes each value to setRow.
 */
package cn.midelor.enterprise.ui.activity.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.shop.PersonalManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.MerchantTempDataModel;
import cn.midelor.enterprise.ui.activity.TemplateActivity;

/**
 * 商户资料：显示打开时带来的资料（"bundle" 里的 "merchantData"）；没带资料（或只带商户类型
 * "merchantType"）时按当前登录的手机号查询。没有值的字段不显示。
 */
public class ShopkeeperActivity extends TemplateActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopkeeper);
        
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing bundle, or a bundle without "merchantData", falls through to the network
        // query.
        MerchantTempDataModel data = bundle == null ? null : (MerchantTempDataModel)bundle.getSerializable("merchantData");
        if (data != null)
        {
            // The type is passed separately so that showData can still work when data is null.
            showData(data, data.getMerchantType());
        }
        else
        {
            loadData();
        }
    }
    
    private void loadData()
    {
        PersonalManager.getInstance().queryMerchantDataByTel(MainApplication.phone, new UINotifyListener<MerchantTempDataModel>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                // Only a spinner in the title bar is shown, not a blocking dialog, and
                // onPostExecute hides it again.
                titleBar.setRightLodingVisible(true);
            }
            
            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
                titleBar.setRightLodingVisible(false);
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
            public void onSucceed(MerchantTempDataModel result)
            {
                super.onSucceed(result);
                // null：没有资料（或出错，已由 onError 提示）
                showData(result, result == null ? null : result.getMerchantType());
            }
        });
    }
    
    /**
     * 显示资料；data 为 null 时只有商户类型（可能也没有）
     */
    private void showData(MerchantTempDataModel data, Integer merchantType)
    {
        // shown records whether any row became visible. The non-short-circuit |= still calls
        // setRow for every row after one has returned true, so every row is updated.
        boolean shown = false;
        shown |= setRow(R.id.shopkeeper_row_mch_id, R.id.shopkeeper_mch_id, data == null ? null : data.getMchId());
        shown |= setRow(R.id.shopkeeper_row_mch_name, R.id.shopkeeper_mch_name, data == null ? null : data.getMchName());
        shown |= setRow(R.id.shopkeeper_row_type, R.id.shopkeeper_type, typeText(merchantType));
        shown |= setRow(R.id.shopkeeper_row_principal, R.id.shopkeeper_principal, data == null ? null : data.getPrincipal());
        shown |= setRow(R.id.shopkeeper_row_phone, R.id.shopkeeper_phone, data == null ? null : data.getPhone());
        shown |= setRow(R.id.shopkeeper_row_industry, R.id.shopkeeper_industry, data == null ? null : data.getIndustry());
        shown |= setRow(R.id.shopkeeper_row_address, R.id.shopkeeper_address, data == null ? null : data.getAddress());
        // remarkText returns null for codes other than "1" and "0", which hides the row.
        shown |= setRow(R.id.shopkeeper_row_remark, R.id.shopkeeper_remark, data == null ? null : remarkText(data.getRemark()));
        // When all eight rows are hidden, for example because the query returned null, the empty
        // view appears instead.
        getViewById(R.id.shopkeeper_empty).setVisibility(shown ? View.GONE : View.VISIBLE);
    }
    
    /** 商户类型：1 个体，2 企业 **/
    private String typeText(Integer merchantType)
    {
        if (merchantType == null)
        {
            return null;
        }
        // Switching on an Integer unboxes it, and the null check above keeps that from throwing.
        switch (merchantType)
        {
            case 1:
                return getString(R.string.shopkeeper_type_1);
            case 2:
                return getString(R.string.shopkeeper_type_2);
            default:
                // An unknown code is shown as its plain number, for example 3 shows "3", so the
                // row stays visible.
                return String.valueOf(merchantType);
        }
    }
    
    /** remark："1" 资料已完善，"0" 未完善 **/
    private String remarkText(String remark)
    {
        // Calling equals on the literal is safe for a null remark, which ends up returning null
        // below.
        if ("1".equals(remark))
        {
            return getString(R.string.shopkeeper_remark_1);
        }
        if ("0".equals(remark))
        {
            return getString(R.string.shopkeeper_remark_0);
        }
        return null;
    }
    
    /** 有值时显示该行并返回 true，否则隐藏 **/
    private boolean setRow(int rowId, int valueId, String value)
    {
        boolean has = !TextUtils.isEmpty(value);
        ((TextView)getViewById(valueId)).setText(has ? value : "");
        getViewById(rowId).setVisibility(has ? View.VISIBLE : View.GONE);
        // The return value lets showData decide whether to show the empty view.
        return has;
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        // The title is the same whether the data was passed in or queried.
        titleBar.setTitle(R.string.shopkeeper_title);
    }
}

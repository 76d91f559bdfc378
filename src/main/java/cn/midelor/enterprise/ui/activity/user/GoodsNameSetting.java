/*
 * Lets the user view and submit the goods name. onCreate reads an optional GoodsMode stored under
 * "body" in the intent's "bundle" extra, and initView fills the screen from its status. Status 0
 * shows the pending name with editing and submit disabled, 1 shows the approved body and also
 * stores it in MainApplication.body, and 2 shows the rejected pending name for resubmission.
 * Submitting trims the text, rejects empty text or any listed special character, then sends it
 * through UserManager.updateOrAddBody and closes the screen on success.
 */
package cn.midelor.enterprise.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.bussiness.model.GoodsMode;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 配置商品名称
 */

public class GoodsNameSetting extends TemplateActivity implements View.OnClickListener
{
    
    private EditText goods_name_edit;
    
    private Button goods_name_submit_btn;
    
    private TextView body_info;
    
    private TextView good_info;
    
    /**
     * Stays null when the intent carries no "bundle" extra; initView then leaves every view at its
     * layout default.
     */
    GoodsMode goodsMode = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_name_setting);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null)
        {
            goodsMode = (GoodsMode)bundle.get("body");
        }
        
        initView(goodsMode);
        initListener();
    }
    
    private void initView(GoodsMode goodsModes)
    {
        goods_name_edit = getViewById(R.id.goods_name_edit);
        goods_name_submit_btn = getViewById(R.id.goods_name_submit_btn);
        body_info = getViewById(R.id.body_info);
        good_info = getViewById(R.id.good_info);
        if (null != ApiConstant.bankType && !"".equals(ApiConstant.bankType) && ApiConstant.bankType == 1)
        {// 该银行类型下的商品通道描述
            good_info.setText(getResources().getString(R.string.goods_name_setting_des_xy));
        }
        if (goodsModes != null)
        {
            String status = goodsModes.getStatus();
            
            // Values other than 0, 1 and 2, a missing status among them, leave the layout defaults.
            switch (Utils.Integer.tryParse(status, -1))
            {
                case 0:
                    body_info.setVisibility(View.VISIBLE);
                    body_info.setText(R.string.tx_verify_loading);
                    goods_name_edit.setText(goodsModes.getTmpName());
                    goods_name_submit_btn.setVisibility(View.GONE);
                    // Together with the hidden submit button, the disabled field means a status-0
                    // name cannot be changed from this screen.
                    goods_name_edit.setEnabled(false);
                    break;
                
                case 1:
                    body_info.setVisibility(View.VISIBLE);
                    body_info.setText(R.string.audit_through);
                    // Only status 1 writes into the static MainApplication.body, and it shows the
                    // approved body rather than the temporary name used by statuses 0 and 2.
                    MainApplication.body = goodsModes.getBody();
                    goods_name_edit.setText(goodsModes.getBody());
                    goods_name_submit_btn.setVisibility(View.VISIBLE);
                    break;
                
                case 2:
                    body_info.setVisibility(View.VISIBLE);
                    body_info.setText(R.string.tx_verify_fail);
                    goods_name_edit.setText(goodsModes.getTmpName());
                    goods_name_submit_btn.setVisibility(View.VISIBLE);
                    break;
            }
        }
        
    }
    
    private void initListener()
    {
        goods_name_submit_btn.setOnClickListener(this);
    }
    
    /**
     * The left button only finishes the activity; the three right-side callbacks do nothing.
     */
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(getStringById(R.string.goods_name));
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener()
        {
            
            @Override
            public void onRightLayClick()
            {
            }
            
            @Override
            public void onRightButtonClick()
            {
            }
            
            @Override
            public void onRightButLayClick()
            {
            }
            
            @Override
            public void onLeftButtonClick()
            {
                GoodsNameSetting.this.finish();
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.goods_name_submit_btn:
                // Trimming first means a name made only of spaces counts as empty and is rejected
                // before the character check.
                String content = goods_name_edit.getText().toString().trim();
                if (isAbsoluteNullStr(content))
                {
                    showToastInfo(getStringById(R.string.goods_name_not_be_empty));
                    goods_name_edit.setFocusable(true);
                    return;
                }
                // 正则表达式
                String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                // The class matches one character from a set of ASCII and full-width punctuation,
                // and find succeeds if any such character appears anywhere. For example,
                // "Tea&Cake" is rejected for '&', while "Tea Cake" passes because space is not in
                // the set.
                Pattern pattern = Pattern.compile(regEx);
                Matcher m = pattern.matcher(content);
                if (m.find())
                {
                    showToastInfo(getStringById(R.string.not_contain_special));
                    goods_name_edit.setFocusable(true);
                    return;
                }
                // Reached only when the trimmed text is non-empty and contains no listed
                // character.
                sumit(content);
                break;
        }
    }
    
    private void sumit(String body)
    {
        // dismissLoading is called from onPostExecute, onError and onSucceed, so whichever of
        // these callbacks arrives closes the dialog. A true result shows the auditing toast and
        // finishes the screen, while false leaves the entered text in place.
        UserManager.updateOrAddBody(body, new UINotifyListener<Boolean>()
        {
            public void onPreExecute()
            {
                super.onPreExecute();
                showLoading(false, getStringById(R.string.public_submitting));
            }
            
            public void onPostExecute()
            {
                super.onPostExecute();
                dismissLoading();
            }
            
            public void onError(Object object)
            {
                super.onError(object);
                dismissLoading();
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
            }
            
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
                dismissLoading();
                if (result)
                {
                    showToastInfo(getStringById(R.string.submit_success_auditing));
                    finish();
                }
            }
        });
        
    }
}

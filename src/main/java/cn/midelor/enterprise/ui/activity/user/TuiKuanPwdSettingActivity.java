/*
 * Lets the merchant set a six-digit refund password. On creation it asks RefundManager whether a
 * password already exists, and the answer sets pwdSet and shows or hides the old-password field.
 * submit() then checks the fields in turn. Only when every check passes does it call setRefundPwd,
 * with a loading indicator, and the screen closes on a true result.
 */
package cn.midelor.enterprise.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.refund.RefundManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.ui.activity.TemplateActivity;

/**
 * 设置商户的退款密码（6 位数字）：已设置过时要先输入原密码。只有管理员能设置（服务器校验）。
 */
public class TuiKuanPwdSettingActivity extends TemplateActivity
{
    /**
     * Old, new and repeated password inputs; the old one is read only while pwdSet is true.
     */
    private EditText oldPwd, newPwd, repeatPwd;
    
    /** 商户已设置退款密码 **/
    private boolean pwdSet;
    
    /**
     * No extras are needed, because onCreate looks up the password state itself.
     */
    public static void startActivity(Context context)
    {
        context.startActivity(new Intent(context, TuiKuanPwdSettingActivity.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan_pwd_setting);
        oldPwd = getViewById(R.id.tuikuan_pwd_old);
        newPwd = getViewById(R.id.tuikuan_pwd_new);
        repeatPwd = getViewById(R.id.tuikuan_pwd_repeat);
        getViewById(R.id.tuikuan_pwd_submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
        // 已设置时才显示原密码
        RefundManager.getInstant().isRefundPwdSet(new UINotifyListener<Boolean>()
        {
            @Override
            public void onError(Object object)
            {
                super.onError(object);
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
            }
            
            @Override
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
                // A null result counts as not set. Until this callback arrives pwdSet stays false,
                // so a submit made before then sends an empty old password.
                pwdSet = result != null && result;
                oldPwd.setVisibility(pwdSet ? View.VISIBLE : View.GONE);
            }
        });
    }
    
    private void submit()
    {
        // matches() tests the whole string, so the new password must be exactly six digits:
        // "123456" passes, while "12345" and "12345a" fail.
        String pwd = newPwd.getText().toString();
        // The checks run in a fixed order and stop at the first failure: missing old password,
        // then the new password's format, then the repeat.
        if (pwdSet && isAbsoluteNullStr(oldPwd.getText().toString()))
        {
            showToastInfo(R.string.tuikuanpwd_hint_old);
        }
        else if (!pwd.matches("\\d{6}"))
        {
            showToastInfo(R.string.tuikuanpwd_format);
        }
        else if (!pwd.equals(repeatPwd.getText().toString()))
        {
            showToastInfo(R.string.tx_pass_notdiff);
        }
        else
        {
            // When no password exists yet, the old password is sent as an empty string instead of
            // the hidden field's text.
            RefundManager.getInstant().setRefundPwd(pwdSet ? oldPwd.getText().toString() : "", pwd,
                new UINotifyListener<Boolean>()
                {
                    @Override
                    public void onPreExecute()
                    {
                        super.onPreExecute();
                        // Shown before the request runs; both onError and onSucceed dismiss it.
                        showLoading(false, R.string.tx_confirm_loading);
                    }
                    
                    @Override
                    public void onError(final Object object)
                    {
                        super.onError(object);
                        // UI work from the error callback is posted to the main thread. The
                        // indicator is dismissed and the server's message, if any, is toasted.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissLoading();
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
                        dismissLoading();
                        // Only a true result shows the success text and closes the screen; false
                        // or null just leaves the form open once the indicator is gone.
                        if (result != null && result)
                        {
                            showToastInfo(R.string.tuikuanpwd_succ);
                            finish();
                        }
                    }
                });
        }
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.tuikuanpwd_title);
    }
}

/*
 * Checks the old, new and repeated passwords locally, one after another, and sends only the new
 * password and the user id to UserManager.updatePdw. The first failing check shows its toast and
 * stops, so the order of checks decides which message appears. On success the in-memory
 * MainApplication.pwd_tag is updated before the screen finishes, so later old-password checks
 * compare against the new value.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.utils.VerifyUtil;

/**
 * 修改登录密码：原密码在本地与登录时的密码（MainApplication.pwd_tag）比对，只把新密码发给服务器。
 * <p>
 * UserManager.updatePdw 成功时也先调 onError("重置密码成功!")（在后台线程），再返回 true。
 */
public class ChanagePwdActivity extends TemplateActivity
{
    private EditText oldPwd, newPwd, repeatPwd;
    
    public static void startActivity(Context context)
    {
        context.startActivity(new Intent(context, ChanagePwdActivity.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanage_pwd);
        oldPwd = getViewById(R.id.chanage_pwd_old);
        newPwd = getViewById(R.id.chanage_pwd_new);
        repeatPwd = getViewById(R.id.chanage_pwd_repeat);
        getViewById(R.id.chanage_pwd_submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
    }
    
    private void submit()
    {
        // Read once and kept final, because onSucceed stores exactly this value into pwd_tag.
        final String pwd = newPwd.getText().toString();
        // The old password is compared with the value held in memory, not with the server, so no
        // request is sent when it is wrong.
        if (isAbsoluteNullStr(oldPwd.getText().toString()))
        {
            showToastInfo(R.string.chanagepwd_hint_old);
        }
        else if (!oldPwd.getText().toString().equals(MainApplication.pwd_tag))
        {
            showToastInfo(R.string.chanagepwd_old_wrong);
        }
        else if (isAbsoluteNullStr(pwd))
        {
            showToastInfo(R.string.tx_newpass_notnull);
        }
        else if (!VerifyUtil.verifyValid(pwd, VerifyUtil.TYPE_PASSWORD))
        {
            showToastInfo(R.string.show_pass_prompt);
        }
        else if (!pwd.equals(repeatPwd.getText().toString()))
        {
            showToastInfo(R.string.tx_pass_notdiff);
        }
        else
        {
            // userId is sent in its decimal string form.
            UserManager.updatePdw(pwd, String.valueOf(MainApplication.userId), new UINotifyListener<Boolean>()
            {
                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    showLoading(false, R.string.tx_confirm_loading);
                }
                
                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    // Posted to the UI thread because onError may run on a background thread. The
                    // loading dialog is dismissed here as well as in onSucceed, so it closes on
                    // either path.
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
                    // 成功的提示已由 onError 给出
                    if (result != null && result)
                    {
                        // Updating pwd_tag lets a second change in the same session check against
                        // the new password.
                        MainApplication.pwd_tag = pwd;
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
        titleBar.setTitle(R.string.chanagepwd_title);
    }
}

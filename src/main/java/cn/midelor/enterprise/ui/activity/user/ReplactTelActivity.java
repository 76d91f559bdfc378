/*
 * Changes the account's bound phone number in two steps. The get-code button checks the new number
 * with checkPhone, disables itself, starts a 60-second TimeCount and asks
 * UserManager.getRegisterCode to send a code to it; any failure calls stopCountdown to free the
 * button at once. The submit button checks the number, code and password, and then replasePhone
 * sends the current MainApplication.phone together with the new number, the password and the
 * trimmed code. On true it stores the new number in MainApplication.phone and closes. The field
 * time holds the running countdown and is shared by getRegisterCode, stopCountdown and onDestroy.
 */
package cn.midelor.enterprise.ui.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.utils.VerifyUtil;

/**
 * 更换绑定的手机号码：新号码收短信验证码，凭验证码和登录密码更换；成功后记下新号码。
 * <p>
 * UserManager 在后台线程里调用 onError，所以 onError 里只通过 runOnUiThread 改界面。
 */
public class ReplactTelActivity extends TemplateActivity
{
    private EditText phone, code, pwd;
    
    private Button getCode;
    
    /**
     * The current countdown, or null. Each code request replaces it and stopCountdown clears it.
     */
    private TimeCount time;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replact_tel);
        phone = getViewById(R.id.replace_tel_phone);
        code = getViewById(R.id.replace_tel_code);
        pwd = getViewById(R.id.replace_tel_pwd);
        getCode = getViewById(R.id.replace_tel_get_code);
        getCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Validation runs before the countdown starts, so an invalid number never disables
                // the button.
                if (checkPhone())
                {
                    getRegisterCode(phone.getText().toString());
                }
            }
        });
        getViewById(R.id.replace_tel_submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!checkPhone())
                {
                    return;
                }
                // The checks run in order and only the first missing field is reported.
                if (isAbsoluteNullStr(code.getText().toString()))
                {
                    showToastInfo(R.string.tx_ver_code);
                }
                else if (isAbsoluteNullStr(pwd.getText().toString()))
                {
                    showToastInfo(R.string.register_pwd_notnull);
                }
                else
                {
                    // Only the code is trimmed; the new number and the password are sent exactly
                    // as typed.
                    replasePhone(phone.getText().toString(), pwd.getText().toString(), code.getText().toString().trim());
                }
            }
        });
    }
    
    /** 新手机号不为空且格式正确，否则提示 **/
    private boolean checkPhone()
    {
        // The number is checked untrimmed: first for emptiness, then for format with VerifyUtil's
        // phone type.
        String tel = phone.getText().toString();
        if (isAbsoluteNullStr(tel))
        {
            showToastInfo(R.string.tx_phone_notnull);
            return false;
        }
        if (!VerifyUtil.verifyValid(tel, VerifyUtil.TYPE_PHONE))
        {
            showToastInfo(R.string.tx_phone_formart);
            return false;
        }
        return true;
    }
    
    /**
     * 给新号码发验证码。先开始倒计时，失败时马上恢复按钮。
     */
    private void getRegisterCode(String telNumber)
    {
        // Disabling the button before the request blocks a second tap while the countdown runs.
        getCode.setEnabled(false);
        // 60000 ms with 1000 ms ticks gives about one onTick per second for a minute, and each
        // tick updates the label.
        time = new TimeCount(60000, 1000);
        time.start();
        UserManager.getRegisterCode(telNumber, "replacePhone", new UINotifyListener<Integer>()
        {
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (object != null)
                        {
                            showToastInfo(object.toString());
                        }
                        // The error text comes first, then the button is freed so the user can ask
                        // again right away.
                        stopCountdown();
                    }
                });
            }
            
            @Override
            public void onSucceed(Integer result)
            {
                super.onSucceed(result);
                // 0 已发送，2 失败（原因已由 onError 提示）
                if (result != null && result == 0)
                {
                    showToastInfo(R.string.tx_vercode_message);
                }
                else
                {
                    // Any result other than 0, including null, frees the button.
                    stopCountdown();
                }
            }
        });
    }
    
    private void replasePhone(final String newPhone, String password, String smsCode)
    {
        // The old number comes from MainApplication.phone, which must hold the logged-in number.
        UserManager.replasePhone(MainApplication.phone, newPhone, password, smsCode, new UINotifyListener<Boolean>()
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
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // onPostExecute is not overridden here, so each outcome closes the loading
                        // dialog itself.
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
                if (result != null && result)
                {
                    // Updating the global value means later code that reads MainApplication.phone
                    // uses the new number.
                    MainApplication.phone = newPhone;
                    showToastInfo(R.string.replacetel_succ);
                    finish();
                }
            }
        });
    }
    
    /** 停止倒计时并恢复按钮 **/
    private void stopCountdown()
    {
        // Cancelling stops any further onTick that would overwrite the restored label, and setting
        // time to null makes onDestroy skip it.
        if (time != null)
        {
            time.cancel();
            time = null;
        }
        getCode.setEnabled(true);
        getCode.setText(R.string.tx_vercode_again);
    }
    
    @Override
    protected void onDestroy()
    {
        // A timer left running after the activity is gone would keep changing getCode, so it is
        // cancelled here.
        if (time != null)
        {
            time.cancel();
        }
        super.onDestroy();
    }
    
    class TimeCount extends CountDownTimer
    {
        public TimeCount(final long millisInFuture, final long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish()
        {
            // When the timer runs out, the button comes back with the same label that
            // stopCountdown sets, though time itself is not cleared.
            getCode.setEnabled(true);
            getCode.setText(R.string.tx_vercode_again);
        }
        
        @Override
        public void onTick(final long millisUntilFinished)
        {
            // For example, with 45300 ms left the label reads the again-text, then 45, then the
            // seconds text; integer division drops the fraction.
            getCode.setText(getString(R.string.tx_vercode_again) + millisUntilFinished / 1000 + getString(R.string.tx_second));
        }
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.replacetel_title);
    }
}

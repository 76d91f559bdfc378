/*
 * Registers a new merchant from a phone number, an SMS code, a password entered twice and an
 * optional channel code. The get-code button checks the phone number, then starts a 60-second
 * TimeCount that keeps the button disabled, then asks UserManager for a "register" code. The
 * submit button checks the fields in a fixed order and calls UserManager.register, disabling
 * itself and showing loading until a result arrives. The time field holds the running countdown so
 * that stopCountdown and onDestroy can cancel it. A non-null UserModel ends the screen.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.bussiness.model.UserModel;
import cn.midelor.enterprise.utils.EditTextWatcher;
import cn.midelor.enterprise.utils.VerifyUtil;

/**
 * 注册新商户：手机号、短信验证码、密码、确认密码、渠道编号（选填）。注册成功后回到登录页。
 * <p>
 * UserManager 在后台线程里调用 onError，所以 onError 里只通过 runOnUiThread 改界面。
 */
public class RegisterNewActivity extends TemplateActivity
{
    /**
     * Input fields. channel is optional and is never checked before submitting.
     */
    private EditText userPhone, code, pwd, repeatPwd, channel;
    
    private Button getCode, submit;
    
    private ImageView iv_clearPhone;
    
    private TextView serviceLink, protectionLink;
    
    /**
     * The running countdown, or null. Countdown sets it and stopCountdown clears it. onFinish
     * leaves it set, so onDestroy may cancel a timer that has already finished.
     */
    private TimeCount time;
    
    /**
     * 还没有账户，不需要登录
     */
    @Override
    protected boolean isLoginRequired()
    {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        // initView must run before setLister, because setLister attaches listeners to the views
        // that initView looks up.
        initView();
        setLister();
    }
    
    private void initView()
    {
        userPhone = getViewById(R.id.register_phone);
        code = getViewById(R.id.register_code);
        pwd = getViewById(R.id.register_pwd);
        repeatPwd = getViewById(R.id.register_repeat_pwd);
        channel = getViewById(R.id.register_channel);
        getCode = getViewById(R.id.register_get_code);
        submit = getViewById(R.id.register_submit);
        iv_clearPhone = getViewById(R.id.register_clear_phone);
        serviceLink = getViewById(R.id.register_service_link);
        protectionLink = getViewById(R.id.register_protection_link);
        
        // 手机号有内容时显示清除图标
        EditTextWatcher editTextWatcher = new EditTextWatcher();
        // Only onAfterTextChanged does anything. onExecute is left empty on purpose.
        editTextWatcher.setOnTextChanaged(new EditTextWatcher.OnTextChanged()
        {
            @Override
            public void onExecute(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void onAfterTextChanged(Editable s)
            {
                // GONE rather than INVISIBLE, so the hidden icon takes no space in the layout.
                iv_clearPhone.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        userPhone.addTextChangedListener(editTextWatcher);
    }
    
    private void setLister()
    {
        iv_clearPhone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text fires the watcher above, which then hides this icon.
                userPhone.setText("");
            }
        });
        
        serviceLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showProtocol("service");
            }
        });
        
        protectionLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showProtocol("protection");
            }
        });
        
        getCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String telNumber = userPhone.getText().toString();
                // These are the same first two checks that submit runs. Only a non-empty number in
                // a valid format reaches getRegisterCode.
                if (isAbsoluteNullStr(telNumber))
                {
                    showToastInfo(R.string.tx_phone_notnull);
                    userPhone.requestFocus();
                }
                else if (!VerifyUtil.verifyValid(telNumber, VerifyUtil.TYPE_PHONE))
                {
                    showToastInfo(R.string.tx_phone_formart);
                    userPhone.requestFocus();
                }
                else
                {
                    getRegisterCode(telNumber);
                }
            }
        });
        
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String telNumber = userPhone.getText().toString();
                String password = pwd.getText().toString();
                String repPassword = repeatPwd.getText().toString();
                // 依次校验，遇到第一个不通过的就提示并停下，不发请求
                if (isAbsoluteNullStr(telNumber))
                {
                    // Example: with a valid phone, code and password but a repeat of "abc124"
                    // against "abc123", the chain stops at the mismatch branch and focuses the
                    // repeat field.
                    showToastInfo(R.string.tx_phone_notnull);
                    userPhone.requestFocus();
                }
                else if (!VerifyUtil.verifyValid(telNumber, VerifyUtil.TYPE_PHONE))
                {
                    showToastInfo(R.string.tx_phone_formart);
                    userPhone.requestFocus();
                }
                else if (isAbsoluteNullStr(code.getText().toString()))
                {
                    showToastInfo(R.string.tx_ver_code);
                    code.requestFocus();
                }
                else if (isAbsoluteNullStr(password))
                {
                    showToastInfo(R.string.register_pwd_notnull);
                    pwd.requestFocus();
                }
                else if (!VerifyUtil.verifyValid(password, VerifyUtil.TYPE_PASSWORD))
                {
                    showToastInfo(R.string.show_pass_prompt);
                    pwd.requestFocus();
                }
                else if (isAbsoluteNullStr(repPassword))
                {
                    showToastInfo(R.string.tx_repeatpass_notnull);
                    repeatPwd.requestFocus();
                }
                else if (!password.equals(repPassword))
                {
                    showToastInfo(R.string.tx_pass_notdiff);
                    repeatPwd.requestFocus();
                }
                else
                {
                    // Channel and code are trimmed before sending. The passwords are sent exactly
                    // as typed, and they were compared the same way.
                    register(telNumber, password, repPassword, channel.getText().toString().trim(),
                        code.getText().toString().trim());
                }
            }
        });
    }
    
    /**
     * 打开协议页：flag "service" 服务申请协议，"protection" 用户隐私保护条款
     */
    private void showProtocol(String flag)
    {
        // The flag goes in the "flag" extra for ProtocolActivity to read.
        Intent intent = new Intent(this, ProtocolActivity.class);
        intent.putExtra("flag", flag);
        startActivity(intent);
    }
    
    /**
     * 获取注册验证码。先开始倒计时并禁用按钮，防止重复发送；失败时马上恢复按钮。
     */
    private void getRegisterCode(String telNumber)
    {
        Countdown();
        UserManager.getRegisterCode(telNumber, "register", new UINotifyListener<Integer>()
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
                        // Runs inside runOnUiThread because it changes the button's state and
                        // text.
                        stopCountdown();
                    }
                });
            }
            
            @Override
            public void onSucceed(Integer result)
            {
                super.onSucceed(result);
                // 0 已发送，2 失败（原因已由 onError 提示，这里只恢复按钮）
                if (result != null && result == 0)
                {
                    // Only a result of exactly 0 keeps the countdown running. Null or any other
                    // value restores the button at once.
                    showToastInfo(R.string.tx_vercode_message);
                }
                else
                {
                    stopCountdown();
                }
            }
        });
    }
    
    /**
     * 提交注册；成功后提示并回到登录页
     */
    private void register(String telNumber, String password, String repPassword, String channelCode,
        String smsCode)
    {
        UserManager.register(telNumber, password, repPassword, channelCode, smsCode, new UINotifyListener<UserModel>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                // Disabled so that a second tap cannot send a second registration. Both onError
                // and onSucceed enable it again.
                submit.setEnabled(false);
                showLoading(false, R.string.register_loading);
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
                        dismissLoading();
                        submit.setEnabled(true);
                        if (object != null)
                        {
                            showToastInfo(object.toString());
                        }
                    }
                });
            }
            
            @Override
            public void onSucceed(UserModel result)
            {
                super.onSucceed(result);
                dismissLoading();
                // Enabled again even when the result is null, so the user can correct the fields
                // and retry.
                submit.setEnabled(true);
                // null 表示注册失败（原因已由 onError 提示）
                if (result != null)
                {
                    showToastInfo(R.string.register_success);
                    // finish returns to the screen that started registration. No login data is
                    // passed back.
                    finish();
                }
            }
        });
    }
    
    /**
     * 60 秒倒计时，每秒刷新按钮文字
     */
    private void Countdown()
    {
        // The button is disabled before the timer starts, so a second tap cannot create a second
        // timer while one is running.
        getCode.setEnabled(false);
        // 60000 ms in total, with a tick every 1000 ms.
        time = new TimeCount(60000, 1000);
        time.start();
    }
    
    /**
     * 停止倒计时并恢复按钮
     */
    private void stopCountdown()
    {
        // The null check lets stopCountdown run safely when no countdown was ever started or it
        // was already stopped.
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
        if (time != null)
        {
            // Cancelling stops later ticks from touching the button of a destroyed activity.
            time.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * A non-static inner class, so its callbacks can reach getCode directly.
     */
    class TimeCount extends CountDownTimer
    {
        public TimeCount(final long millisInFuture, final long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        
        @Override
        public void onFinish()
        {// 计时完毕时触发
            getCode.setEnabled(true);
            getCode.setText(R.string.tx_vercode_again);
        }
        
        @Override
        public void onTick(final long millisUntilFinished)
        {// 计时过程显示
            // Re-disabled on every tick, so the button stays off for the whole countdown.
            getCode.setEnabled(false);
            // millisUntilFinished / 1000 is the whole seconds left. For example, 42500 ms shows 42
            // between the two strings.
            getCode.setText(getString(R.string.tx_vercode_again) + millisUntilFinished / 1000 + getString(R.string.tx_second));
        }
    }
    
    @Override
    protected void setupTitleBar()
    {
        // TemplateActivity.setContentView calls this. super runs first so these settings override
        // its defaults.
        super.setupTitleBar();
        titleBar.setLeftButtonVisible(true);
        titleBar.setTitle(R.string.register_title);
    }
}

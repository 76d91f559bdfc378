/*
 * Drives the password-reset screen. The user enters a phone number and requests a verification
 * code, then submits that code, a new password typed twice and a merchant id. The get-code button
 * starts a 60-second TimeCount countdown that disables and relabels the button, and it sends the
 * request through UserManager.getRegisterCode with "pwdCode"; the returned status decides whether
 * the countdown is cut short. The confirm button checks the fields in a fixed order and only then
 * hands a UserModel to findPass, which calls UserManager.checkData and opens WelcomeActivity on
 * success. A shared text watcher and a focus listener show or hide the clear icons beside the
 * fields, and tapping an icon empties its field through clearImage.
 */
package cn.midelor.enterprise.ui.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.bussiness.model.UserModel;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.utils.EditTextWatcher;
import cn.midelor.enterprise.utils.VerifyUtil;

public class FindPassWordActivity extends TemplateActivity
{
    /**
     * Only userPhone, code, newPwd, repeatPwd and mch_id feed the submitted UserModel; shop_name
     * and shop_id take part only in the clear-icon handling.
     */
    private EditText newPwd, repeatPwd, userPhone, shop_name, shop_id, mch_id;
    
    private EditText code;
    
    private Button confirm, getCode;
    
    /**
     * The countdown from the most recent get-code tap. It stays null until the first tap, each
     * Countdown call replaces it, and it is cancelled in onDestroy and when the code request
     * returns status 2.
     */
    private TimeCount time;
    
    /**
     * Tapping a clear icon (iv_clear*, iv_newPwd, iv_repeatPwd, iv_mch_id) empties its field. The
     * *_promt icons are never shown by this code; they are only hidden once their field receives
     * text.
     */
    private ImageView iv_newPwd, iv_repeatPwd, iv_clearPhone, iv_clearName, iv_clearID, iv_tel_promt, iv_id_promt,
        iv_shop_promt, iv_newPwd_promt, iv_repeatPwd_promt, iv_mch_id;
    
    @Override
    protected boolean isLoginRequired()
    {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView, and initView before setLister, because
        // setLister attaches listeners to fields that initView fills; in the other order those
        // fields would still be null.
        setContentView(R.layout.findpassword);
        initView();
        setLister();
        
    }
    
    private void setLister()
    {
        iv_clearPhone.setOnClickListener(clearImage);
        iv_clearName.setOnClickListener(clearImage);
        iv_clearID.setOnClickListener(clearImage);
        iv_mch_id.setOnClickListener(clearImage);
        confirm.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                
                // The checks run in order and stop at the first failure, each with its own toast:
                // phone format, code present, new password present, repeat present, new password
                // at least 8 characters, then the two passwords equal. For example, "abc12345"
                // repeated as "abc1234" passes the length check (8 characters) and fails on
                // equality.
                if (!isAbsoluteNullStr(userPhone.getText().toString()))
                {
                    if (!VerifyUtil.verifyValid(userPhone.getText().toString(), VerifyUtil.TYPE_PHONE))
                    {
                        showToastInfo(R.string.tx_phone_formart);
                        userPhone.setFocusable(true);
                    }
                    
                    else if (isAbsoluteNullStr(code.getText().toString()))
                    {
                        showToastInfo(R.string.tx_ver_code);
                    }
                    else if (isAbsoluteNullStr(newPwd.getText().toString()))
                    {
                        showToastInfo(R.string.tx_newpass_notnull);
                    }
                    else if (isAbsoluteNullStr(repeatPwd.getText().toString()))
                    {
                        showToastInfo(R.string.tx_repeatpass_notnull);
                    }
                    else if (newPwd.getText().toString().length() < 8)
                    {
                        showToastInfo(R.string.show_pass_prompt);
                    }
                    else if (!newPwd.getText().toString().equals(repeatPwd.getText().toString()))
                    {
                        showToastInfo(R.string.tx_pass_notdiff);
                    }
                    else
                    {
                        // Reached only when every check passed; the model carries the entered
                        // code, password, phone and merchant id to findPass.
                        UserModel userModel = new UserModel();
                        userModel.setCode(code.getText().toString());
                        userModel.setIDNumber(newPwd.getText().toString());
                        userModel.setPhone(userPhone.getText().toString());
                        userModel.setMchId(mch_id.getText().toString());
                        findPass(userModel);
                    }
                }
                else
                {
                    // The phone field is empty by isAbsoluteNullStr, so none of the other fields
                    // is looked at.
                    showToastInfo(R.string.tx_phone_notnull);
                    userPhone.setFocusable(true);
                }
                
            }
        });
        
        getCode.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final String telNumber = userPhone.getText().toString();
                if (!"".equals(telNumber) && telNumber != null)
                {
                    // The phone format rule is the same VerifyUtil.TYPE_PHONE check the confirm
                    // button uses, so a code cannot be requested for a number that submit would
                    // later reject.
                    if (VerifyUtil.verifyValid(userPhone.getText().toString(), VerifyUtil.TYPE_PHONE))
                    {
                        // The countdown starts and the button is disabled before the request goes
                        // out, so repeated taps cannot send a second request while the first is
                        // pending.
                        Countdown();
                        getCode.setEnabled(false);
                        UserManager.getRegisterCode(telNumber, "pwdCode", new UINotifyListener<Integer>()
                        {
                            @Override
                            public void onPreExecute()
                            {
                                super.onPreExecute();
                                // The title bar's right-side loading indicator shows while the
                                // request runs; both onError and onSucceed hide it again.
                                titleBar.setRightLodingVisible(true);
                            }
                            
                            @Override
                            public void onError(final Object object)
                            {
                                super.onError(object);
                                if (object != null)
                                {
                                    showToastInfo(object.toString());
                                }
                                // Re-enabling the button here does not outlast a running
                                // countdown, because the next onTick disables it again, so a retry
                                // is normally possible only once the countdown ends.
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        titleBar.setRightLodingVisible(false, false);
                                        getCode.setEnabled(true);
                                    }
                                });
                            }
                            
                            @Override
                            public void onSucceed(Integer result)
                            {
                                super.onSucceed(result);
                                
                                // As in onError, these re-enable calls are undone by the
                                // countdown's next tick; only case 2 below stops the countdown, so
                                // the button stays locked for the full 60 seconds otherwise.
                                titleBar.setRightLodingVisible(false, false);
                                getCode.setEnabled(true);
                                getCode.setClickable(true);
                                
                                // 0 shows the code-sent message, 2 the failure message, and -4 the
                                // timeout message; any other value only clears the spinner.
                                switch (result)
                                {
                                    case 0:
                                        showToastInfo(R.string.tx_vercode_message);
                                        break;
                                    
                                    case 2:
                                        showToastInfo(R.string.tx_vercode_fail);
                                        getCode.setEnabled(true);
                                        getCode.setClickable(true);
                                        getCode.setText(R.string.tx_vercode_again);
                                        // onFinish is called directly to restore the retry label,
                                        // and cancel stops further ticks; without cancel the next
                                        // onTick would disable the button and overwrite the label
                                        // again.
                                        if (time != null)
                                        {
                                            time.onFinish();
                                            time.cancel();
                                        }
                                        break;
                                    
                                    case -4:
                                        showToastInfo(R.string.connection_timeout);
                                        break;
                                }
                                
                            }
                        });
                    }
                    else
                    {
                        showToastInfo(R.string.tx_phone_formart);
                        userPhone.setFocusable(true);
                    }
                }
                else
                {
                    showToastInfo(R.string.tx_phone_notnull);
                    userPhone.setFocusable(true);
                }
            }
        });
    }
    
    /**
     * One listener serves every clear icon and picks the field by the tapped view's id. Setting ""
     * fires the field's text watcher like any other edit, so the icon updates in
     * onAfterTextChanged follow.
     */
    private View.OnClickListener clearImage = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_clearPhone:
                    userPhone.setText("");
                    break;
                
                case R.id.iv_clearName:
                    shop_name.setText("");
                    break;
                
                case R.id.iv_clearID:
                    shop_id.setText("");
                    break;
                
                case R.id.iv_mch_id:
                    mch_id.setText("");
                    break;
                
                case R.id.iv_newPwd:
                    newPwd.setText("");
                    break;
                case R.id.iv_repeatPwd:
                    repeatPwd.setText("");
                    break;
            }
            
        }
    };
    
    private void Countdown()
    {
        // 60000 ms in total with 1000 ms ticks gives a 60-second countdown that updates the button
        // label once a second.
        time = new TimeCount(60000, 1000);
        time.start();
    }
    
    private void findPass(UserModel userModel)
    {
        // The request's result decides the outcome. True shows the success toast, opens
        // WelcomeActivity and closes this screen. False only dismisses the loading dialog, leaving
        // the form filled for another try.
        UserManager.checkData(userModel, new UINotifyListener<Boolean>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                showLoading(false, getString(R.string.tx_confirm_loading));
            }
            
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                dismissLoading();
                // The error object, when present, is shown through toString; a null error only
                // closes the dialog.
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
            }
            
            @Override
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
                dismissLoading();
                if (result)
                {
                    showToastInfo(R.string.tx_modify_succ);
                    showPage(WelcomeActivity.class);
                    // finish after showPage takes this screen off the back stack, so Back does not
                    // return to the filled-in form.
                    finish();
                }
                
            }
        });
        
    }
    
    private void initView()
    {
        newPwd = getViewById(R.id.newPwd);
        repeatPwd = getViewById(R.id.repeatPwd);
        userPhone = getViewById(R.id.userPhone);
        shop_name = getViewById(R.id.shop_name);
        shop_id = getViewById(R.id.shop_id);
        code = getViewById(R.id.code);
        confirm = getViewById(R.id.confirm);
        iv_tel_promt = getViewById(R.id.iv_tel_promt);
        iv_id_promt = getViewById(R.id.iv_id_promt);
        iv_clearPhone = getViewById(R.id.iv_clearPhone);
        iv_clearName = getViewById(R.id.iv_clearName);
        iv_clearID = getViewById(R.id.iv_clearID);
        iv_shop_promt = getViewById(R.id.iv_shop_promt);
        iv_repeatPwd = (ImageView)this.getViewById(R.id.iv_repeatPwd);
        iv_newPwd = (ImageView)this.getViewById(R.id.iv_newPwd);
        iv_newPwd_promt = getViewById(R.id.iv_newPwd_promt);
        iv_repeatPwd_promt = getViewById(R.id.iv_repeatPwd_promt);
        // iv_newPwd and iv_repeatPwd get clearImage here, while the other clear icons get it in
        // setLister; both paths share the same listener instance.
        iv_newPwd.setOnClickListener(clearImage);
        iv_repeatPwd.setOnClickListener(clearImage);
        getCode = getViewById(R.id.getCode);
        mch_id = getViewById(R.id.mch_id);
        iv_mch_id = getViewById(R.id.iv_mch_id);
        // One watcher instance is attached to five fields, so onAfterTextChanged is not told which
        // field changed and relies on focus checks to decide which icons to touch.
        EditTextWatcher editTextWatcher = new EditTextWatcher();
        editTextWatcher.setOnTextChanaged(new EditTextWatcher.OnTextChanged()
        {
            
            @Override
            public void onExecute(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void onAfterTextChanged(Editable s)
            {
                // Non-empty text: the focused field among userPhone, shop_name and shop_id shows
                // its clear icon and hides the other two along with its own prompt icon. For
                // example, typing "1" into the focused phone field shows iv_clearPhone and hides
                // iv_tel_promt.
                if (s != null && s.length() >= 1)
                {
                    if (newPwd.hasFocusable())
                    {
                        if (newPwd.getText().length() > 0)
                        {
                            iv_newPwd.setVisibility(View.VISIBLE);
                            iv_newPwd_promt.setVisibility(View.GONE);
                        }
                        else
                        {
                            iv_newPwd.setVisibility(View.GONE);
                        }
                    }
                    
                    if (repeatPwd.hasFocusable())
                    {
                        if (repeatPwd.getText().length() > 0)
                        {
                            iv_repeatPwd.setVisibility(View.VISIBLE);
                            iv_repeatPwd_promt.setVisibility(View.GONE);
                        }
                        else
                        {
                            iv_repeatPwd.setVisibility(View.GONE);
                        }
                    }
                    
                    if (userPhone.isFocused())
                    {
                        iv_clearPhone.setVisibility(View.VISIBLE);
                        iv_clearName.setVisibility(View.GONE);
                        iv_clearID.setVisibility(View.GONE);
                        iv_tel_promt.setVisibility(View.GONE);
                    }
                    else if (shop_name.isFocused())
                    {
                        iv_clearName.setVisibility(View.VISIBLE);
                        iv_clearPhone.setVisibility(View.GONE);
                        iv_clearID.setVisibility(View.GONE);
                        iv_shop_promt.setVisibility(View.GONE);
                    }
                    else if (shop_id.isFocused())
                    {
                        iv_clearID.setVisibility(View.VISIBLE);
                        iv_clearName.setVisibility(View.GONE);
                        iv_clearPhone.setVisibility(View.GONE);
                        iv_id_promt.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Empty text: whichever of the three fields holds focus, all three clear icons
                    // are hidden, since there is nothing left to clear.
                    if (userPhone.isFocused())
                    {
                        iv_clearName.setVisibility(View.GONE);
                        iv_clearPhone.setVisibility(View.GONE);
                        iv_clearID.setVisibility(View.GONE);
                    }
                    else if (shop_name.isFocused())
                    {
                        iv_clearName.setVisibility(View.GONE);
                        iv_clearPhone.setVisibility(View.GONE);
                        iv_clearID.setVisibility(View.GONE);
                    }
                    else if (shop_id.isFocused())
                    {
                        iv_clearName.setVisibility(View.GONE);
                        iv_clearPhone.setVisibility(View.GONE);
                        iv_clearID.setVisibility(View.GONE);
                    }
                }
                
            }
        });
        // code and mch_id get no watcher, so iv_mch_id's visibility is never changed by this class
        // and stays as the layout sets it.
        newPwd.addTextChangedListener(editTextWatcher);
        repeatPwd.addTextChangedListener(editTextWatcher);
        userPhone.addTextChangedListener(editTextWatcher);
        shop_name.addTextChangedListener(editTextWatcher);
        shop_id.addTextChangedListener(editTextWatcher);
        // The focus listener covers moments the watcher cannot see: focus arriving at or leaving a
        // field changes no text, so without it a clear icon would stay visible on a field the user
        // has left.
        userPhone.setOnFocusChangeListener(listenerFocus);
        shop_name.setOnFocusChangeListener(listenerFocus);
        shop_id.setOnFocusChangeListener(listenerFocus);
        
    }
    
    /**
     * 图片消失
     */
    private final View.OnFocusChangeListener listenerFocus = new View.OnFocusChangeListener()
    {
        // On gaining focus a field shows its clear icon only when it holds at least one character;
        // on losing focus its icon is always hidden. Moving from a filled phone field to shop_name
        // therefore hides iv_clearPhone and shows iv_clearName only if shop_name has text.
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            switch (v.getId())
            {
                case R.id.shop_id:
                    if (hasFocus)
                    {
                        if (shop_id.getText().length() >= 1)
                        {
                            iv_clearID.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            iv_clearID.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        iv_clearID.setVisibility(View.GONE);
                    }
                    break;
                
                case R.id.userPhone:
                    if (hasFocus)
                    {
                        if (userPhone.getText().length() >= 1)
                        {
                            iv_clearPhone.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            iv_clearPhone.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        iv_clearPhone.setVisibility(View.GONE);
                    }
                    break;
                
                case R.id.shop_name:
                    if (hasFocus)
                    {
                        if (shop_name.getText().length() >= 1)
                        {
                            iv_clearName.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            iv_clearName.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        iv_clearName.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    
    /**
     * An inner class, so its callbacks can reach getCode. onTick runs about once per interval, and
     * onFinish runs when the time runs out or when it is called directly, as in the status-2
     * handler.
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
            getCode.setClickable(true);
            getCode.setText(R.string.tx_vercode_again);
        }
        
        @Override
        public void onTick(final long millisUntilFinished)
        {// 计时过程显示
            getCode.setEnabled(false);
            getCode.setClickable(false);
            // The label is the retry text followed by the whole seconds left and the seconds text;
            // for example, 59400 ms left gives 59 through integer division.
            getCode.setText(getString(R.string.tx_vercode_again) + millisUntilFinished / 1000 + getString(R.string.tx_second));
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the countdown so it no longer writes into getCode after the screen is closed.
        if (null != time)
        {
            time.cancel();
        }
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setLeftButtonVisible(true);
        titleBar.setTitle(R.string.title_forget_pwd);
    }
}

/*
 * Runs the login screen. On start it may forward straight to the cashier history page, or back
 * into the main screen, when a merchant is already set. Otherwise it restores the saved shop id,
 * user name and password from the "login" preferences. With a network it schedules a version
 * check, and without one it offers the wireless settings. The version check ends in an upgrade
 * dialog, an app exit, or startLogin, which enters MainActivity only if an account is already
 * logged in. The static isOrder flag and the handler registered under id 2 decide whether the main
 * screen opens on order details instead of the default entry.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.account.LocalAccountManager;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.upgrade.UpgradeManager;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.UpgradeInfo;
import cn.midelor.enterprise.bussiness.model.UserModel;
import cn.midelor.enterprise.io.database.access.UserInfoDB;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.activity.reward.CashierHistoryActivity;
import cn.midelor.enterprise.ui.activity.user.FindPassWordActivity;
import cn.midelor.enterprise.ui.widget.CommonConfirmDialog;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.utils.AESHelper;
import cn.midelor.enterprise.utils.DialogHelper;
import cn.midelor.enterprise.utils.EditTextWatcher;
import cn.midelor.enterprise.utils.FileUtils;
import cn.midelor.enterprise.utils.GlobalConstant;
import cn.midelor.enterprise.utils.HandlerManager;
import cn.midelor.enterprise.utils.Logger;
import cn.midelor.enterprise.utils.NetworkUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {

    /**
     * Log tag used when the local user query in isLocaUserLogin fails.
     */
    private static final String TAG = WelcomeActivity.class.getCanonicalName();
    private Button btn_login;
    private Context mContext;
    private RelativeLayout introduction;
    private boolean logflag;
    private EditText user_name;
    private EditText userPwd;
    private EditText shop_id;
    private TextView tvVersion;
    private TextView register;
    private TextView tv_debug;
    /**
     * Static so it outlives any one instance: startActivity(Context) sets it before the launch,
     * and fowardToCashierHistoryActivity and enterMain clear it once they have acted on it, so a
     * pending order hand-off is consumed only once.
     */
    public static boolean isOrder = false;
    protected void initPromt() {

    }

    /**
     * Each clear icon is meant to be visible only while its field has focus and holds at least one
     * character; the "_promt" icons are only ever hidden, by the text watcher, in this class.
     */
    private ImageView iv_clearMId, iv_clearUser, iv_clearPwd, iv_clearPwd_promt, iv_user_promt, iv_clearMId_promt;
    private CheckBox login_remember;
    private ImageView up_image;
    private LinearLayout up_layout;
    private View line;
    private boolean mustUpgrade = false;
    /**
     * The "login" preferences file: initVale reads shop_id, user_name and userPwd from it, and a
     * successful login writes user_name and userPwd back.
     */
    private SharedPreferences sp;
    private String shopID;
    private int[] imageResId; // 图片ID
    private List<ImageView> imageViews; // 滑动的图片集合
    private ViewPager viewPager; // android-support-v4中的滑动组件
    private int currentItem = 0; // 当前图片的索引号
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an existing instance goes through the same forwarding check as a
        // fresh launch.
        if (fowardToCashierHistoryActivity(intent)) {
            return;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips layout, handler registration and the version check, because the
        // activity is already finishing after forwarding.
        if (fowardToCashierHistoryActivity(getIntent())) {
            return;
        }
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dMetrics = new DisplayMetrics();
        // The metrics are only logged; nothing below depends on them.
        this.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        int widthPixels = dMetrics.widthPixels;
        int heightPixels = dMetrics.heightPixels;
        float density = dMetrics.density;
        Log.i("jdoe", "widthPixels-->" + widthPixels + ",heightPixels-->" + heightPixels + ",density-->" + density);
        try {

            // Any failure reading the MAC address is only logged, so it can never stop the screen
            // from starting.
            NetworkUtils.getLocalMacAddress();
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        // The guide screen is opened when its flag is false, but this activity still goes on to
        // build its own layout below.
        if (!WelcomeGuideActivity.getFlag()) {
            showPage(WelcomeGuideActivity.class);

        }
        mContext = this;
        setContentView(R.layout.activity_guide);

        /**
         * 注册handler 监听
         */
        HandlerManager.registerHandler(2, handler);
        // Must be loaded before initVale runs, because initVale reads every stored field from it.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        btn_login = (Button) this.getViewById(R.id.btn_login);
        tvVersion = (TextView) this.getViewById(R.id.tv_versionName);
        // initView has to run first: initVale writes into the EditText fields that initView looks
        // up, and would hit null fields otherwise.
        initView();
        initVale();
        // 删除已安装好APK
        clearInstalledAPK();
        // The network state decides between the delayed version check and the "open network"
        // dialog; setLister runs in both cases.
        boolean isNetWork = NetworkUtils.isNetWorkValid(this);
        if (isNetWork) {
            // A one-shot Timer: the task fires once after 200 ms on the timer's own thread,
            // cancels the timer so that thread ends, and posts checkVersion back to the UI thread.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // the one task: its timer thread ends with it
                    timer.cancel();
                    runOnUiThread(new Runnable() { // UI thread
                        @Override
                        public void run() {
                            checkVersion();
                        }
                    });
                }
            };
            timer.schedule(task, 200);
        }
        else {
            // Without a network, OK opens the wireless settings in a new task and finishes this
            // screen; cancel does nothing, which leaves the login form usable.
            DialogInfo dialogInfo = new DialogInfo(mContext, getString(R.string.no_network), getString(R.string.to_open_network),
                    getString(R.string.to_open), 8, new DialogInfo.HandleBtn() {
                public void handleOkBtn() {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    WelcomeActivity.this.finish();
                }

                public void handleCancleBtn() {

                }
            }, null);
            DialogHelper.resize(this, dialogInfo);
            dialogInfo.show();;
        }
        setLister();
    }

    private MainActivity activity;

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when it has called finish(), so callers stop their own setup. It never
     * forwards while MainApplication.merchantId is empty. With a merchant id, a pending isOrder is
     * consumed and HandlerManager is notified with (8, 2); otherwise a non-empty activeId extra
     * opens CashierHistoryActivity with the three extras. Example: merchantId "123", isOrder
     * false, activeId "a1" gives true; merchantId empty with the same extras gives false.
     */
    private boolean fowardToCashierHistoryActivity(Intent it) {
        boolean forwarded = false;
        String activeId = it.getStringExtra("activeId");
        String activeName = it.getStringExtra("activeName");
        String content = it.getStringExtra("content");
        if (!TextUtils.isEmpty(MainApplication.merchantId)) {
            if (isOrder){
                isOrder = false;
                HandlerManager.notifyMessage(8, 2);
                finish();
                forwarded=true;
            }else {
                if (!TextUtils.isEmpty(activeId)) {
                    CashierHistoryActivity.startActivity(this, activeId, activeName, content);
                    finish();
                    forwarded = true;
                }
            }
        }
        return forwarded;
    }

    /**
     * Carries the three extras that fowardToCashierHistoryActivity reads back by the same keys;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void startActivity(Context context, String activeId, String activeName, String content) {
        Intent it = new Intent();
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClass(context, WelcomeActivity.class);
        it.putExtra("activeId", activeId);
        it.putExtra("activeName", activeName);
        it.putExtra("content", content);
        context.startActivity(it);
    }

    public static void startActivity(Context context) {
        Intent it = new Intent();
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClass(context, WelcomeActivity.class);
        // Set before the launch so the forwarding check sees it when the intent arrives.
        isOrder = true;
        context.startActivity(it);
    }

    private void setLister() {
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLogin(v);
            }
        });

        tvVersion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The version label leads to FindPassWordActivity, and this screen is registered
                // in MainApplication.updatePwdActivities.
                showPage(FindPassWordActivity.class);
                MainApplication.updatePwdActivities.add(WelcomeActivity.this);
            }
        });
    }

    /**
     * Fills the three fields from preferences. An empty stored password is written as is; a
     * non-empty one is decrypted with AESHelper, and if decryption throws the password field keeps
     * its current text. Because onResume calls this too, text typed before leaving the screen is
     * replaced by the stored values on return.
     */
    private void initVale() {
        shopID = sp.getString("shop_id", "");
        String pwd = sp.getString("userPwd", "");

        String userNmae = sp.getString("user_name", "");
        if (pwd == null || "".equals(pwd)) {
            userPwd.setText(pwd);
        } else {
            try {
                userPwd.setText(AESHelper.decrypt("AES_KEY_PLACEHOLDER", pwd));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        shop_id.setText(shopID);
        user_name.setText(userNmae);

    }

    @Override
    protected void onResume() {
        // Refreshes the fields from preferences each time the screen comes back, including after
        // onCreate.
        initVale();
        super.onResume();

    }

    private void initView() {
        login_remember = getViewById(R.id.login_remember);
        // Its length is the page count that MyAdapter reports.
        imageResId = new int[]{R.drawable.n_icon_login_01, R.drawable.n_icon_login_02,};
        imageViews = new ArrayList<ImageView>();
        up_image = (ImageView) findViewById(R.id.up_image);
        up_layout = (LinearLayout) findViewById(R.id.up_layout);
        line = getViewById(R.id.line);
        user_name = getViewById(R.id.user_name);
        userPwd = getViewById(R.id.userPwd);
        shop_id = getViewById(R.id.shop_id);
        iv_clearMId = getViewById(R.id.iv_clearMId);
        iv_clearUser = getViewById(R.id.iv_clearUser);
        iv_clearPwd = getViewById(R.id.iv_clearPwd);
        iv_clearMId.setOnClickListener(clearImage);
        iv_clearUser.setOnClickListener(clearImage);
        iv_clearPwd.setOnClickListener(clearImage);
        iv_clearPwd_promt = getViewById(R.id.iv_clearPwd_promt);
        iv_user_promt = getViewById(R.id.iv_user_promt);
        iv_clearMId_promt = getViewById(R.id.iv_clearMId_promt);
        tv_debug = getViewById(R.id.tv_debug);
        // The label shows the trial-version text in parentheses only when GlobalConstant.isDebug
        // is true, and is empty otherwise.
        tv_debug.setText(GlobalConstant.isDebug ? "(" + getString(R.string.tx_try_version) + ")" : "");
        tv_debug.setTextColor(Color.BLUE);

        introduction = getViewById(R.id.introduction);
        introduction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPage(IntroductionActivity.class);

            }
        });

		 // Toggles the shop id row on each tap; because shopIdHidden starts true, the first tap
		 // shows the row, the line and the other icon. Hiding it leaves shop_id focusable.
		 up_image.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
				 if (shopIdHidden) {
  					 up_layout.setVisibility(View.VISIBLE);
					 up_image.setImageResource(R.drawable.n_icon_an);
					 line.setVisibility(View.VISIBLE);
					 shop_id.setFocusable(true);
					 shopIdHidden = false;
				 } else {
					 up_layout.setVisibility(View.GONE);
					 line.setVisibility(View.GONE);
					 up_image.setImageResource(R.drawable.n_icon_up);
					 shopIdHidden = true;
				 }
			 }
		 });
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(RegisterNewActivity.class);

            }
        });

        // When ApiConstant.bankType is 1, the register link is hidden with INVISIBLE, which keeps
        // its layout space.
        if (ApiConstant.bankType != null) {
            if (!"".equals(ApiConstant.bankType)) {
                if (ApiConstant.bankType == 1) {
                    register.setVisibility(View.INVISIBLE);
                }
            }
        }

        user_name.setOnFocusChangeListener(listener);
        userPwd.setOnFocusChangeListener(listener);

        // One watcher serves all three fields, so it works out which field changed by checking
        // which one has focus. Example: typing "a" into the focused user name shows iv_clearUser;
        // deleting back to empty hides the user, password and shop id clear icons and
        // iv_user_promt.
        EditTextWatcher editTextWatcher = new EditTextWatcher();
        editTextWatcher.setOnTextChanaged(new EditTextWatcher.OnTextChanged() {

            @Override
            public void onExecute(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {
                if (user_name.isFocused()) {
                    if (user_name.getText().toString().length() >= 1) {
                        iv_clearUser.setVisibility(View.VISIBLE);
                    } else {
                        iv_clearUser.setVisibility(View.GONE);
                        iv_clearPwd.setVisibility(View.GONE);
                        iv_clearMId.setVisibility(View.GONE);
                        iv_user_promt.setVisibility(View.GONE);
                    }
                } else if (userPwd.isFocused()) {
                    if (userPwd.getText().toString().length() >= 1) {
                        iv_clearPwd.setVisibility(View.VISIBLE);
                    } else {
                        iv_clearPwd.setVisibility(View.GONE);
                        iv_clearMId.setVisibility(View.GONE);
                        iv_clearUser.setVisibility(View.GONE);
                        iv_clearPwd_promt.setVisibility(View.GONE);
                    }
                } else if (shop_id.isFocused()) {
                    iv_clearUser.setVisibility(View.GONE);
                    iv_clearPwd.setVisibility(View.GONE);
                    iv_clearMId_promt.setVisibility(View.GONE);
                }

            }
        });
        user_name.addTextChangedListener(editTextWatcher);
        userPwd.addTextChangedListener(editTextWatcher);
        shop_id.addTextChangedListener(editTextWatcher);

    }

    /**
     * 清除输入文本信息
     */
    private View.OnClickListener clearImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener for all three icons; the view id picks which field is emptied, and any
            // other id is ignored.
            switch (v.getId()) {
                case R.id.iv_clearMId:
                    shop_id.setText("");
                    break;
                case R.id.iv_clearUser:
                    user_name.setText("");
                    break;
                case R.id.iv_clearPwd:
                    userPwd.setText("");
                    break;
            }
        }
    };

    /**
     * 编剧框焦点选择监听
     */
    public boolean shopIdHidden = true;
    /**
     * Shows a field's clear icon only when that field gains focus with at least one character, and
     * always hides it when focus is lost.
     */
    private final View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.shop_id:
                    if (hasFocus) {
                        Editable text_shop_id = shop_id.getText();
                        if (text_shop_id.length() >= 1) {
                            iv_clearMId.setVisibility(View.VISIBLE);
                        } else {
                            iv_clearMId.setVisibility(View.GONE);
                        }
                    } else {
                        iv_clearMId.setVisibility(View.GONE);
                    }
                    break;

                case R.id.user_name:
                    if (hasFocus) {
                        Editable text = user_name.getText();
                        if (text.length() >= 1) {
                            iv_clearUser.setVisibility(View.VISIBLE);
                        } else {
                            iv_clearUser.setVisibility(View.GONE);
                        }
                    } else {
                        iv_clearUser.setVisibility(View.GONE);
                    }
                    break;
                case R.id.userPwd:
                    if (hasFocus) {
                        Editable text_pwd = userPwd.getText();
                        if (text_pwd.length() >= 1) {
                            iv_clearPwd.setVisibility(View.VISIBLE);
                        } else {
                            iv_clearPwd.setVisibility(View.GONE);
                        }
                    } else {
                        iv_clearPwd.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        // 当Activity显示出来后，每三秒钟切换一次图片索引
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // A new executor is made on every onStart because onStop shuts the previous one down and a
        // shut-down executor cannot take new tasks; the first tick comes after 1 second, then
        // every 3 seconds.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * 换行切换任务
     */
    private class ScrollTask implements Runnable {

        /**
         * Advances the page index and wraps it to 0 past the last image, e.g. with two images 0,
         * 1, 0, 1. It only changes currentItem, and moves no page itself.
         */
        public void run() {
            synchronized (viewPager) {

                currentItem = (currentItem + 1) % imageViews.size();
            }
        }

    }

    @Override
    protected boolean isLoginRequired() {
        // This screen asks for no logged-in account, since it is where login happens.
        return false;
    }

    /**
     * Enters MainActivity only when an account is already logged in; otherwise it does nothing and
     * the user stays on the form to log in by hand.
     */
    private void startLogin() {
        if (LocalAccountManager.getInstance().isLoggedIn()) {
            Intent it = new Intent();
            it.setClass(this, MainActivity.class);
            it.putExtra("registPromptStr", "WelcomeActivity");
            startActivity(it);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
        }
    }

    /**
     * 处理红包请求,调用生成红包api
     *
     */
    public void sendWxRedpack(String openId) {
        // Only errors produce visible output: a non-null error is shown in a dialog built on the
        // UI thread, and a null one is ignored.
        OrderManager.getInstance().wxRedpack(openId, new UINotifyListener<Order>() {

            @Override
            public void onError(final Object object) {
                super.onError(object);

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (object != null) {
                            DialogInfo dialog = new DialogInfo(WelcomeActivity.this, getString(R.string.public_cozy_prompt), "" + object.toString(), "确定",
                                    0, null, null);
                            DialogHelper.resize(WelcomeActivity.this, dialog);
                            dialog.show();
                        }
                    }
                });

            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();

            }

            @Override
            public void onSucceed(Order result) {
                super.onSucceed(result);
            }

        });

    }

    /**
     * The user name is checked before the password, so only the first missing field is reported.
     * The shop id may be empty. A network check comes last, so login is only attempted with both
     * fields filled and a valid network.
     */
    public void onLogin(View v) {
        String sID = shop_id.getText().toString();
        String name = user_name.getText().toString();
        String pwd = userPwd.getText().toString();
        if ("".equals(name)) {
            showToastInfo(getString(R.string.show_user_name));
            user_name.setFocusable(true);
        } else if ("".equals(pwd)) {
            showToastInfo(getString(R.string.pay_refund_pwd));
            userPwd.setFocusable(true);
        }
        else {
            if (NetworkUtils.isNetWorkValid(this)) {
                login(name, pwd, sID);
            } else {
                showToastInfo(getString(R.string.show_no_network));
            }
        }

    }

    /**
     * Any matching row counts as a successful local login; a SQLException is logged and yields
     * false, the same as no match.
     */
    private boolean isLocaUserLogin(String name, String pwd) {
        boolean localLoginFlag = false;
        try {
            UserModel userModel = UserInfoDB.getInstance().queryUser(0L, name, pwd, null);
            if (userModel != null) {
                localLoginFlag = true;
            }
        } catch (SQLException e) {
            Log.e(TAG, "isLocaUserLogin() failed " + e.getMessage());
        }
        return localLoginFlag;
    }

    /**
     * 正式登陆
     */
    private void login(final String username, final String password, final String mId) {
        // Loading is shown in onPreExecute and dismissed in each later callback; imei and imsi are
        // the field values, "no" unless changed elsewhere.
        LocalAccountManager.getInstance().loginAsync(mId, username, password, imei, imsi, false, new UINotifyListener<Boolean>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading(false, getString(R.string.show_login_loading));
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                dismissLoading();

            }

            @Override
            public void onError(final Object object) {
                super.onError(object);

                dismissLoading();
                if (object != null) {
                    showToastInfo(object.toString());

                }

            }

            @Override
            public void onSucceed(Boolean result) {
                super.onSucceed(result);
                dismissLoading();
                // A false result only dismisses the loading dialog, leaving the user on the form
                // without a message.
                if (result) {

                    sp.edit().putString("user_name", user_name.getText().toString()).commit();
                    // The stored password is cleared first and written again only when "remember"
                    // is checked, so unchecking it removes a previously saved password. If
                    // encryption throws, the cleared value stays.
                    sp.edit().putString("userPwd", "").commit();
                    if (login_remember.isChecked()) {

                        try {
                            String pwd = AESHelper.encrypt("AES_KEY_PLACEHOLDER", userPwd.getText().toString());
                            sp.edit().putString("userPwd", pwd).commit();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    // These globals come from the same field text that was just submitted.
                    ApiConstant.OFFLINE = false;
                    MainApplication.pwd_tag = userPwd.getText().toString();
                    MainApplication.userName = user_name.getText().toString();
                    MainApplication.isRegisterUser = true;

                    enterMain();
                }

            }

        });
    }

    private void enterMain() {

        // isOrder picks the entry point and is cleared before finish(), so a later normal login
        // opens the default entry.
        MainActivity.startActivity(WelcomeActivity.this, isOrder ? "OrderDetailsActivity" : "WelcomeActivity");
        isOrder = false;
        finish();
    }

    private void derviceAction(String username, String password) {
        // The error text is shown through a dialog posted to the UI thread; a true result shows a
        // confirmation toast, and a false one shows nothing.
        LocalAccountManager.getInstance().activateDevice(username, password, imei, imsi, new UINotifyListener<Boolean>() {
            @Override
            public void onError(final Object object) {
                super.onError(object);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (object != null) {
                            DialogHelper.showDialog(null, object.toString(), R.string.btnOk, WelcomeActivity.this).show();
                        }
                    }
                });
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading(true, "正在激活设备，请稍候...");
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                dismissLoading();
            }

            @Override
            public void onSucceed(Boolean result) {
                super.onSucceed(result);
                if (result) {
                    showToastInfo("设备已经激活");
                }
            }
        });
    }

    public void onGuideLogin(View v) {
        // Disabling the view stops a second tap from launching the guide twice before this screen
        // finishes.
        v.setClickable(false);
        Intent it = new Intent();
        it.setClass(this, WelcomeGuideActivity.class);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    /**
     * 检查版本升级
     */
    public void checkVersion() {
        // The check time is saved before the request, so it is recorded even if the request fails.
        LocalAccountManager.getInstance().saveCheckVersionTime();
        UpgradeManager.getInstance().getVersonCode(new UINotifyListener<UpgradeInfo>() {
            @Override
            public void onError(Object object) {
                // A failed check does not block the app: it falls through to startLogin, the same
                // as a null result.
                super.onError(object);

                startLogin();
            }

            @Override
            public void onSucceed(UpgradeInfo result) {
                super.onSucceed(result);
                if (result != null) {
                    // The mustUpgrade flag is saved before the dialog, and ComDialogListener uses
                    // the same result to decide between exiting and continuing.
                    LocalAccountManager.getInstance().saveCheckVersionFlag(result.mustUpgrade);
                    // 是否需要升级
                    showUpgradeInfoDialog(result, new ComDialogListener(result));
                } else {
                    startLogin();
                }
            }
        });
    }

    /**
     * 删除本地已安装好的APK
     */
    public static void clearInstalledAPK() {
        // Static and run through ThreadHelper, so the file deletion stays off the UI thread and
        // any exception is only printed; the null callback means no result is delivered.
        ThreadHelper.executeWithCallback(new Executable<Void>() {
            @Override
            public Void execute() {

                try {
                    String appPath = FileUtils.defaultDownloadPath + ApiConstant.APK_NAME;
                    Logger.i("DownloadManager", "delete apk");

                    FileUtils.deleteFile(appPath);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, null);

    }

    /**
     * Holds the upgrade result for the dialog's two buttons. OK opens UpgradeDailog, whose own
     * cancel does nothing. Cancel on a mandatory upgrade exits the app and finishes this screen;
     * otherwise it continues to startLogin.
     */
    class ComDialogListener implements CommonConfirmDialog.ConfirmListener {

        private UpgradeInfo result;

        public ComDialogListener(UpgradeInfo result) {
            this.result = result;
        }

        @Override
        public void ok() {
            UpgradeDailog updailog = new UpgradeDailog(WelcomeActivity.this, result, new UpgradeDailog.UpdateListener() {

                @Override
                public void cancel() {
                }
            });
            updailog.show();
        }

        @Override
        public void cancel() {
            if (result.mustUpgrade) {
                MainApplication.getContext().exit();
                WelcomeActivity.this.finish();
            } else {
                startLogin();
            }
        }
    }

    /**
     * 填充ViewPager页面的适配器
     */
    private class MyAdapter extends PagerAdapter {
        /**
         * Pages come from imageResId for the count and from imageViews for the views, so
         * imageViews needs at least as many entries as imageResId.
         */
        @Override
        public int getCount() {
            return imageResId.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        @Override
        public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved for restore.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * 当前的page的监听
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageSelected(int position) {
            // Keeps currentItem in step with the page shown, so ScrollTask continues from the page
            // the user selected.
            currentItem = position;
            oldPosition = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Default values passed to loginAsync and activateDevice; nothing in this class changes them.
     */
    private String imei = "no", imsi = "no";
    /**
     * Messages delivered to this handler under id 2 open MainActivity on order details and close
     * this screen; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    {
                        MainActivity.startActivity(WelcomeActivity.this, "OrderDetailsActivity");
                        finish();
                        break;
                    }
            }
        }
    };

}

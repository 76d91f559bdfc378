/*
 * Base screen class, built on ActivityGroup, that gathers behaviour shared by the app's screens.
 * onCreate restores the saved language, records this instance as the static group and as the
 * application's last activity, hides the title bar, takes the thumbnail image cache and starts MTA
 * statistics. onResume and onPause flip isResumed, which decides whether loading boxes and dialogs
 * may appear. Toast helpers first run checkSession, which can redirect to WelcomeActivity, while
 * gallery and camera results end up in picturePath. The date picker compares the chosen date with
 * the Calendar in c and records the outcome in flag.
 */
package cn.midelor.enterprise.ui.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.common.DataObserver;
import cn.midelor.enterprise.bussiness.logica.common.DataObserverManager;
import cn.midelor.enterprise.bussiness.model.UpgradeInfo;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.widget.CommonConfirmDialog;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.ui.widget.ImageCache.ImageCache;
import cn.midelor.enterprise.ui.widget.ImageCache.ImageCache_Thumbnail;
import cn.midelor.enterprise.ui.widget.MyToast;
import cn.midelor.enterprise.utils.DateUtil;
import cn.midelor.enterprise.utils.DialogHelper;
import cn.midelor.enterprise.utils.Logger;
import cn.midelor.enterprise.utils.PreferenceUtil;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.tencent.stat.common.StatLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

/**
 * 非UI类如果要显示Toast或者是showActivity,最好是通过BaseActivity里面的静态变量 group去调用
 * <b>功能：</b>所有Activity的基类，实现一些通用的方法<br/>
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends ActivityGroup {
    /**
     * Request code for the gallery pick, matched in onActivityResult to read the chosen image's
     * file path.
     */
    private static final int RESULT_LOAD_IMAGE = 10001;
    /**
     * Request code for the camera capture; its result keeps the path that takePhoto stored
     * beforehand.
     */
    private static final int RESULT_TAKE_PHOTO = 10002;
    /**
     * Static reference that each onCreate overwrites, so it points at the most recently created
     * BaseActivity.
     */
    public static ActivityGroup group;
    private DialogInfo dialogInfo;
    /**
     * Single shared progress dialog; null means none exists, and dismissMyLoading resets it so the
     * next show builds a new one.
     */
    protected ProgressDialog loadingDialog = null;
    /**
     * True only between onResume and onPause; showLoading and showDialog do nothing while it is
     * false.
     */
    protected boolean isResumed = false;
    MyToast myToast;
    /**
     * Filled by takePhoto or by a gallery result and cleared to null on a cancelled or unknown
     * result, so readers must check for null.
     */
    protected String picturePath = null;

    protected Dialog dialog;

    /**
     * Millisecond time of the date last accepted by the date picker; it starts as the moment the
     * picker opened.
     */
    private long addTime;

    private int flag = 2;// 1:表示大于今日；2:表示等于今日；3表示小于今日
    protected ImageCache imageCache;
    /**
     * Null until showDatetimeDialog runs; getYear, getMonth, getDay, getHour and getMin all read
     * it and fail with a NullPointerException before that.
     */
    private Calendar c = null;
    private static StatLogger logger = new StatLogger("MTADemon");
    protected String avatarImgPath;

    /**
     * 切換語言
     */
    protected void switchLanguage(String strLan) {

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only the exact strings "zh_tw" and "zh_cn" pick a Chinese locale; anything else,
        // including an empty string, falls back to the device default.
        if (!TextUtils.isEmpty(strLan) && strLan.equals("zh_tw")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (!TextUtils.isEmpty(strLan) && strLan.equals("zh_cn")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            config.locale = Locale.getDefault();
        }
        resources.updateConfiguration(config, dm);
        // The raw argument is saved even when it is empty, so a first start with no stored value
        // writes "" back.
        PreferenceUtil.commitString("language", strLan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceUtil must be initialised here before the language lookup just below reads from
        // it.
        PreferenceUtil.init(this);
        String strLan =
           PreferenceUtil.getString("language", ""); // 获取选择的语言
        switchLanguage(strLan);

        // Later screens replace this value as they are created, so non-UI code calling through
        // group reaches the newest one.
        group = this;
        MainApplication.getContext().setLastActivityRef(new WeakReference<Activity>(this));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        imageCache = ImageCache_Thumbnail.getInstance(this);

        // 设置MTA  开启crash
        StatConfig.setAutoExceptionCaught(true);
        // Passing false turns debug off and keeps crash capture on, so the MTA config is in place
        // before the service starts below.
        this.initMTAConfig(false);

        try {
            // 开启MTA
            StatService.startStatService(this, ApiConstant.appKey, "2.0.2");
        } catch (MtaSDkException e) {
            // MTA初始化失败
            logger.error("MTA start failed.");
            logger.error("e");
        }

    }

    private void initMTAConfig(boolean isDebugMode) {
        logger.d("isDebugMode:" + isDebugMode);
        if (isDebugMode) {
            StatConfig.setDebugEnable(true);
            // 根据情况，决定是否开启MTA对app未捕获异常的捕获
            StatConfig.setAutoExceptionCaught(false);
        } else {
            StatConfig.setDebugEnable(false);
            // 根据情况，决定是否开启MTA对app未捕获异常的捕获
            StatConfig.setAutoExceptionCaught(true);
            // The channel and the APP_LAUNCH send strategy are set only in the non-debug branch.
            StatConfig.setInstallChannel(ApiConstant.Channel);
            // 选择适合产品的发送模式
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);

        }
    }

    /**
     * 重新跳入登陆画面
     */
    public void redirectLoginActivity() {
        Intent intent = new Intent();
        // The target is named by a string, so renaming WelcomeActivity does not cause a compile
        // error here.
        intent.setClassName(this, "cn.midelor.enterprise.ui.activity.WelcomeActivity");
        startActivity(intent);
        // Finishing removes the current screen so that pressing Back does not return to it after
        // the redirect.
        finish();
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.i("hehui", "onResume-->");

        // Opens the gate for showLoading and showDialog once the screen is in the foreground.
        isResumed = true;
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {

        // Closed before the loading box is dismissed, so a late showLoading call cannot reopen it
        // while paused.
        isResumed = false;

        dismissLoading();
        Logger.i("Log", getClass().getSimpleName() + " onPause");
        super.onPause();

        StatService.onPause(this);
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * 根据ID获取VIEW类型的控件 <br/>
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int resId) {
        View v = findViewById(resId);
        // The cast is unchecked; asking for the wrong View subtype fails with a ClassCastException
        // at the caller's assignment, not here.
        return (T) v;
    }

    /**
     * 根据布局ID加载控件 <br/>
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T inflate(int resId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // With a null parent the inflated root's layout params from XML are not applied until it
        // is added to a parent.
        return (T) layoutInflater.inflate(resId, null);
    }

    public void showMyLoading(String holdString) {
        // Always passes true, so a dialog created through this path can be cancelled.
        showLoading(true, holdString);
    }

    public void showLoading(boolean isCancel, int stringId) {
        showLoading(isCancel, getString(stringId));
    }

    /**
     * 显示正在加载框 <br/>
     */
    public void showLoading(boolean isCancel, String holdString) {
        Log.i("hehui", "showLoading-->" + isResumed);
        if (this.isResumed) {
            if (loadingDialog == null) {
                // The cancelable flag is applied only when the dialog is created; later calls
                // reuse the existing dialog and ignore their isCancel argument.
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(isCancel);
            }
            loadingDialog.setMessage(holdString);
            loadingDialog.show();
        }
    }

    public void showNewLoading(boolean isCancel, String holdString) {
        // Unlike showLoading this does not look at isResumed and shows nothing at all when
        // isCancel is false.
        if (isCancel) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(isCancel);
            }
            loadingDialog.setMessage(holdString);
            loadingDialog.show();
        }
    }


    public void dismissMyLoading() {
        if (loadingDialog != null) {
            Log.i("hehui", "dismissMyLoading-->");
            loadingDialog.dismiss();
            // Clearing the reference makes the next show call build a fresh dialog with its own
            // cancelable setting.
            loadingDialog = null;
        }
    }

    public void showLoading(String holdString) {
        showMyLoading(holdString);
    }

    public void dismissLoading() {
        dismissMyLoading();
    }

    /**
     * 更新正在加载框的内容 <br/>
     */
    public void updateLoading(String holdString, int precent) {
        // Does nothing unless a loading dialog already exists, and it never creates one.
        if (loadingDialog != null) {
            loadingDialog.setMessage(holdString);
            loadingDialog.setProgress(precent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();

    }

    protected boolean needExitOnLogout() {
        // Default for subclasses to override; no code shown here reads it.
        return true;
    }

    /**
     * true：当activity启动时，程序检查session是否存在 <br/>
     * false:当activity启动时，程序不检查session是否存在 <br/>
     */
    protected boolean isLoginRequired() {
        // Read by checkSession; a subclass that returns false never gets redirected to login by
        // the toast helpers.
        return true;
    }

    public void exit() {
        // Ends this app process at once, and the activity lifecycle callbacks do not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public static boolean isAbsoluteNullStr(String str) {
        boolean isNull = false;
        str = deleteBlank(str);
        // Example: " NULL " is stripped to "NULL", lowercases to "null" and returns true; null and
        // whitespace-only input come back from deleteBlank as "" and also return true.
        if (str == null || str.length() == 0 || "null".equals(str.toLowerCase())) {
            isNull = true;
        }
        return isNull;
    }

    public static String deleteBlank(String str) {
        // Whitespace-only or null input returns "" here, which also keeps the two scans below from
        // running off the array.
        if (str != null && str.trim().length() > 0) {
            char[] ch = str.toCharArray();
            int st = 0;
            int len = ch.length - 1;
            // Only the space character is skipped; tabs and newlines at the ends stop the scan.
            while (ch[st] == ' ') {
                st++;
            }
            while (ch[len] == ' ') {
                len--;
            }
            str = str.substring(st, len + 1);
            // Example: "  ab c \n" ends in a newline, so the end scan stops at once; the substring
            // is "ab c \n" and removing the newline leaves "ab c ".
            return str.replaceAll("\n", "");
        }
        return "";
    }


    protected void selectFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    protected void takePhoto() {

        // The file sits in the app's own external pictures folder and is named by the current
        // millisecond time plus ".jpg".
        File tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        // Stored before the camera starts so that onActivityResult can keep it when the camera
        // returns no data.
        this.picturePath = tempFile.getAbsolutePath();
        startActivityForResult(getTakePickIntent(tempFile), RESULT_TAKE_PHOTO);
    }

    private static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The camera writes the full image to this file URI instead of returning it in the result
        // Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    public void showDialog(Dialog dialog) {

        if (dialog != null) {
            // 先关闭已显示的对话框
            hideDialog();

            if (this.isResumed) {
                // The field is set only while resumed, so a dialog passed in during a pause is
                // neither shown nor tracked.
                this.dialog = dialog;
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }

    }

    private void hideDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                // The reference is cleared only when the dialog was showing; a stored dialog that
                // was already closed stays referenced until it is replaced.
                dialog = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a gallery result without data clears picturePath, so callers must
        // check it for null. The camera writes to the file given in takePhoto and may return no data.
        if (resultCode != RESULT_OK || (data == null && requestCode != RESULT_TAKE_PHOTO)) {
            this.picturePath = null;
            return;
        }
        switch (requestCode) {
            case RESULT_LOAD_IMAGE:
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Asks the media provider for the DATA column of the picked item and takes the
                // first row as the file path; the cursor is closed once that value has been read.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                this.picturePath = cursor.getString(columnIndex);
                cursor.close();

                break;
            // picturePath keeps the photo file set in takePhoto(), named by the millisecond
            // timestamp.
            case RESULT_TAKE_PHOTO:
                break;
            default: {
                // An unknown request code that returns OK also clears picturePath.
                this.picturePath = null;
            }
        }
    }

    /**
     * Callback pair for showConfirm: onOK runs for the positive button and onCancel for the
     * negative one.
     */
    public static interface OnConfirmListener {
        void onOK();

        void onCancel();
    }

    /**
     * 显示确定对话框 <br/>
     */
    public void showConfirm(String text, final OnConfirmListener onConfirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.public_cozy_prompt);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener the handler skips both the explicit dismiss and the
                // callback.
                if (onConfirmListener != null) {
                    dialog.dismiss();
                    onConfirmListener.onOK();
                }
            }
        });

        builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    dialog.dismiss();
                    onConfirmListener.onCancel();
                }
            }
        });
        // The AlertDialog is shown directly and is not stored in the dialog field, so showDialog
        // and hideDialog do not manage it.
        builder.show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void showToastInfo(String charText) {
        showToastInfo(charText, true);
    }

    /**
     * 显示Toast <br/>
     */
    protected void showToastInfo(final int resId) {
        showToastInfo(resId, true);
    }

    /**
     * 显示Toast <br/>
     */
    protected void showToastInfo(final String charText, final boolean isLong) {
        // When checkSession returns true it has already shown the need-login toast and redirected,
        // so this message is dropped.
        if (!checkSession()) {
            // Posting to the UI thread lets background threads call this method.
            BaseActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    myToast = new MyToast();
                    myToast.showToast(BaseActivity.this,charText);
                }
            });
        }
    }



    /**
     * Package-private helper used by checkSession; it builds a new MyToast on each call and keeps
     * only the latest in myToast.
     */
    void showNeedLoginToast() {

        this.runOnUiThread(new Runnable() {
            public void run() {
                myToast = new MyToast();
                myToast.showToast(BaseActivity.this,BaseActivity.this.getString(R.string.msg_need_login));
            }
        });
    }

    protected boolean checkSession() {
        boolean result = false;

        // Both conditions must hold: this screen needs login and the application marked the
        // session as needing login.
        if (this.isLoginRequired() && MainApplication.getContext().isNeedLogin()) {
            // The flag is cleared before redirecting, so only the first screen that checks after a
            // logout redirects; later checks pass until the flag is set again.
            MainApplication.getContext().setNeedLogin(false);
            showNeedLoginToast();
            redirectLoginActivity();
            result = true;
        }
        return result;
    }

    /**
     * 显示Toast <br/>
     */
    protected void showToastInfo(final int resId, final boolean isLong) {
        if (!checkSession()) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    myToast = new MyToast();
                    myToast.showToast(BaseActivity.this,BaseActivity.this.getString(resId));
                }
            });
        }
    }


    private void checkNetwork() {
        // The observer is keyed by the PayActivity class name. Choosing OK opens the wireless
        // settings in a new task and then ends the process.
        DataObserverManager.getInstance().registerObserver(new DataObserver(PayActivity.class.getName(), "event.NETWORK_DISTORY") {

            @Override
            public void onChange() {
                showConfirm(BaseActivity.this.getString(R.string.network_exception), new OnConfirmListener() {

                    @Override
                    public void onOK() {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling closes only this screen and leaves the process running.
                        finish();
                    }
                });
            }

        });
    }


    /**
     * 退出
     */
    public void showExitDialog(Activity mcontext) {
        // The dialog is built on the passed activity while its strings come from this one; the
        // argument 12 is passed to DialogInfo as is.
        dialogInfo = new DialogInfo(mcontext, getString(R.string.public_cozy_prompt), getString(R.string.show_sign_out),
                getString(R.string.btnOk), getString(R.string.btnCancel), 12, new DialogInfo.HandleBtn() {

            @Override
            public void handleOkBtn() {
                // Finishes this screen, asks the application to exit and then stops the VM, so
                // code after System.exit never runs.
                BaseActivity.this.finish();
                MainApplication.getContext().exit();

                System.exit(0);
            }

            @Override
            public void handleCancleBtn() {
                // Cancel only closes the dialog; dialogInfo is replaced by the next showExitDialog
                // call.
                dialogInfo.cancel();
            }
        }, null);
        DialogHelper.resize(mcontext, dialogInfo);
        dialogInfo.show();
    }

    /**
     * 转圈圈
     */
    public Dialog createDialog(Context activity, String msg) {
        // The dialog is bound to this activity, while the layout is inflated through the passed
        // context.
        Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.spay_dialog_progressinfo, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_dialog);
        tv.setText(msg);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // An alpha of 0.8 makes the whole dialog window slightly see-through over the transparent
        // background set above.
        lp.alpha = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(v);
        // The dialog is already showing when it is returned, and the caller must dismiss it
        // because nothing here keeps it.
        dialog.show();
        return dialog;
    }

    /**
     * 启动下一个页面
     */
    public void showPage(Class clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);

    }

    public void showPage(Class clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        // The Bundle is nested under the extra key "bundle", so the target screen must read that
        // key instead of the Intent's top-level extras.
        intent.putExtra("bundle", bundle);
        startActivity(intent);

    }

    public void showPage(Class clazz, String picUrl) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        // The target screen reads the value back from the "picUrl" extra.
        intent.putExtra("picUrl", picUrl);
        startActivity(intent);

    }

    /**
     * 显示升级信息对话框
     */
    public void showUpgradeInfoDialog(final UpgradeInfo result, final CommonConfirmDialog.ConfirmListener listener) {

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.show_version) + result.versionName + "\n");

        // A dateTime of 0 means no release time, so the unknown-time text is shown instead.
        if (result.dateTime != 0) {
            sb.append(getString(R.string.show_version_time) + DateUtil.formatYMD(result.dateTime) + "\n");
        } else {
            sb.append(getString(R.string.show_version_time_unknow) + "\n");
        }
        if (!TextUtils.isEmpty(result.message)) {
            // A message that is exactly the text "null" is blanked on the passed object itself,
            // but the content heading is still appended with an empty body.
            if (result.message.equals("null")) {
                result.message = "";
            }
            sb.append(getString(R.string.show_version_update_content) + "\n" + result.message + "\n\n");
        }
        sb.append(getString(R.string.show_is_update));
        // Returns as soon as the dialog is shown; the user's answer reaches the caller through
        // listener.
        CommonConfirmDialog.show(this, this.getString(R.string.show_find_new_version), sb.toString(), listener, true,
                result);

    }


    /**
     * 显示时间
     *
     * @param mTvTime
     */
    public void showDatetimeDialog(final TextView mTvTime) {
        addTime = System.currentTimeMillis();
        // 获取Calendar 时间
        c = Calendar.getInstance();
        // c holds the current time, which serves both as the picker's initial date and as "today"
        // for the checks in onDateSet.
        c.setTimeInMillis(addTime);

        dialog =
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
                    // getYear, getMonth and getDay read c, so each choice is compared with the
                    // moment the picker opened. The picker month is 0-based while getMonth adds 1,
                    // so picking March gives monthOfYear 2, compared as 3 against getMonth's 3.
                    if (year > getYear()) {
                        // A later year is accepted at once: c, addTime and the TextView are
                        // updated and flag becomes 1.
                        c.set(year, monthOfYear, dayOfMonth);
                        addTime = c.getTimeInMillis();
                        mTvTime.setText(DateUtil.formatYYMD(addTime));
                        flag = 1;
                    } else if (year == getYear()) {
                        if (monthOfYear + 1 > getMonth()) {
                            flag = 1;
                            c.set(year, monthOfYear, dayOfMonth);
                            addTime = c.getTimeInMillis();
                            mTvTime.setText(DateUtil.formatYYMD(addTime));
                        } else if (monthOfYear + 1 == getMonth()) {
                            if (dayOfMonth > getDay()) {
                                flag = 1;
                                c.set(year, monthOfYear, dayOfMonth);
                                addTime = c.getTimeInMillis();
                                mTvTime.setText(DateUtil.formatYYMD(addTime));
                            } else if (dayOfMonth == getDay()) {
                                // Picking today itself is allowed and records flag 2.
                                flag = 2;
                                c.set(year, monthOfYear, dayOfMonth);
                                addTime = c.getTimeInMillis();
                                mTvTime.setText(DateUtil.formatYYMD(addTime));
                            } else {
                                // Earlier dates set flag 3 and show a toast, but they leave c,
                                // addTime and the TextView as they were.
                                flag = 3;
                                showToastInfo("当前日不能小于今日,请重新设置");
                            }
                        } else {
                            flag = 3;
                            showToastInfo("当前月不能小于今月，请重新设置");
                        }
                    } else {
                        flag = 3;
                        showToastInfo("当前年不能小于今年，请重新设置");
                    }
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Shown directly and stored in the dialog field, so it skips the isResumed check that
        // showDialog applies.
        dialog.show();
    }

    public int getYear() {
        return c.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Adds 1 because Calendar months start at 0, giving 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public int getMin() {
        return c.get(Calendar.MINUTE);
    }

    public String getStringById(int resId) {
        String content = "";
        try {
            // Any lookup failure, such as an unknown resource id, is swallowed and the method
            // returns "".
            content = getResources().getString(resId);
        } catch (Exception e) {
        }
        return content;
    }


}

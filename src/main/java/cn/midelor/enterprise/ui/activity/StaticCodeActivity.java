/*
 * Shows a merchant's static collection QR code, lets the cashier fix an amount on it, saves it as
 * an image and polls for payment. initView signs the merchant fields and draws the open-amount
 * code from codeStr. A message with what 9 reaching handler carries "amount" or "amount|remark",
 * and createCode then redraws a fixed-amount code from codeStrM; the title button clears it back
 * to the stored bitmap. The sign field is shared: each redraw replaces it, and saveToSdcard names
 * the saved file after it. TimeCount polls the order by outTradeNo, and when it ends it shows a
 * timeout dialog that myRunnable later closes along with the page.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.utils.DateUtil;
import cn.midelor.enterprise.utils.DialogHelper;
import cn.midelor.enterprise.utils.HandlerManager;
import cn.midelor.enterprise.utils.ImageUtil;
import cn.midelor.enterprise.utils.PreferenceUtil;
import cn.midelor.enterprise.utils.SignUtil;
import cn.midelor.enterprise.utils.ToastHelper;

import com.google.zxing.WriterException;
import com.switfpass.pay.lib.Resourcemap;
import com.switfpass.pay.qrcode.MaxCardManager;
import com.switfpass.pay.utils.DialogInfoSdk;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 静态
 */
public class StaticCodeActivity extends TemplateActivity {

    private TextView tx_money, tv_scan, tx_company, tv_scan_but;

    private TextView tx_reMark;

    /**
     * Open-amount code drawn once in initView, kept so that clearing a fixed amount can show it
     * again without redrawing.
     */
    Bitmap bitmap;

    /**
     * Timeout dialog built in TimeCount.onFinish; myRunnable rewrites its button text each second
     * and then dismisses it.
     */
    private DialogInfoSdk dialogInfo;

    private boolean isbussFinsh;

    private Handler mHandler;

    /**
     * Order number polled on each tick; ticks query nothing while it is null or empty.
     */
    private String outTradeNo;

    private TimeCount time;

    /**
     * Base link for the open-amount code, built from MainApplication values when the activity is
     * constructed; initView may append userName before signing.
     */
    private String codeStr = ApiConstant.BASE_URL_PORT + "spay/payMoney?mchId=" + MainApplication.merchantId + "&userId=" + MainApplication.userId + "&mchName=" + MainApplication.mchName;

    /**
     * Base link for a fixed-amount code; createCode appends sign, client, body, fixedMoney and
     * fp-lang to it.
     */
    private String codeStrM = ApiConstant.BASE_URL_PORT + "spay/payMoneyNew?mchId=" + MainApplication.merchantId + "&userId=" + MainApplication.userId;

    private LinearLayout lay_scan, tv_content;

    private ImageView img;

    /**
     * Registered under 9 in onCreate; only a message with what 9 and a non-null payload is acted
     * on, and every other message is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 二维码生成
            if (msg.what == 9 && msg.obj != null) {

                // Once an amount is set, the title button switches to its clear action;
                // onRightButLayClick switches it back.
                titleBar.setRightButLayVisibleForTotal(true, getString(R.string.tv_code_clean_moeny));

                // Payload is the amount, optionally followed by "|" and a remark; e.g. "12|coffee"
                // shows 12 as the money and "coffee" as the remark and draws the code for "12",
                // while "12" alone leaves the remark hidden.
                String coneten = (String) msg.obj;

                if (coneten.contains("|")) {

                    tx_reMark.setVisibility(View.VISIBLE);

                    tx_money.setVisibility(View.VISIBLE);
                    String[] arr = coneten.split("\\|");
                    double fee = Double.parseDouble(arr[0]);

                    tx_money.setText(MainApplication.feeFh + DateUtil.formatMoneyUtil(fee));

                    tx_reMark.setText(arr[1]);
                    // Only the amount part is signed and encoded; the remark is displayed but
                    // never goes into the code.
                    createCode(arr[0]);
                } else {
                    tx_money.setVisibility(View.VISIBLE);
                    double fee = Double.parseDouble(coneten);

                    tx_money.setText(MainApplication.feeFh + DateUtil.formatMoneyUtil(fee));
                    createCode(coneten);
                }

            }

        }

        ;
    };

    /**
     * @desc 计数器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            // When the countdown ends, a prompt tells the user to regenerate the code, and
            // myRunnable then counts down to closing the page.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    String mmsg = "支付请求已超时，请重新生成二维码";

                    dialogInfo =
                            new DialogInfoSdk(StaticCodeActivity.this, getResources().getString(Resourcemap.getById_title_prompt()), "" + mmsg, "确定", 6, null);
                    DialogHelper.resize(StaticCodeActivity.this, dialogInfo);
                    dialogInfo.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
                            // Returning true for back consumes that key, so back cannot dismiss
                            // the dialog; other keys fall through to default handling.
                            return (keycode == KeyEvent.KEYCODE_BACK);
                        }
                    });

                    dialogInfo.show();
                    mHandler.post(myRunnable);

                }
            });

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程中查询订单状态

            // With Countdown's three-minute length and two-second step, this runs about 90 times,
            // each time issuing one order query.
            if (outTradeNo != null && !"".equals(outTradeNo)) {
                queryOrderGetStuts(outTradeNo);
            }
        }
    }

    boolean isMark = false;

    /**
     * Seconds left before the timeout dialog closes the page; myRunnable decrements it and nothing
     * resets it.
     */
    private long timeCount = 5;

    // 超时提示框倒计时，结束后关闭页面
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass shows the remaining seconds and reposts itself one second later. Starting
            // from 5, the button reads 5, 4, 3, 2, 1, and the sixth pass, about five seconds after
            // the first, dismisses the dialog and finishes the activity.
            if (timeCount > 0 && dialogInfo != null) {
                dialogInfo.setBtnOkText("确定(" + timeCount + "秒后关闭)");
                timeCount -= 1;
                mHandler.postDelayed(this, 1000);
            } else {
                mHandler.removeCallbacks(this);
                if (dialogInfo != null && dialogInfo.isShowing()) {
                    dialogInfo.dismiss();
                }
                dialogInfo.setBtnOkText("确定(关闭)");
                finish();
            }
        }
    };

    /**
     * Signature of the most recent code: set in initView, replaced by each createCode, and used as
     * the saved image's file name.
     */
    String sign = null;

    /**
     * Whether the scan hint views are hidden; tv_scan_but flips it.
     */
    boolean isTag = false;

    /**
     * Asks OrderManager for the order's status; the countdown is stopped and the result page
     * opened only when a result exists, isMark is already true and state equals "2".
     */
    private void queryOrderGetStuts(String out_trade_no) {

        OrderManager.getInstance().queryOrderByOrderNo(out_trade_no, MainApplication.PAY_ZFB_QUERY, new UINotifyListener<Order>() {
            @Override
            public void onError(Object object) {
                super.onError(object);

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
                if (result != null && isMark && result.state.equals("2")) {
                    isMark = true;

                    // Cancelling before leaving stops further ticks from issuing queries for a
                    // finishing page.
                    if (time != null) {
                        time.cancel();
                        time = null;
                    }

                    PayResultActivity.startActivity(StaticCodeActivity.this, result);// 调转到支付结果

                    finish();
                }

            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_qrcode);
        initView();

        // Registering handler with HandlerManager under 9 is what lets amount messages with what 9
        // reach this page.
        HandlerManager.registerHandler(9, handler);

    }

    private void initDate() {

        OrderManager.getInstance().getOrderNo(new UINotifyListener<String>() {
            @Override
            public void onError(final Object object) {
                super.onError(object);
                titleBar.setRightLodingVisible(false, false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (object != null) {
                            DialogInfo dialog =
                                    new DialogInfo(StaticCodeActivity.this, getStringById(R.string.public_cozy_prompt), "" + object.toString(),
                                            getStringById(R.string.btnOk), 0, null, null);
                            DialogHelper.resize(StaticCodeActivity.this, dialog);
                            dialog.show();
                        }
                    }
                });

            }

            @Override
            public void onPreExecute() {
                titleBar.setRightLodingVisible(true);
                super.onPreExecute();

            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                dismissLoading();
            }

            @Override
            public void onSucceed(String result) {
                super.onSucceed(result);
                titleBar.setRightLodingVisible(false, false);

                if (result != null) {

                    Resourcemap.getDrawable_wxscan_logo();

                }
            }

        });

    }

    private void Countdown() {

        // Kept in the field so that onSucceed and onDestroy can cancel it.
        time = new TimeCount(3 * 60 * 1000, 2 * 1000);
        time.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and onFinish once the page is gone.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * 重新生成二维码
     * @param money
     */
    private void createCode(String money) {

        // Signs the same merchant fields as initView without mchName and with fixedMoney, so a
        // fixed-amount code carries its own signature.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mchId", MainApplication.merchantId);
        params.put("userId", MainApplication.userId + "");
        params.put("client", MainApplication.CLIENT);

        // An empty body falls back to the mobile-payment text, which is written back to
        // MainApplication so later codes reuse it.
        if (MainApplication.body == null || "".equals(MainApplication.body)) {
            MainApplication.body = ToastHelper.toStr(R.string.tx_mobile_pay);
        }
        // body修改
        params.put("body", MainApplication.body);

        // The amount is parsed as a whole number, and fixedMoney is 100 times it in both the
        // signed map and the link; e.g. "12" becomes 1200.
        long m = Long.parseLong(money);

        params.put("fixedMoney", String.valueOf(100 * m));
        sign = SignUtil.getInstance().createSign(params, MainApplication.signKey);

        try {
            String fp_lan = "";

            // The stored language preference decides fp-lang: "zh_tw" gives zh_tw and any other
            // non-empty value gives zh_cn. Only an empty stored value falls back to the device
            // country, where CN gives zh_cn and anything else gives zh_tw.
            String language_tag = PreferenceUtil.getString("language", "zh_cn");
            Locale locale = this.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(language_tag)) {
                if (language_tag.equals("zh_tw")) {
                    fp_lan = "zh_tw";
                } else {
                    fp_lan = "zh_cn";
                }
            } else {
                if (country.equalsIgnoreCase("CN")) {
                    fp_lan = "zh_cn";
                } else {
                    fp_lan = "zh_tw";
                }
            }

            // The decoded link is drawn as a 430x430 QR image with the app logo; this local bitmap
            // does not replace the field that holds the open-amount code.
            Bitmap bitmap =
                    MaxCardManager.getInstance().create2DCode(
                            this,
                            URLDecoder.decode(
                                    codeStrM
                                            + "&sign="
                                            + sign
                                            + "&client="
                                            + MainApplication.CLIENT
                                            + "&body="
                                            + MainApplication.body
                                            + "&fixedMoney="
                                            + (100 * m)
                                            + "&fp-lang=" + fp_lan), 430, 430, R.drawable.icon_app_logo);

            img.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Runs from onCreate, so the open-amount code is on screen before any amount message
        // arrives.
        tx_money = getViewById(R.id.tx_money);

        tx_reMark = getViewById(R.id.tx_reMark);
        lay_scan = getViewById(R.id.lay_scan);
        tv_scan = getViewById(R.id.tv_scan);
        tv_scan_but = getViewById(R.id.tv_scan_but);
        tv_content = getViewById(R.id.tv_content);

        img = getViewById(R.id.img);

        tx_company = getViewById(R.id.tx_company);
        tx_company.setText(MainApplication.mchName);

        Map<String, String> params = new HashMap<String, String>();
        params.put("mchId", MainApplication.merchantId);
        params.put("userId", MainApplication.userId + "");
        params.put("mchName", MainApplication.mchName);
        params.put("client", MainApplication.CLIENT);
        if (MainApplication.body == null || "".equals(MainApplication.body)) {
            MainApplication.body = ToastHelper.toStr(R.string.tx_mobile_pay);
        }
        // body修改
        params.put("body", MainApplication.body);

        // A non-empty real name is both signed and appended to codeStr, which keeps the link and
        // its signature in step.
        if (MainApplication.realName != null && !TextUtils.isEmpty(MainApplication.realName)) {
            params.put("userName", MainApplication.realName);

            codeStr += "&userName=" + MainApplication.realName;

        }
        sign = SignUtil.getInstance().createSign(params, MainApplication.signKey);

        Resourcemap.getDrawable_wxscan_logo();

        try {
            String fp_lan = "";

            String language_tag = PreferenceUtil.getString("language", "zh_cn");
            Locale locale = this.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(language_tag)) {
                if (language_tag.equals("zh_tw")) {
                    fp_lan = "zh_tw";
                } else {
                    fp_lan = "zh_cn";
                }
            } else {
                if (country.equalsIgnoreCase("CN")) {
                    fp_lan = "zh_cn";
                } else {
                    fp_lan = "zh_tw";
                }
            }
            // Stored in the field so that clearing a fixed amount can restore it.
            bitmap = MaxCardManager.getInstance().create2DCode(

            this, URLDecoder.decode(codeStr + "&sign=" + sign + "&client=" + MainApplication.CLIENT + "&body=" + MainApplication.body + "&fp-lang=" + fp_lan), 430, 430,

            R.drawable.icon_app_logo);

            img.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        tv_scan_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first press hides the scan hint and shows the scan label; the next press
                // restores both views and the pay label.
                if (!isTag) {
                    lay_scan.setVisibility(View.GONE);
                    tv_scan.setVisibility(View.GONE);

                    isTag = true;
                    tv_scan_but.setText(R.string.tx_stacit_switch_scan);

                } else {
                    isTag = false;
                    lay_scan.setVisibility(View.VISIBLE);
                    tv_scan.setVisibility(View.VISIBLE);
                    tv_scan_but.setText(R.string.tx_stacit_switch_pay);

                }

            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitle(R.string.tx_stict_code_pay);
        // The right button starts in its set-amount state; handler and onRightButLayClick switch
        // it.
        titleBar.setRightButLayVisibleForTotal(true, getString(R.string.tv_code_set_moeny));
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftButtonClick() {
                finish();
            }

            @Override
            public void onRightButtonClick() {

            }

            @Override
            public void onRightLayClick() {

            }

            @Override
            public void onRightButLayClick() {

                // The money text doubles as the mode flag: when it is non-empty, a fixed amount is
                // shown and the press clears it back to the open code; otherwise the press opens
                // SetCodeMoneyActivity to choose an amount.
                if (!TextUtils.isEmpty(tx_money.getText().toString())) {
                    tx_money.setVisibility(View.GONE);
                    tx_reMark.setVisibility(View.GONE);
                    tx_money.setText("");
                    titleBar.setRightButLayVisibleForTotal(true, StaticCodeActivity.this.getString(R.string.tv_code_set_moeny));
                    if (bitmap != null) {
                        img.setImageBitmap(bitmap);
                    }

                } else {

                    showPage(SetCodeMoneyActivity.class);

                }

            }
        });

    }

    public void saveToSdcard(View v) {

        // Without a sign there is no name for the file, so nothing is saved.
        if (TextUtils.isEmpty(sign)) {

            return;
        }

        // The saved path is remembered, so saving the same code (same sign) again while that file
        // exists only shows a hint.
        if (!TextUtils.isEmpty(viewPicSavePath) && viewPicSavePath.endsWith(sign + ".png") && new File(viewPicSavePath).exists()) {
            showToastInfo("此收款二维码图片已存在");
            return;
        }

        // Scrolling to the top and hiding the content text, confirm control and back button area
        // keeps them out of the captured image; the worker shows them again afterwards.
        ScrollView sv = getViewById(R.id.static_qrcode_sv);
        sv.scrollTo(0, 0);
        final View view = getViewById(R.id.template_layout);
        final View leftView = view.findViewById(R.id.leftButtonLay);

        tv_content.setVisibility(View.GONE);

        final View confirmView = getViewById(R.id.confirm);
        confirmView.setVisibility(View.GONE);
        showLoading(false, "正在保存...");
        leftView.setVisibility(View.GONE);
        titleBar.setLeftButtonVisible(false);

        // The view is written to a file on one background thread; shutdown right after submit
        // still lets the queued task run, then releases the thread.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // The returned path is empty on failure; it is stored so that a later save with
                // the same sign finds the existing file.
                viewPicSavePath = ImageUtil.saveViewBitmapFile(sign, view);
                // View changes are posted back to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissMyLoading();
                        tx_company.setVisibility(View.VISIBLE);
                        tv_content.setVisibility(View.VISIBLE);
                        leftView.setVisibility(View.VISIBLE);
                        confirmView.setVisibility(View.VISIBLE);

                    }
                });

                if (!TextUtils.isEmpty(viewPicSavePath)) {
                    showToastInfo("保存成功");
                } else {
                    showToastInfo("保存失败");
                }
            }
        });
        singleThreadExecutor.shutdown();
    }

    /**
     * Checked against sign in saveToSdcard to skip duplicate saves.
     */
    String viewPicSavePath;// 收款码图片保存路径

}

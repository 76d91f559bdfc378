/*
 * Shows a payment QR code for the QRcodeInfo passed in the launching intent and waits for the
 * order to be paid. onCreate builds the views, fills in the amount, and calls createMaxCard, which
 * draws the code with a logo picked from the pay type and starts a two-minute TimeCount. Each tick
 * calls queryOrderGetStuts, which opens PayResultActivity once the order reports state "2". When
 * the countdown runs out, a timeout dialog appears, and myRunnable closes it and the screen after
 * five seconds. The back key and the left title button ask for confirmation until isbussFinsh is
 * set, and onDestroy stops every timer and the held connection.
 */
package cn.midelor.enterprise.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.enums.QRCodeState;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.PaySuccessInfo;
import cn.midelor.enterprise.bussiness.model.QRcodeInfo;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.ui.widget.GuideDialog;
import cn.midelor.enterprise.ui.widget.PayMyPopupWindowUtils;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.utils.AppHelper;
import cn.midelor.enterprise.utils.DateUtil;
import cn.midelor.enterprise.utils.DialogHelper;
import cn.midelor.enterprise.utils.DisplayUtil;
import cn.midelor.enterprise.utils.Logger;
import cn.midelor.enterprise.utils.Utils;

import com.google.zxing.WriterException;
import com.switfpass.pay.lib.Resourcemap;
import com.switfpass.pay.qrcode.MaxCardManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

/**
 * 显示扫码支付二维码
 */
public class ShowQRcodeActivity extends TemplateActivity {
    private ImageView img;
    private QRcodeInfo qrcodeInfo;// 二维码
    private TextView receivableMoney, relMoney, favourableMoney, pay_title, tv_pay_info, pay_tv_info, tv_pay_tel;
    private RelativeLayout money_lay,llState;
    private Context mContext;
    private Button confirm;
    private TextView tvMoney,tvState;
    private LinearLayout preview_top_view, vcard_lay;
    private ImageView ivImgstate;
    private Handler mHandler;
    private TextView pay_wx_str;
    private DialogInfo dialogInfo,dialogs;
    private PayMyPopupWindowUtils popUtils;
    private PopupWindow pop;
    private boolean isbussFinsh;

    /**
     * One-element holder shared with OrderManager.checkQRCodeState, so that onDestroy can reach
     * the same slot and disconnect whatever connection is stored at index 0.
     */
    private HttpURLConnection[] connection;

    /**
     * The running two-minute countdown; it is cancelled in onDestroy so that no tick or timeout
     * dialog fires after the activity is gone.
     */
    private TimeCount time;
    private boolean isMove = false;

    private int state;

    private Timer timer;

    /**
     * Stays true until the first paid response arrives; clearing it stops a later poll response
     * that is already in flight from opening a second result screen.
     */
    private boolean isMark = true;
    private FinalBitmap finalBitmap;
    private double money;
    double favourable_money = 0;

    long startTime, getQRTime;
    Dialog dialog;

    String qrCodeURL = "https://login.weixin.qq.com/p/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The timer is created before initViews, so onDestroy can always cancel it, even if no
        // task was ever scheduled on it.
        this.timer = new Timer();

        finalBitmap = FinalBitmap.create(this);
        // A failure to set the image disk cache is only logged, so the screen still opens without
        // that cache.
        try {
            finalBitmap.configDiskCachePath(AppHelper.getImgCacheDir());
        } catch (Exception e) {
            Log.e("", "configDiskCachePath failed ");
        }
        initViews();
        setLister();
    }

    // 设置监听事件
    private void setLister() {
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scanner is opened with this screen's pay type, a fixed caller tag and the
                // total amount, and this activity is added to the application-wide activity list.
                CaptureActivity.startActivity(ShowQRcodeActivity.this, qrcodeInfo.payType, "NATIVE.SHOWQRCODE.ACTIVITY", qrcodeInfo.totalMoney);
                MainApplication.listActivities.add(ShowQRcodeActivity.this);
            }
        });
    }

    private void initViews() {
        mContext = this;
        // setContentView must run before any getViewById call below, otherwise the lookups would
        // find no views.
        setContentView(R.layout.activity_show_qrcode);

        favourableMoney = getViewById(R.id.favourable_money);//优惠
        receivableMoney = getViewById(R.id.receivable_money);//应收
        relMoney = getViewById(R.id.rel_money);//实付
        money_lay = getViewById(R.id.money_lay);
        vcard_lay = getViewById(R.id.vcard_lay);
        confirm = getViewById(R.id.confirm);
        pay_title = getViewById(R.id.pay_title);
        pay_tv_info = getViewById(R.id.pay_tv_info);
        popUtils = new PayMyPopupWindowUtils(this, null);
        mHandler = new Handler();
        pay_wx_str = getViewById(R.id.pay_wx_str);
        preview_top_view = getViewById(R.id.preview_top_view);
        ivImgstate = getViewById(R.id.iv_imgstate);
        llState = getViewById(R.id.ll_state);
        // The intent must carry a non-null QRcodeInfo under "qrcodeInfo" (see startActivity); the
        // lines below dereference it and its payType and totalMoney without null checks.
        qrcodeInfo = (QRcodeInfo) getIntent().getSerializableExtra("qrcodeInfo");
        tv_pay_info = getViewById(R.id.tv_pay_info);
        tv_pay_tel = getViewById(R.id.tv_pay_tel);
        tvMoney = getViewById(R.id.tv_money);
        // totalMoney is read as an integer count of cents, with 0 passed as the fallback, and
        // divided by 100. For example, "1250" gives 12.5 for the plain amount display.
        money = Utils.Integer.tryParse(qrcodeInfo.totalMoney, 0) / 100.0;

        // With a discount, the three-line layout is shown instead of the single amount. The
        // pre-discount figure is totalMoney plus the discount, so "1000" and 200 show 1200, 200
        // and 1000 before formatting. Double.parseDouble throws on a non-numeric totalMoney.
        if (qrcodeInfo.getDiscountAmount() > 0) {
            confirm.setVisibility(View.GONE);
            money_lay.setVisibility(View.GONE);
            vcard_lay.setVisibility(View.VISIBLE);
            double amountBeforeDiscount = Double.parseDouble(qrcodeInfo.totalMoney) + qrcodeInfo.getDiscountAmount();
            receivableMoney.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(amountBeforeDiscount));
            favourableMoney.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(qrcodeInfo.getDiscountAmount()));
            relMoney.setText(MainApplication.feeFh +  DateUtil.formatMoneyUtils(Double.parseDouble(qrcodeInfo.totalMoney)));
        } else {
            tvMoney.setText(MainApplication.feeFh + DateUtil.formatMoneyUtil(money));
            money_lay.setVisibility(View.VISIBLE);
            vcard_lay.setVisibility(View.GONE);
        }

        // The QQ types need an exact match while the ZFB types match by prefix; both hide the scan
        // button and replace the title and hint text.
        if (qrcodeInfo.payType.equals(MainApplication.PAY_QQ_NATIVE) || qrcodeInfo.payType.equals(MainApplication.PAY_QQ_NATIVE1)) {
            titleBar.setTitle(getString(R.string.qq_scan_pay));
            pay_wx_str.setText(getString(R.string.rcode_qq_info));
            confirm.setVisibility(View.GONE);

        } else if (qrcodeInfo.payType.startsWith(MainApplication.PAY_ZFB_NATIVE)) {
            titleBar.setTitle(getString(R.string.zfb_pay_type));
            pay_wx_str.setText(getString(R.string.zfb_rcode_info));
            confirm.setVisibility(View.GONE);
        }

        // A mark value of 1 hides the scan button whatever the pay type. getIsMark must not return
        // null here, because intValue is called on it.
        if (qrcodeInfo.getIsMark().intValue() == 1) {
            confirm.setVisibility(View.GONE);
        }

        img = getViewById(R.id.img);
        tvState = getViewById(R.id.tv_state);
        // The holder is created before createMaxCard starts any polling that could use it.
        connection = new HttpURLConnection[1];
        this.createMaxCard(qrcodeInfo.uuId);


    }


    /**
     * Queries the order with the current orderNo each time it runs on the timer thread, then
     * requests a garbage collection.
     */
    public TimerTask taskGetOrderStuts = new TimerTask() {
        @Override
        public void run() {
            queryOrderGetStuts(qrcodeInfo.orderNo);
            System.gc();
        }
    };

    /**
     * 根据url生成Bitmap
     *
     * @param url
     * @return
     */
    private Bitmap getHttpBitmap(String url) {

        // Downloads an image with a blocking HTTP GET and returns the decoded Bitmap, or null if
        // an IOException occurs while reading.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // A connect timeout of zero means wait without limit, so this must never run on the UI
            // thread.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 生成二维码,并开始倒计时轮询订单状态
     */
    private void createMaxCard(String uuId) {
        // The logo defaults to the scan logo; the QQ, ZFB (substring match) and JINGDONG
        // (case-insensitive) branches replace it and adjust the header text. The JINGDONG branch
        // also hides the guide button and the scan button and sets its own title and hint.
        try {
            int logo = Resourcemap.getDrawable_wxscan_logo();
            if (qrcodeInfo.payType.equals(MainApplication.PAY_QQ_NATIVE) || qrcodeInfo.payType.equals(MainApplication.PAY_QQ_NATIVE1)) {
                logo = Resourcemap.getDrawable_qqscan_logo();
                pay_title.setText(getResources().getString(Resourcemap.getById_pay_title_qq()));
                pay_tv_info.setVisibility(View.GONE);
            } else if (qrcodeInfo.payType.contains(MainApplication.PAY_ZFB_NATIVE)) {
                logo = Resourcemap.getDrawable_zfbscan_logo();
                pay_title.setText(getResources().getString(Resourcemap.getById_pay_title_zfb()));
                pay_tv_info.setVisibility(View.GONE);
            }else if(qrcodeInfo.payType.equalsIgnoreCase(MainApplication.PAY_JINGDONG_NATIVE)){
            	logo = R.drawable.icon_jd_color;
            	titleBar.setRightButLayVisible(false, null);
            	 pay_title.setText(R.string.tx_pay_jd);
            	 titleBar.setTitle(getString(R.string.tx_pay_jd));
                 pay_tv_info.setVisibility(View.GONE);
            	confirm.setVisibility(View.GONE);
            	pay_wx_str.setText(R.string.tx_pay_jd_scan);
            }
            // The code is rendered at 280dp square, converted to pixels for the current screen
            // density, with the chosen logo drawn on it.
            Bitmap bitmap = MaxCardManager.getInstance().create2DCode(this, uuId, DisplayUtil.dip2Px(ShowQRcodeActivity.this, 280), DisplayUtil.dip2Px(ShowQRcodeActivity.this, 280), logo);
            img.setImageBitmap(bitmap);
            // Each successful render assigns a fresh TimeCount to time, so polling restarts its
            // two minutes whenever a new code is drawn. A WriterException skips both the image and
            // the countdown.
            Countdown();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求查询订单状态
     *
     * @param orderNo
     */
    private void queryOrderGetStuts(String orderNo) {
        // The lookup uses qrcodeInfo.orderNo directly, together with the PAY_ZFB_QUERY type, for
        // every pay type.
        OrderManager.getInstance().queryOrderByOrderNo(qrcodeInfo.orderNo, MainApplication.PAY_ZFB_QUERY, new UINotifyListener<Order>() {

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
                if (result != null) {

                    result.notifyTime = result.notify_time + "";
                    // State "2" is treated as paid. Clearing orderNo makes onTick skip further
                    // queries, and isMark guards against a second launch of the result screen when
                    // several query responses arrive back to back.
                    if (result.state.equals("2") && isMark) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        qrcodeInfo.orderNo = null;
                        isMark = false;
                        PayResultActivity.startActivity(mContext, result);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 定义计时器 这里主要是二维码生成并渲染后的计时器。2分钟后提示请求超时
     */
    class TimeCount extends CountDownTimer {
        /**
         * millisInFuture is the whole run and countDownInterval the gap between onTick calls;
         * Countdown passes 120000 and 2000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }


        @Override
        public void onFinish() {// 计时完毕时触发
            // Shows the timeout notice and starts myRunnable, which counts down on the dialog's
            // button and finally finishes the activity.
            ShowQRcodeActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dialogInfo = new DialogInfo(ShowQRcodeActivity.this, getStringById(R.string.public_cozy_prompt), getString(R.string.show_request_outtime), getStringById(R.string.btnOk), 2, null, null);
                    DialogHelper.resize(ShowQRcodeActivity.this, dialogInfo);
                    // Consuming the back key keeps the dialog up until myRunnable closes it.
                    dialogInfo.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                            // 屏蔽返回键
                            return keyCode == KeyEvent.KEYCODE_BACK;
                        }

                    });
                    dialogInfo.show();
                    mHandler.post(myRunnable);
                }
            });

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程中查询订单状态
            // About sixty ticks fit in two minutes. A tick sends a query only while orderNo is
            // non-empty, so polling goes quiet once a payment has been seen.
            if (qrcodeInfo.orderNo != null && !"".equals(qrcodeInfo.orderNo)) {
                queryOrderGetStuts(qrcodeInfo.orderNo);
            }
        }
    }

    // 2分钟倒计时，每2秒查询一次订单状态
    private void Countdown() {
        time = new TimeCount(120000, 2000);
        time.start();

    }

    /**
     * 轮询查询扫码结果
     */
    private void checkQRCode(String uuId) {
        // Starts the state chain with NO_PAY as the last shown state and the shared connection
        // holder.
        checkQRCode(uuId, QRCodeState.NO_PAY.getValue(), connection);
    }

    /**
     * 轮询查询扫码结果
     */
    private void checkQRCode(final String uuId, final int showState, final HttpURLConnection[] connectionHolder) {
        // The start time is captured once per request, so elapsed measures the time from this call
        // to its callback, for the log lines below.
        final long requestStart = System.currentTimeMillis();
        OrderManager.getInstance().checkQRCodeState(uuId, showState, new UINotifyListener<QRCodeState>() {

            @Override
            public void onSucceed(QRCodeState result) {
                super.onSucceed(result);
                long elapsed = System.currentTimeMillis() - requestStart;
                // A paid code sets isbussFinsh and opens the result screen with qrcodeInfo.order,
                // its money set to totalMoney as integer cents.
                if (result == QRCodeState.PAY_SUCCESS) {
                    isbussFinsh = true;
                    Order order = qrcodeInfo.order;
                    order.money = Utils.Integer.tryParse(qrcodeInfo.totalMoney, 0);
                    PayResultActivity.startActivity(mContext, order);
                    finish();
                } else {
                    if (result == QRCodeState.SCAN_SUCCESS) {
                        tvState.setText(QRCodeState.SCAN_SUCCESS.getDisplayName());
                        ivImgstate.setImageResource(R.drawable.n_right_select);
                        llState.setBackgroundResource(R.drawable.n_code_green_bg);
                    } else if (result == QRCodeState.NO_PAY) {
                        tvState.setText(QRCodeState.NO_PAY.getDisplayName());
                        ivImgstate.setImageResource(R.drawable.n_scanning);
                        llState.setBackgroundResource(R.drawable.n_code_blue_bg);
                    } else if (result == QRCodeState.FAIL_UUID) {
                        ivImgstate.setImageResource(R.drawable.n_scanning);
                        llState.setBackgroundResource(R.drawable.n_code_blue_bg);
                        repollQRCodeInfo();
                        return;
                    } else if (result == QRCodeState.SCAN_SUCCESS_CANCEL) {
                        // A cancelled scan goes back to the waiting look and text, the same as
                        // NO_PAY.
                        tvState.setText(QRCodeState.NO_PAY.getDisplayName());
                        ivImgstate.setImageResource(R.drawable.n_scanning);
                        llState.setBackgroundResource(R.drawable.n_code_blue_bg);
                    } else {
                        ivImgstate.setImageResource(R.drawable.n_scanning);
                        tvState.setText(QRCodeState.DEFAULT.getDisplayName());
                    }
                    Logger.d("result" + result.getValue() + "time", " 获取CFT状态时间:" + elapsed);
                    Log.i("hehui", "result" + result.getValue() + "time" + " 获取CFT状态时间:" + elapsed);
                    // The next request carries the state just received, so the server can report a
                    // change from it. The chain goes on only while OrderManager still holds a
                    // qRcodeInfo and the result is neither FAIL_UUID nor PAY_FAIL.
                    if (OrderManager.getInstance().qRcodeInfo != null && result.getValue() != QRCodeState.FAIL_UUID.getValue() && result.getValue() != QRCodeState.PAY_FAIL.getValue()) {
                        checkQRCode(OrderManager.getInstance().qRcodeInfo.service_uuid, result.getValue(), connection);
                    }
                }
            }
        }, connectionHolder);
    }

    private void searchPayInfo() {
        // Opens the result screen for qrcodeInfo.order whenever the lookup succeeds. The payer
        // name and card name are copied in only when the response is non-null, and the amount is
        // always totalMoney as integer cents.
        OrderManager.getInstance().searchCFTOrderPayInfo(new UINotifyListener<PaySuccessInfo>() {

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
            public void onSucceed(PaySuccessInfo result) {
                super.onSucceed(result);
                Order order = qrcodeInfo.order;
                order.money = Utils.Integer.tryParse(qrcodeInfo.totalMoney, 0);
                if (result != null) {
                    order.wxUserName = result.username;//微信用户名字
                    order.bankCardName = result.bank_card;//微信卡名字
                }
                PayResultActivity.startActivity(mContext, order);
                finish();
            }
        });
    }

    /**
     * 重新拉取二维码流水号
     */
    private void repollQRCodeInfo() {
        // Asks OrderManager for a fresh code id and, on success, hands it to createMaxCard, which
        // redraws the image and restarts the two-minute countdown.
        OrderManager.getInstance().getQRCodeInfo(new UINotifyListener<String>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
            }

            @Override
            public void onError(Object object) {
                super.onError(object);
            }

            @Override
            public void onSucceed(String uuId) {
                super.onSucceed(uuId);
                createMaxCard(uuId);
            }
        });
    }


    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // initViews runs later and may replace this title for the QQ and ZFB types; createMaxCard
        // may replace it for JINGDONG.
        titleBar.setTitle(R.string.title_wx_pay);

        titleBar.setRightButLayVisible(true, null);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {

            @Override
            public void onRightLayClick() {

            }

            @Override
            public void onRightButtonClick() {
            }

            @Override
            public void onRightButLayClick() {
                // 引导
                GuideDialog dialog = new GuideDialog(ShowQRcodeActivity.this,qrcodeInfo.payType);
                dialog.show();
                // The guide dialog's window is widened to the full display width after it is
                // shown.
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = display.getWidth(); //设置宽度
                dialog.getWindow().setAttributes(lp);
            }

            @Override
            public void onLeftButtonClick() {

                // Until a payment is recorded, leaving asks for confirmation first; OK finishes
                // and Cancel only closes the prompt. This mirrors onKeyDown.
                if (!isbussFinsh) {
                    dialogs = new DialogInfo(ShowQRcodeActivity.this, getString(R.string.public_cozy_prompt), getResources().getString(R.string.dialog_pay_unFinished), getString(R.string.btnOk), getString(R.string.btnCancel), 12, new DialogInfo.HandleBtn() {
                        @Override
                        public void handleOkBtn() {
                            finish();

                        }

                        @Override
                        public void handleCancleBtn() {
                            dialogs.cancel();
                        }
                    }, null);
                    DialogHelper.resize(ShowQRcodeActivity.this, dialogs);
                    dialogs.show();
                } else {
                    finish();
                }
            }
        });
    }


    public static void startActivity(QRcodeInfo qrcodeInfo, Context context) {
        // Packs the info under the same "qrcodeInfo" key that initViews reads back with
        // getSerializableExtra.
        Intent it = new Intent();
        it.putExtra("qrcodeInfo", qrcodeInfo);
        it.setClass(context, ShowQRcodeActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // OrderManager is told to release its state first; then the held connection is closed,
        // with any exception only logged.
        OrderManager.getInstance().destory();
        if (connection != null && connection.length > 0) {
            try {
                if (connection[0] != null) {
                    connection[0].disconnect();
                }
            } catch (Exception e) {
                Logger.i(e.getMessage());
            }
        }
        // The timer and its task are both cancelled and dropped, so a pending query does not run
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            taskGetOrderStuts.cancel();
            taskGetOrderStuts = null;
            timer = null;
        }
        if (time != null) {
            isMove = true;
            time.cancel();
        }
    }

    /**
     * Counts the seconds left before the timeout dialog closes itself. It is only ever
     * decremented, so the countdown runs once per activity.
     */
    private long timeCount = 5;//超时提示框自动关闭倒计时，单位秒

    private Runnable myRunnable = new Runnable() {

        public void run() {
            // Starting from 5, the button shows 5, 4, 3, 2 and 1 at one-second steps. The sixth
            // run finds 0, removes pending callbacks, dismisses the dialog and finishes, about
            // five seconds after the dialog appeared.
            if (timeCount > 0 && dialogInfo != null) {
                dialogInfo.setBtnOkText(getString(R.string.btnOk) + "(" + timeCount + getString(R.string.show_close) + ")");
                --timeCount;
                mHandler.postDelayed(this, 1000);
            } else {
                mHandler.removeCallbacks(this);
                if (dialogInfo != null && dialogInfo.isShowing()) {
                    dialogInfo.dismiss();
                }
                dialogInfo.setBtnOkText(getString(R.string.dialog_close));
                finish();
            }
        }
    };

    private void submitCFTOrder() {
        // The progress dialog is created here but shown in onPreExecute, and only a successful
        // result dismisses it before drawing the new code.
        dialog = createDialog(mContext, "正在请求微信二维码");
        startTime = System.currentTimeMillis();
        OrderManager.getInstance().doCFTGetUUID(qrcodeInfo.totalMoney, new UINotifyListener<QRcodeInfo>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();

                dialog.show();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();

            }

            @Override
            public void onError(Object object) {
                super.onError(object);
                // Error details are shown as a toast only when the error object is non-null.
                if (object != null) {
                    showToastInfo(object.toString());
                }
            }

            @Override
            public void onSucceed(QRcodeInfo result) {
                super.onSucceed(result);
                dialog.dismiss();
                if (result != null) {
                    createMaxCard(result.uuId);
                }

            }

        });
    }

    boolean flag = true;

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // The back key is always reported as handled. When payment is already done it does nothing
        // here, and all other keys go to the default handling.
        boolean handled = true;// 返回键事件已处理
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (!isbussFinsh) {
                dialogs = new DialogInfo(this, getString(R.string.public_cozy_prompt), getResources().getString(R.string.dialog_pay_unFinished), getString(R.string.btnOk), getString(R.string.btnCancel), 12, new DialogInfo.HandleBtn() {
                    @Override
                    public void handleOkBtn() {
                        finish();

                    }

                    @Override
                    public void handleCancleBtn() {
                        dialogs.cancel();
                    }
                }, null);
                DialogHelper.resize(this, dialogs);
                dialogs.show();
            }
        } else {
            handled = super.onKeyDown(keycode, event);
        }

        return handled;

    }
}

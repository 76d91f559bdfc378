/*
 * Runs a cashier screen. A keypad builds an amount in sum. The amount is checked for network
 * access and for a value from 1 to 5000000 in strTotalMoney, and then one of four paths starts: a
 * native QR-code order shown by ShowQRcodeActivity, a scanned-barcode order that is polled and
 * reversed if it stays unpaid, a PayPlugin SDK payment, or a POS flow. The pager's pages come from
 * the "|"-separated MainApplication.serviceType, and the selected page's tag sets payType. The
 * shared flag isStop is cleared by the interrupt dialog, and the scan, order-query and
 * native-order callbacks return early when they find it false. For non-admin users a promotion
 * banner is loaded when no record exists or compareTime finds the stored fetch time on an earlier
 * date, with a countdown when the promotion closes within two days.
 */
package cn.midelor.enterprise.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.enums.TransactionTypeEnum;
import cn.midelor.enterprise.bussiness.logica.account.LocalAccountManager;
import cn.midelor.enterprise.bussiness.logica.order.HistoryRankingManager;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.shop.PersonalManager;
import cn.midelor.enterprise.bussiness.logica.shop.ShopManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.bussiness.model.AwaInfo;
import cn.midelor.enterprise.bussiness.model.AwardModel;
import cn.midelor.enterprise.bussiness.model.MerchantTempDataModel;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.QRcodeInfo;
import cn.midelor.enterprise.bussiness.model.ShopModel;
import cn.midelor.enterprise.bussiness.model.UserModel;
import cn.midelor.enterprise.io.database.access.ActiveDataDB;
import cn.midelor.enterprise.io.database.access.UserInfoDB;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.activity.coupon.CouponActivity;
import cn.midelor.enterprise.ui.activity.pos.POSPayActivity;
import cn.midelor.enterprise.ui.activity.reward.AwardDetiActivity;
import cn.midelor.enterprise.ui.activity.shop.ShopActivity;
import cn.midelor.enterprise.ui.activity.shop.ShopAddActivity;
import cn.midelor.enterprise.ui.activity.shop.ShopkeeperActivity;
import cn.midelor.enterprise.ui.adapter.ImageAdapter;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.ui.widget.PageScrollGroup;
import cn.midelor.enterprise.ui.widget.ProgressInfoDialog;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.ui.widget.viewflow.ViewFlow;
import cn.midelor.enterprise.utils.AppHelper;
import cn.midelor.enterprise.utils.DateUtil;
import cn.midelor.enterprise.utils.DialogHelper;
import cn.midelor.enterprise.utils.Logger;
import cn.midelor.enterprise.utils.MoneyUtil;
import cn.midelor.enterprise.utils.NetworkUtils;
import cn.midelor.enterprise.utils.ToastHelper;
import cn.midelor.enterprise.utils.Utils;

import com.scaner.barcode.BarcodeEvent;
import com.scaner.barcode.BarcodeListener;
import com.scaner.barcode.BarcodeManager;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.OrderBena;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.handle.PayHandlerManager;
import com.switfpass.pay.lib.Resourcemap;
import com.switfpass.pay.utils.DialogInfoSdk;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.Util;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 收银台
 * */

@SuppressLint("ResourceAsColor")
public class PayActivity extends TemplateActivity implements View.OnClickListener, View.OnLongClickListener, DialogInfo.HandleBtn,
    ViewPager.OnPageChangeListener

{

    private static final String LOG_TAG = PayActivity.class.getCanonicalName();

    /**
     * Order string of a BarcodeManager event that makes the listener registered in onCreate call
     * handleResult with the scanned code.
     */
    public static final String SCANNER_READ = "SCANNER_READ";

    private static String registPromptStr = "";

    private LayoutInflater inflater;

    private View view;

    private Context mContext;

    private TextView etMoney;

    private Button btnPay, btnPOSTPay;

    private TextView btnWXPay;

    private Dialog dialog;

    private ImageButton button0, buttonClear, buttonPoint, button1, button2, button3, button4, button5, button6, button7,
        button8, button9;

    private LinearLayout onClickListener0, onClickListener1, onClickListener2, onClickListener3, onClickListener4,
        onClickListener5, onClickListener6, onClickListener7, onClickListener8, onClickListener9,
        onClickListenerPoint, onClickListenerClear;

    private Activity act;

    private SharedPreferences sp;

    private ViewPager viewPager;

    /**
     * sum is the raw keypad input. In the *New keypad handlers it is a digit string in hundredths,
     * so "123" is shown as 1.23. In the older onClickListener handlers it is the amount as typed,
     * with an optional point. strTotalMoney is the amount that passed validation, and every order
     * call sends it.
     */
    private String orderCode = "", sum = "", strTotalMoney, passWord, userName;

    private ImageAdapter imgAdapter;

    private ViewFlow viewFlow;

    private LinearLayout leftImg, rightImg, cib_lay, lay_Clear;

    private TextView payText, payImg, sqImg, zfbImg, tvMoneyUppercase;

    private RelativeLayout rlWXPay, rlPosPay;

    private TextView btn_ic_money, tx_time;

    private float currentPoint, lastPoint;

    /**
     * maxDecilength 8 caps sum's length in both keypads, and maxIntlength 6 caps integer-only
     * input in the older keypad. lastIndex is the last raw pager position, used to pick the flip
     * direction. isClickNumer is the runnable's tick counter: the promotion image shows only when
     * it equals 10.
     */
    private int maxIntlength = 6, maxDecilength = 8, lastIndex, isClickNumer;

    /**
     * isSubmitData marks that this screen handed off to another flow, so that onResume clears the
     * keypad once on return. pointBtnFlag2 records that the older keypad's point key has been
     * used.
     */
    private boolean isSubmitData = false, pointBtnFlag2 = false;

    private Animation in_left, in_right;

    /**
     * Length of the older keypad's text right after a point was added ("0." gives 2, "123." gives
     * 4). etNumberClear removes two characters when the shown text has exactly this length.
     */
    int deletePoint;

    private Context context;

    // ------------------------------------------------

    private int[] payIcon = new int[]{R.drawable.icon_qq, R.drawable.icon_wechat, R.drawable.icon_pay};

    private int[] payIconFalg = new int[]{1, 2, 3};

    private View qqView, wxView, zfbView, jdView;

    private ImageView right_icon_qq,

        right_icon_wechat, right_alipay, left_icon_qq, left_icon_wechat, zfb_left_img, right_icon_ashing_jd,
        left_icon_ashing_jd;

    private ImageView ivPictureRotating;

    private LinearLayout pay_first_chose, pay_second_chose, pay_three_chose, pay_four_chose;

    private TextView prompt_txt;

    private RelativeLayout buy_lay;

    private PageScrollGroup pageScrollGroup;

    private ViewFlipper pay_left_flipper, pay_right_flipper;

    private ImageView pay_im_line;

    /**
     * Screen index that loadPayMethods restores (it defaults to 0 there, not 1). OnViewChange
     * passes it to switchPayMethod whenever the middle screen is shown.
     */
    private int currentTab = 1;

    /**
     * qqPayFalg and zfbPayFalg mark that side screen 0 or 2 was chosen. The matching cuttent
     * flags, set by loadPayMethods and by the side image taps, make the next OnViewChange to that
     * screen clear the flag instead of marking the choice again.
     */
    private boolean qqPayFalg = false;

    private boolean qqcuttentFalg = false;

    private boolean zfbcuttentFalg = false;

    private boolean zfbPayFalg = false;

    private LinearLayout lay_award;

    private FrameLayout lay_rotating;

    /**
     * Detail page address of the current promotion, set in loadActivityData and opened by
     * AwardDetiActivity when lay_rotating is tapped.
     */
    private String url;

    public static final int REQUEST_2CODE = 18;

    public static final int REQUEST_EPAYLINKS = 19;

    public static final boolean CODE_RESULT_HANDLE_SYNC = true;

    private String currentPayType;

    /**
     * Codes handled by handler: HANDLER_MSG hides the promotion image and HANDLER_MSGSHOW shows
     * it.
     */
    public static final int HANDLER_MSG = 0x10001;

    public static final int HANDLER_MSGSHOW = 0x10002;

    /**
     * Scan-pay type sent with barcode orders, order queries and reversals. mySetItem sets it from
     * the selected page's tag, and setView sets it for the single-button layout.
     */
    private String payType = MainApplication.PAY_WX_MICROPAY;

    private BarcodeManager mBarcodeManager;

    /**
     * Native pay types that initViews found in serviceType. Its size selects the pager layout, and
     * onClick reads it to choose between the two constants of a group.
     */
    private List<String> payMeths = new ArrayList<String>();

    /**
     * True while the current payment may go on. The OK button of showConfirm sets it false to
     * interrupt. handleResult and onClickPay set it back to true when a new payment starts, and
     * some else branches re-arm it after a dropped result.
     */
    private boolean isStop = true;

    /**
     * Progress dialog of the current payment step. Each step builds a new one, and its button
     * opens showConfirm to offer an interrupt.
     */
    ProgressInfoDialog progressInfoDialog;

    /**
     * Native type sent when the page tagged 0 is tapped. initViews stores the last serviceType
     * entry that starts with PAY_WX_NATIVE, so a longer variant with that prefix is sent exactly
     * as listed.
     */
    private String payNatieType = MainApplication.PAY_WX_NATIVE;

    /**
     * 加载活动信息
     */
    @SuppressLint("NewApi")
    private void loadActivityData()
    {
        // Queries the promotion state. On success it fills the banner and records the fetch time
        // through ActiveDataDB, so that the compareTime check in onCreate skips the query until a
        // later date.
        HistoryRankingManager.getInstance().queryActiveState(new UINotifyListener<AwardModel>()
        {

            @Override
            public void onPreExecute()
            {

                super.onPreExecute();
            }

            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                // When checkSession reports a session problem it handles it, and the error is not
                // logged here.
                if (checkSession())
                {
                    return;
                }
                if (object != null)
                {
                    Log.i("hehui", object.toString());
                }

            }

            @Override
            public void onSucceed(AwardModel awardModel)
            {
                super.onSucceed(awardModel);
                // A null model leaves the banner hidden and saves nothing, so the next onCreate
                // queries again.
                if (awardModel != null)
                {
                    url = awardModel.getActiveDetailUrl();
                    lay_rotating.setVisibility(View.VISIBLE);
                    // Only a positive rank shows the text line. Rank 1 has its own wording; any
                    // higher rank also shows the prize money, formatted by
                    // DateUtil.formatMoneyUtils and followed by the currency word.
                    if (awardModel.getActiveOrderId() > 0L)
                    {
                        prompt_txt.setVisibility(View.VISIBLE);
                        prompt_txt.setAlpha(90);
                        if (awardModel.getActiveOrderId() == 1)
                        {
                            prompt_txt.setText(getString(R.string.tx_rank) + awardModel.getActiveOrderId() + ","
                                    + getString(R.string.tx_rank_show));
                        }
                        else
                        {
                            prompt_txt.setText(getString(R.string.tx_rank)
                                    + awardModel.getActiveOrderId()
                                    + "，"
                                    + getString(R.string.tx_active_money)
                                    + DateUtil.formatMoneyUtils(awardModel.getMoney())
                                    + getString(R.string.pay_yuan));
                        }

                    }
                    // Two days in seconds, 172800. getClosingDate is read as seconds remaining,
                    // and only a value from 1 up to this limit starts the countdown, so the hour
                    // field shown by TimeCount never goes above 48.
                    long totalM = 2 * 24 * 60 * 60;
                    if (awardModel.getClosingDate() <= totalM && awardModel.getClosingDate() > 0)
                    {
                        lay_award.setVisibility(View.VISIBLE);
                        Countdown(awardModel.getClosingDate());
                    }
                    // Two separate editors, each committed synchronously: the isShow flag and the
                    // fetch time in milliseconds.
                    sharPreference.edit().putBoolean("isShow", true).commit();
                    sharPreference.edit().putLong("awardTime", System.currentTimeMillis()).commit();

                    // Loads the promotion image into ivPictureRotating with the FinalBitmap
                    // configured in onCreate.
                    finalBitmap.display(ivPictureRotating, awardModel.getActiveImageUrl_m());
                    // The saved startTime, in milliseconds as text, is what onCreate passes to
                    // compareTime. If saving fails it is only logged, so the next start simply
                    // queries again.
                    AwaInfo aw = new AwaInfo();
                    aw.setUserName(MainApplication.userName);
                    aw.setStartTime(System.currentTimeMillis() + "");
                    try
                    {
                        ActiveDataDB.getInstance().save(aw);
                    }
                    catch (SQLException e)
                    {
                        Log.e(LOG_TAG, "save active user failed " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Countdown shown in tx_time with one-second ticks; onFinish shows a toast and hides the text.
     */
    class TimeCount extends CountDownTimer
    {

        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            showToastInfo(getString(R.string.show_active_end));
            tx_time.setVisibility(View.GONE);
        }

        /**
         * Millisecond constants that onTick uses to split the remaining time.
         */
        final long oneDay = 24 * 60 * 60 * 1000;

        final long oneHour = 60 * 60 * 1000;

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Whole days are folded into the hour count below, so day is only an intermediate
            // value.
            long day = millisUntilFinished / oneDay;

            // Example: 3,723,000 ms gives hour 1, minute 2 and second 3, shown as "01", "02" and
            // "03". Whole days count as 24 hours each, so 1.5 days shows 36 hours.
            long hour = day * 24 + (millisUntilFinished % oneDay) / oneHour;

            long minute = (millisUntilFinished % oneHour) / (60 * 1000);

            long second = (millisUntilFinished % (60 * 1000)) / 1000;
            tx_time.setText(getString(R.string.tx_active_down) + formatNumber(hour) + getString(R.string.tx_hour) + formatNumber(minute)
                + getString(R.string.tx_minute) + formatNumber(second) + getString(R.string.tx_second));
        }

    }

    /**
     * Running promotion countdown, if any. fullValueNew cancels it on the first keypress and
     * onDestroy cancels it with the activity.
     */
    private TimeCount timeCount;

    /**
     * Takes seconds and converts them to milliseconds for TimeCount: 3600 gives a one-hour
     * countdown with a tick every 1000 ms.
     */
    private void Countdown(long seconds)
    {
        timeCount = new TimeCount(seconds * 1000, 1000);
        timeCount.start();
    }

    /**
     * Pads to exactly two digits without grouping, so 5 gives "05". Higher digits are dropped (123
     * would give "23"), a case the countdown never reaches because it starts at most 48 hours out.
     */
    private String formatNumber(long num)
    {
        NumberFormat nm = NumberFormat.getInstance();
        nm.setGroupingUsed(false);
        nm.setMaximumIntegerDigits(2);
        nm.setMinimumIntegerDigits(2);
        return nm.format(num);
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so messages
     * run on the main thread. It takes codes from fullValue, from the runnable and, through the
     * PayHandlerManager registration in onCreate, codes 0 and 1.
     */
    public Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_MSG:// 隐藏

                    // Setting 11 moves the counter past 10, so the runnable's equality test cannot
                    // show the image again until clearData resets the counter to 1.
                    isClickNumer = 11;
                    ivPictureRotating.setVisibility(View.GONE);
                    lay_rotating.setVisibility(View.GONE);
                    break;
                case HANDLER_MSGSHOW:// 显示

                    // Shows the picture, its prompt and its layout together, and makes the layout
                    // clickable again so a tap opens the promotion detail.
                    ivPictureRotating.setBackgroundResource(R.drawable.n_picture_rotating);
                    ivPictureRotating.setVisibility(View.VISIBLE);
                    prompt_txt.setVisibility(View.VISIBLE);
                    lay_rotating.setVisibility(View.VISIBLE);

                    lay_rotating.setOnClickListener(PayActivity.this);
                    break;
                // Codes 0 and 1 reset the keypad. etMoney is null until initViews runs, which is
                // why both cases check it first.
                case 0:
                    if (null != etMoney)
                    {
                        clearData();
                    }
                    break;
                case 1:
                    if (null != etMoney)
                    {
                        clearData();
                        // For code 1, msg.obj must be an OrderBena; it is passed on to
                        // updateTradeState after the keypad is cleared.
                        updateTradeState((OrderBena) msg.obj);
                    }
                default:
                    break;
            }
        }
    };

    /** 每秒计数，到第10次时显示活动图 */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Once posted, this runnable keeps reposting itself every 1000 ms; it stops only if
            // removed from handler.
            update();
            handler.postDelayed(this, 1000);
        }

        void update()
        {
            isClickNumer++;
            // This is an equality test, not >=. After clearData sets the counter to 1, the ninth
            // tick reaches 10 and later ticks do nothing.
            if (isClickNumer == 10)
            {
                Message message = handler.obtainMessage(HANDLER_MSGSHOW);
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Passes a result order to OrderManager.updateTradeState. The listener only calls the base
     * methods, so nothing on screen changes with the outcome.
     */
    private void updateTradeState(OrderBena obj)
    {
        OrderManager.getInstance().updateTradeState(obj, new UINotifyListener<Boolean>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
            }

            @Override
            public void onError(Object object)
            {
                super.onError(object);
            }

            @Override
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
            }
        });
    }

    /** 获取扫描结果 */
    private void handleResult()
    {
        // Entry point for hardware-scanner results. checkMoeny runs first and also sets
        // strTotalMoney, and an empty code is dropped silently. The order then goes to
        // doCoverOrder, and any result that is not yet paid goes to queryOrderGetStuts.
        String barcode = mBarcodeManager.getBarcode();
        Log.i("hehui", "barcode-->" + barcode);
        if (!checkMoeny())
        {
            return;
        }

        if (null == barcode || "".equals(barcode))
        {
            return;
        }

        // A new payment starts: an interrupt of the last one no longer applies, and its polls start
        // from zero.
        isStop = true;
        count = 0;
        // The dialog's button offers an interrupt through showConfirm; confirming sets isStop
        // false and closes this dialog.
        progressInfoDialog = new ProgressInfoDialog(this, getStringById(R.string.paying_waiting), new ProgressInfoDialog.HandleBtn()
        {
            @Override
            public void handleOkBtn()
            {
                showConfirm(getStringById(R.string.interrupt_trading), progressInfoDialog);

            }
        });
        // doCoverOrder receives the trimmed code, the validated amount string and payType. The
        // three null and zero arguments are passed as they are.
        OrderManager.getInstance().doCoverOrder(barcode.trim(), strTotalMoney, payType, null, 0, null,
            new UINotifyListener<QRcodeInfo>()
            {
                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    // Closes an open interrupt question, since the step it would have interrupted
                    // has now ended.
                    if (dialogInfo != null)
                    {
                        dialogInfo.dismiss();
                    }
                    // After an interrupt the error is dropped without any message.
                    if (!isStop)
                    {
                        return;
                    }
                    else
                    {
                        isStop = true;
                    }
                    // Dialog and toast work is posted with runOnUiThread, so it runs on the main
                    // thread whichever thread delivers this callback.
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            progressInfoDialog.dismiss();
                            // An error text containing the 4-character SPAY marker is read as an
                            // order number followed by that marker: "ABC123SPAY" minus its last 4
                            // characters is "ABC123", which is then polled for its state.
                            if (null != object && object.toString().contains("SPAY"))
                            {
                                String out_order_no =
                                    object.toString().substring(0, object.toString().length() - "SPAY".length());
                                queryOrderGetStuts(out_order_no);
                            }
                            else if (null != object)
                            {
                                // Code "20" stands for the single-payment limit and gets a fixed
                                // message; any other text is shown as it came.
                                if ("20".equals(object.toString()))
                                {
                                    ToastHelper.showError(getStringById(R.string.single_limit_exceeded));
                                }
                                else
                                {
                                    showToastInfo(object.toString());
                                }
                            }
                        }

                    });
                }

                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    // DialogHelper.resize sizes the dialog for this activity before it is shown.
                    DialogHelper.resize(PayActivity.this, progressInfoDialog);
                    progressInfoDialog.show();
                }

                @Override
                public void onPostExecute()
                {
                    super.onPostExecute();
                }

                @Override
                public void onSucceed(QRcodeInfo result)
                {
                    super.onSucceed(result);
                    if (dialogInfo != null)
                    {
                        dialogInfo.dismiss();
                    }

                    // A result that arrives after an interrupt is ignored: no result page and no
                    // polling.
                    if (!isStop)
                    {
                        return;
                    }
                    else
                    {
                        isStop = true;
                    }

                    if (result != null)
                    {
                        Log.i("hehui", "result.order.state" + result.order.state);
                        // State "2" means paid. The amount parsed from strTotalMoney (0 if it
                        // cannot be parsed) replaces result.order.money before PayResultActivity
                        // opens. Any other state starts polling by order number.
                        if (result.order.state.equals("2"))
                        {
                            progressInfoDialog.dismiss();
                            result.order.money =
                                Utils.Integer.tryParse(strTotalMoney, 0);
                            PayResultActivity.startActivity(context, result.order);
                        }
                        else
                        {
                            queryOrderGetStuts(result.orderNo);
                        }
                    }
                }
            });
    }

    /**
     * Polls one order. A paid state ("2") opens PayResultActivity. Otherwise it waits 5 seconds
     * and calls itself again, and once count hits its limit it reverses the order with payReverse.
     * Each call replaces progressInfoDialog with a new waiting dialog.
     */
    private void queryOrderGetStuts(String orderNo)
    {
        // Closes the previous step's dialog before replacing the reference, so it cannot stay on
        // screen.
        if (null != progressInfoDialog)
        {
            progressInfoDialog.dismiss();
        }
        progressInfoDialog = new ProgressInfoDialog(this, getStringById(R.string.confirming_waiting), new ProgressInfoDialog.HandleBtn()
        {
            @Override
            public void handleOkBtn()
            {
                showConfirm(getStringById(R.string.interrupt_trading), progressInfoDialog);
            }

        });
        // The query sends payType with the order number, so the same type used for the scan is
        // used for the lookup.
        OrderManager.getInstance().queryOrderByOrderNo(orderNo, payType, new UINotifyListener<Order>()
        {
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                if (dialogInfo != null)
                {
                    dialogInfo.dismiss();
                }
                if (null != progressInfoDialog)
                {
                    progressInfoDialog.dismiss();
                }
                // After an interrupt the failed query is dropped. Otherwise only the dialog is
                // closed and no message is shown.
                if (!isStop)
                {
                    return;
                }
                else
                {
                    isStop = true;
                }
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (null != object)
                        {
                            if (null != progressInfoDialog)
                            {
                                progressInfoDialog.dismiss();

                            }
                        }
                    }

                });
            }

            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                DialogHelper.resize(PayActivity.this, progressInfoDialog);
                progressInfoDialog.show();
            }

            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
            }

            @Override
            public void onSucceed(Order result)
            {
                super.onSucceed(result);
                if (dialogInfo != null)
                {
                    dialogInfo.dismiss();
                }
                if (!isStop)
                {
                    return;
                }
                else
                {
                    isStop = true;
                }
                if (result != null)
                {
                    Log.i("hehui", "result.state-->" + result.state);
                    // Only state "2" counts as paid; every other state, including failed ones, is
                    // polled again.
                    if (result.state.equals("2"))
                    {
                        progressInfoDialog.dismiss();
                        PayResultActivity.startActivity(context, result);
                    }
                    else
                    {
                        try
                        {
                            // Thread.sleep blocks whichever thread delivers onSucceed for 5
                            // seconds between polls.
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        // count is reset when a payment starts and on the reversal path.
                        if (count < 3)
                        {
                            Log.i("hehui", "count-->" + count);

                            count++;
                            queryOrderGetStuts(orderNo);
                        }
                        else
                        {
                            // Trace from count 0: polls 2, 3 and 4 run with count 1, 2 and 3. The
                            // fourth unpaid result finds count at 3, so four queries and four
                            // 5-second waits, about 20 seconds, come before the reversal.
                            Log.i("hehui", "count-->" + count);
                            if (!result.state.equals("2"))
                            {
                                // count is cleared before the reversal, so later polling starts
                                // from zero.
                                count = 0;
                                progressInfoDialog.dismiss();
                                payReverse(orderNo);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * 撤销订单
     */
    private void payReverse(String orderNo)
    {
        // Asks the server to cancel the unpaid order. An error text is shown in a DialogInfo, and
        // success gives a toast unless the user has interrupted.
        progressInfoDialog = new ProgressInfoDialog(this, getStringById(R.string.order_czing_waiting), new ProgressInfoDialog.HandleBtn()
        {
            @Override
            public void handleOkBtn()
            {
                showConfirm(getStringById(R.string.interrupt_trading), progressInfoDialog);

            }

        });
        OrderManager.getInstance().payReverse(orderNo, payType, new UINotifyListener<Order>()
        {
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                // The progress dialog is closed before the error dialog appears, so the two never
                // overlap.
                progressInfoDialog.dismiss();
                if (dialogInfo != null)
                {
                    dialogInfo.dismiss();
                }
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (null != object)
                        {
                            // This local DialogInfo hides the AlertDialog field with the same
                            // name; the field was already dismissed above.
                            DialogInfo dialogInfo =
                                new DialogInfo(PayActivity.this, getStringById(R.string.public_cozy_prompt), ""
                                    + object.toString(), getStringById(R.string.btnOk), 0, null, null);

                            DialogHelper.resize(PayActivity.this, dialogInfo);
                            dialogInfo.show();
                        }
                    }
                });
            }

            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                DialogHelper.resize(PayActivity.this, progressInfoDialog);
                progressInfoDialog.show();
            }

            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
            }

            @Override
            public void onSucceed(Order result)
            {

                super.onSucceed(result);
                progressInfoDialog.dismiss();
                if (dialogInfo != null)
                {
                    dialogInfo.dismiss();
                }
                // The else branch runs for a null result or after an interrupt, and re-arms isStop
                // for the next payment.
                if (result != null && isStop)
                {
                    showToastInfo(getStringById(R.string.order_cz_success_1));
                }
                else
                {
                    isStop = true;
                }

            }
        });
    }

    /** 弹出确认 */
    private AlertDialog dialogInfo;

    /**
     * Asks whether to interrupt. OK sets isStop false and closes the given progress dialog; Cancel
     * leaves both as they are. The shown dialog is kept in dialogInfo so that a callback that ends
     * the step can close it.
     */
    private void showConfirm(String msg, final ProgressInfoDialog dialogs)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.public_cozy_prompt);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Clearing isStop here is the only interrupt signal; the network request itself
                // keeps running, and its callback discards the result.
                isStop = false;
                if (dialogs != null)
                {
                    dialogs.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        dialogInfo = builder.show();
    }

    /**
     * Image loader for the promotion picture, created in onCreate with the app cache as its disk
     * cache.
     */
    private FinalBitmap finalBitmap;

    /**
     * Sets up the screen. The scanner and preferences come first, then the promotion check for
     * non-admin users, then views, listeners and the handler registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // context is used by callbacks to start activities and to vibrate.
        context = this;
        finalBitmap = FinalBitmap.create(this);
        try
        {
            // A failure to set the disk cache path is only logged, and setup continues.
            finalBitmap.configDiskCachePath(Util.getAppCache());
        }
        catch (Exception e)
        {
            Log.e("hehui", "configDiskCachePath failed ");
        }

        // Scanner events whose order is SCANNER_READ start handleResult. toCaptureActivity starts
        // this scanner when bankType is 3.
        mBarcodeManager = new BarcodeManager(this);
        mBarcodeManager.addListener(new BarcodeListener()
        {
            @Override
            public void barcodeEvent(BarcodeEvent event)
            {

                if (event.getOrder().equals(SCANNER_READ))
                {
                    handleResult();
                }
            }
        });
        act = this;
        // Login preferences supply the saved user name and password. userName is later matched by
        // checkLoclExistAuth.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userName = sp.getString("user_name", "");// 读取当前登录的用户名
        in_left = AnimationUtils.loadAnimation(this, R.anim.in_left_right);
        in_right = AnimationUtils.loadAnimation(this, R.anim.in_right_left);

        passWord = sp.getString("userPwd", "");

        sharPreference = getSharedPreferences("payChose", Context.MODE_PRIVATE);// 存储哪种支付方式

        // Admins (isAdmin "1") never get the promotion. For others, no stored AwaInfo means a
        // query; otherwise the stored start time must fall on an earlier date by compareTime.
        // loadActivityData is asynchronous, and its success callback uses views that initViews
        // assigns just below.
        if (!MainApplication.isAdmin.equals("1"))
        {
            {
                AwaInfo aw = ActiveDataDB.getInstance().queryByID(MainApplication.userName);
                if (null == aw)
                {
                    loadActivityData();
                }
                else
                {
                    long time = System.currentTimeMillis();
                    // An empty or missing startTime skips the query; a non-numeric one would make
                    // Long.parseLong throw.
                    if (null != aw.startTime && !"".equals(aw.startTime) && compareTime(time, Long.parseLong(aw.startTime)))
                    {
                        loadActivityData();
                    }
                }
            }
        }

        // initViews must run before setLister, which attaches listeners to cib_lay and lay_Clear,
        // both looked up by initViews.
        initViews();
        setLister();
        // Registers handler under key 0, so that code 0 and code 1 messages delivered through
        // PayHandlerManager clear the keypad.
        PayHandlerManager.registerHandler(0, handler);
    }

    /** 用于检查是否需要下载活动资源 */
    private boolean compareTime(long time, long awardTime)

    {
        // Compares only the year-month-day text from DateUtil.formatYYMD, split on "-". It returns
        // true when the years differ, when the year matches and the month is larger, or when year
        // and month match and the day is larger; the same day gives false. Example: month 3
        // against month 2 of the same year is true whatever the days.
        boolean result = false;
        String currentTime = DateUtil.formatYYMD(time);
        String compartTiemStr = DateUtil.formatYYMD(awardTime);
        if (null != currentTime && null != compartTiemStr)
        {
            String[] currentParts = currentTime.split("-");
            String[] awardParts = compartTiemStr.split("-");

            if (Integer.parseInt(currentParts[0]) == Integer.parseInt(awardParts[0]))
            {
                if (Integer.parseInt(currentParts[1]) == Integer.parseInt(awardParts[1]))
                {
                    if (Integer.parseInt(currentParts[2]) == Integer.parseInt(awardParts[2]))
                    {

                    }
                    else
                    {
                        if (Integer.parseInt(currentParts[2]) > Integer.parseInt(awardParts[2]))
                        {
                            result = true;
                        }
                    }
                }
                else
                {
                    if (Integer.parseInt(currentParts[1]) > Integer.parseInt(awardParts[1]))
                    {
                        result = true;
                    }
                }

            }
            else
            {
                // Any difference in year gives true, whichever year is larger.
                result = true;
            }
        }
        return result;
    }

    /** 判断金额输入 */
    private boolean checkMoeny()
    {
        // Returns true only when the network is up and etMoney, with commas removed, converts
        // through getMoney to a value from 1 to 5000000. On success, strTotalMoney and the field
        // intTotlaMoney hold that amount for the caller.
        boolean result = false;
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            showToastInfo(getStringById(R.string.network_exception));
            return result;
        }

        if (TextUtils.isEmpty(etMoney.getText()))
        {
            showToastInfo(getStringById(R.string.please_input_amount));
            return result;
        }

        String money = etMoney.getText().toString();
        // Commas come from the grouped display that fullValue produces (such as "1,234.00"), so
        // they are removed before getMoney reads the text.
        if (money.contains(","))
        {
            strTotalMoney = OrderManager.getInstance().getMoney(money.replace(",", ""));
        }
        else
        {
            strTotalMoney = OrderManager.getInstance().getMoney(money);
        }

        intTotlaMoney =
            Utils.Integer.tryParse(strTotalMoney, 0);
        // tryParse falls back to 0, so text that cannot be parsed fails here as well. This also
        // keeps the parseInt below from throwing.
        if (intTotlaMoney < 1)
        {
            showToastInfo(getStringById(R.string.please_input_amount));
            return result;
        }

        // 判断商户交易金额是否超过五万
        if (Integer.parseInt(strTotalMoney) > 5000000)
        {
            showToastInfo(getStringById(R.string.not_exceed_5w));
            return result;
        }
        result = true;

        return result;
    }

    /**
     * Starts a native QR-code order for payType. It picks the waiting text by the type's constant
     * group, calls unifiedNativePay and, on success, opens ShowQRcodeActivity with the QR data and
     * clears the keypad.
     */
    private void onClickPay(final String payType)
    {
        AppHelper.execVibrator(this.context);
        if (!checkMoeny())
        {

            return;
        }

        // This default text covers every type not matched below, including the PAY_WX_NATIVE
        // family.
        String msg = getString(R.string.spanning_pay_wechat_code);
        // The QR group matches one constant exactly and the other ignoring case; the ZFB group
        // accepts the alternative constant as a prefix.
        if (payType.equals(MainApplication.PAY_QQ_NATIVE) || payType.equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE1))
        {
            msg = getString(R.string.spanning_pay_qq_code);
        }
        else if (payType.equals(MainApplication.PAY_ZFB_NATIVE) || payType.startsWith(MainApplication.PAY_ZFB_NATIVE1))
        {
            msg = getString(R.string.spanning_pay_zfb_code);
        }
        else if (payType.equals(MainApplication.PAY_JINGDONG_NATIVE))
        {
            msg = getString(R.string.spanning_pay_jd_code);
        }
        // A new payment starts: an interrupt of the last one no longer applies.
        isStop = true;
        // The dialog's button offers an interrupt; on confirm, the success branch below stops
        // short of opening the QR page.
        progressInfoDialog = new ProgressInfoDialog(this, msg, new ProgressInfoDialog.HandleBtn()
        {
            @Override
            public void handleOkBtn()
            {
                showConfirm(getStringById(R.string.interrupt_trading), progressInfoDialog);

            }

        });
        OrderManager.getInstance().unifiedNativePay(strTotalMoney, payType, 0, null, null,
            new UINotifyListener<QRcodeInfo>()
            {
                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    DialogHelper.resize(PayActivity.this, progressInfoDialog);
                    // The dialog may already be showing, so it is shown only once.
                    if (!progressInfoDialog.isShowing())
                    {

                        progressInfoDialog.show();
                    }

                }

                @Override
                public void onPostExecute()
                {
                    super.onPostExecute();
                }

                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    progressInfoDialog.dismiss();
                    if (dialogInfo != null)
                    {
                        dialogInfo.dismiss();
                    }
                    // checkSession is tested before isStop, so a session problem is handled even
                    // after an interrupt.
                    if (checkSession())
                    {
                        return;
                    }

                    if (!isStop)
                    {
                        return;
                    }
                    if (null != object)
                    {
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                DialogInfo dialogInfo =
                                    new DialogInfo(PayActivity.this, getStringById(R.string.public_cozy_prompt), object.toString(),
                                        getStringById(R.string.btnOk), 2, null, null);
                                DialogHelper.resize(PayActivity.this, dialogInfo);
                                dialogInfo.show();
                            }
                        });
                    }
                }

                @Override
                public void onSucceed(QRcodeInfo result)
                {
                    super.onSucceed(result);
                    progressInfoDialog.dismiss();
                    if (dialogInfo != null)
                    {
                        dialogInfo.dismiss();
                    }

                    // A null result or an interrupt skips the QR page and re-arms isStop in the
                    // else branch.
                    if (result != null && isStop)
                    {
                        // The type is set on the result, so the QR page receives the same payType
                        // the order was made with.
                        result.setPayType(payType);
                        ShowQRcodeActivity.startActivity(result, PayActivity.this);
                        // The keypad resets only after the QR page has been started.
                        clearData();
                    }
                    else
                    {
                        isStop = true;
                    }
                }
            });
    }

    /**
     * Runs the same checks as checkMoeny, inline and with a local intTotlaMoney. It then makes a
     * unifiedPay order, whose token and service are handed to PayPlugin.pay.
     */
    private void onLong()
    {
        AppHelper.execVibrator(this.context);

        if (!NetworkUtils.isNetworkAvailable(this))
        {
            showToastInfo(getStringById(R.string.network_exception));
            return;
        }

        if (TextUtils.isEmpty(etMoney.getText()))
        {
            showToastInfo(getStringById(R.string.please_input_amount));
            return;
        }
        String money = etMoney.getText().toString();
        if (money.contains(","))
        {
            strTotalMoney = OrderManager.getInstance().getMoney(money.replace(",", ""));
        }
        else
        {
            strTotalMoney = OrderManager.getInstance().getMoney(money);
        }

        int intTotlaMoney = Utils.Integer.tryParse(strTotalMoney, 0);
        if (intTotlaMoney < 1)
        {
            showToastInfo(getStringById(R.string.please_input_amount));
            return;
        }

        // 判断商户交易金额是否超过五万
        if (Integer.parseInt(strTotalMoney) > 5000000)
        {
            showToastInfo(getStringById(R.string.not_exceed_5w));
            return;
        }
        // The waiting dialog here also offers an interrupt, which makes the success branch skip
        // PayPlugin.
        progressInfoDialog = new ProgressInfoDialog(this, getStringById(R.string.generationing), new ProgressInfoDialog.HandleBtn()
        {
            @Override
            public void handleOkBtn()
            {
                showConfirm(getStringById(R.string.interrupt_trading), progressInfoDialog);

            }

        });
        // unifiedPay receives only the amount; the SDK works out the channel from the returned
        // token and service.
        OrderManager.getInstance().unifiedPay(strTotalMoney, new UINotifyListener<OrderBena>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();

                DialogHelper.resize(PayActivity.this, progressInfoDialog);
                progressInfoDialog.show();
            }

            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
            }

            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                if (dialogInfo != null)
                {
                    dialogInfo.dismiss();
                }
                if (null != object)
                {
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Errors are shown in the SDK's own dialog, titled with the SDK's
                            // prompt string, and with type 8.
                            DialogInfoSdk dialogInfo =
                                new DialogInfoSdk(PayActivity.this, getResources().getString(Resourcemap.getById_title_prompt()), ""
                                    + object.toString(), getStringById(R.string.btnOk), 8, null);
                            DialogHelper.resize(PayActivity.this, dialogInfo);
                            dialogInfo.show();
                        }
                    });
                }
            }

            @Override
            public void onSucceed(OrderBena result)
            {
                super.onSucceed(result);
                progressInfoDialog.dismiss();
                if (dialogInfo != null)
                {
                    dialogInfo.dismiss();
                }

                // The SDK request is built from the server's token and service type.
                if (result != null && isStop)
                {

                    // 商户拼装自己的参数信息
                    RequestMsg msg = new RequestMsg();
                    msg.setTokenId(result.getTokenId());
                    msg.setServerType(result.getService());

                    // The merchant logo is added only when it is set and is not the text "null".
                    if (null != MainApplication.mchLogo && !MainApplication.mchLogo.equals("")
                        && !MainApplication.mchLogo.equals("null"))
                    {
                        msg.setPay_logo(MainApplication.mchLogo);
                    }
                    PayPlugin.pay(PayActivity.this, msg);
                }
                else
                {
                    isStop = true;
                }
            }
        });
    }

    /**
     * Last amount checked by checkMoeny. onLong, checkData and toNewpostech use local variables
     * with the same name instead.
     */
    int intTotlaMoney = 0;

    /**
     * The payChose preferences: the payment-method layout read by loadPayMethods and the promotion
     * flags written by loadActivityData.
     */
    private SharedPreferences sharPreference;

    private boolean frist = true;

    /** 设置监听 */
    private void setLister()
    {
        // The scan button checks the network itself, and toCaptureActivity then checks the amount.
        cib_lay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!NetworkUtils.isNetworkAvailable(PayActivity.this))
                {
                    showToastInfo(getStringById(R.string.network_exception));
                    return;
                }
                toCaptureActivity();
            }
        });

        // The clear area vibrates and resets the keypad and its display.
        lay_Clear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                clearData();
            }
        });
    }

    /**
     * When MainApplication.remark is "0", asks the merchant to complete their data first. The
     * confirm button opens getMchData, while the other button still goes on to onLong. Any other
     * remark goes straight to onLong.
     */
    private void toLongPay()
    {
        if (!MainApplication.remark.equals("") && MainApplication.remark.equals("0"))
        {
            String prompt = getStringById(R.string.pay_page_des_1);
            DialogInfo dialogInfo =
                new DialogInfo(this, getStringById(R.string.public_cozy_prompt), prompt,
                    getStringById(R.string.perfect_data), 3, new DialogInfo.HandleBtn()
                    {

                        @Override
                        public void handleOkBtn()
                        {
                            getMchData();
                        }

                        @Override
                        public void handleCancleBtn()
                        {

                        }

                    }, new DialogInfo.HandleBtnCancle()
                    {
                        @Override
                        public void handleCancleBtn()
                        {
                            // Declining to complete the data still continues to payment.
                            onLong();
                        }

                    });
            DialogHelper.resize(this, dialogInfo);
            dialogInfo.show();
        }
        else
        {
            onLong();
        }
    }

    private void toPay(String code)
    {
        onClickPay(code);
    }

    /**
     * Looks up the merchant record by MainApplication.phone and opens ShopkeeperActivity. The
     * record is passed under merchantData when one is found; otherwise the page opens with no
     * extras.
     */
    private void getMchData()
    {
        PersonalManager.getInstance().queryMerchantDataByTel(MainApplication.phone,
            new UINotifyListener<MerchantTempDataModel>()
            {
                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    showLoading(false, getStringById(R.string.geting_data));
                }

                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    dismissLoading();
                }

                @Override
                public void onSucceed(MerchantTempDataModel result)
                {
                    super.onSucceed(result);
                    dismissLoading();
                    // A query error only closes the loading view; neither page opens.
                    if (result != null)
                    {
                        Bundle b = new Bundle();
                        b.putSerializable("merchantData", result);
                        showPage(ShopkeeperActivity.class, b);
                    }
                    else
                    {
                        showPage(ShopkeeperActivity.class);
                    }
                }
            });
    }

    /**
     * Restores a saved layout from payChose. Both strings must be comma-separated, with at least 3
     * icon ids and 2 method names, or the index reads throw. The second method name picks
     * buy_lay's background and, for two of the three names, sets the matching cuttent flag, so
     * that showing the restored screen is not counted as a user choice.
     */
    private void loadPayMethods()
    {
        String payMethStrs = sharPreference.getString("payMethStr", "");
        String payIconIds = sharPreference.getString("payIconId", "");
        // The default here is 0, unlike the field's starting value of 1.
        currentTab = sharPreference.getInt("currentTab", 0);
        // If either string is empty, nothing is restored and the defaults from initViews remain.
        if (!payMethStrs.equals("") && !payIconIds.equals(""))
        {
            String[] payMethArrs = payMethStrs.split(",");
            String[] payIconArrs = payIconIds.split(",");
            payIcon[0] = Integer.parseInt(payIconArrs[0]);
            payIcon[1] = Integer.parseInt(payIconArrs[1]);
            payIcon[2] = Integer.parseInt(payIconArrs[2]);
            sqImg.setBackgroundResource(payIcon[0]);
            zfbImg.setBackgroundResource(payIcon[2]);
            if (payMethArrs[1].equals("微信支付"))
            {
                buy_lay.setBackgroundResource(R.drawable.btn_wx_pay);
            }
            else if (payMethArrs[1].equals("手Q支付"))
            {
                qqcuttentFalg = true;
                buy_lay.setBackgroundResource(R.drawable.btn_qq_pay);
            }
            else
            {
                zfbcuttentFalg = true;
                buy_lay.setBackgroundResource(R.drawable.btn_pay_chose);
            }
            // Moves the scroll group to the restored screen, which fires OnViewChange with the
            // cuttent flags set above.
            pageScrollGroup.setDefaultScreen(currentTab);
        }
    }

    /**
     * Marks a side-screen choice: 0 sets qqPayFalg, 2 sets zfbPayFalg, and 1 or any other value
     * changes nothing.
     */
    private void switchPayMethod(int currentScreen)
    {
        switch (currentScreen)
        {
            case 0:
                qqPayFalg = true;
                break;
            case 1:
                break;
            case 2:
                zfbPayFalg = true;
                break;
        }
    }

    /**
     * Pager pages built by initViews. Each page's tag (0 to 3) is what mySetItem maps to a
     * scan-pay type. When only scan-pay types are configured, the array holds nulls.
     */
    private View[] views;

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @SuppressLint("NewApi")
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // MyAdapter can report very large positions, so the page index is the position modulo
        // views.length: with 3 views, position 301 is page 1.
        final int postion = position % views.length;
        // The direction compares raw positions. Moving lower slides both flippers rightwards (left
        // shows next, right shows previous); moving higher does the reverse; the same position
        // flips nothing.
        if (position < lastIndex)
        {
            pay_left_flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.in_left_right));
            pay_left_flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.out_center_right));
            pay_left_flipper.showNext();
            pay_right_flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.in_left_right));
            pay_right_flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.out_center_right));
            pay_right_flipper.showPrevious();
        }
        else
        {
            if (position > lastIndex)
            {
                pay_right_flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.in_right_left));
                pay_right_flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.out_center_left));
                pay_right_flipper.showNext();
                pay_left_flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.in_right_left));
                pay_left_flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.out_center_left));
                pay_left_flipper.showPrevious();
            }
        }

        mySetItem(postion);

        // The raw position is stored, not the page index, so the next comparison still sees the
        // true direction across wraps.
        lastIndex = position;
    }

    /**
     * Maps the page's tag to a scan-pay type: 0, 1, 2 and 3 come from initWxView, initQQView,
     * initZfbView and initJDView. A null page or a missing tag throws into the empty catch, and
     * payType keeps its value.
     */
    private void mySetItem(int position)
    {
        try
        {
            int index = (Integer) views[position].getTag();
            switch (index)
            {
                case 0:
                    payType = MainApplication.PAY_WX_MICROPAY;
                    break;
                case 1:
                    payType = MainApplication.PAY_QQ_MICROPAY;
                    break;
                case 2:
                    payType = MainApplication.PAY_ZFB_MICROPAY;
                    break;
                case 3:
                    payType = MainApplication.PAY_JINGDONG;
                    break;
            }
        }
        catch (Exception e)
        {

        }
    }

    @SuppressLint("InflateParams")
    private void initViews()
    {
        // Looks up every widget, then builds the pager from serviceType, then attaches the keypad
        // listeners. Later steps depend on flippers, cib_lay and viewPager found earlier.
        right_icon_qq = getViewById(R.id.right_icon_qq);
        right_icon_wechat = getViewById(R.id.right_icon_wechat);

        left_icon_qq = getViewById(R.id.left_icon_qq);
        left_icon_wechat = getViewById(R.id.left_icon_wechat);
        right_alipay = getViewById(R.id.right_alipay);
        zfb_left_img = getViewById(R.id.zfb_left_img);

        right_icon_ashing_jd = getViewById(R.id.right_icon_ashing_jd);
        left_icon_ashing_jd = getViewById(R.id.left_icon_ashing_jd);

        btn_ic_money = getViewById(R.id.btn_ic_money);
        // Shows MainApplication.feeFh on the money button.
        btn_ic_money.setText(MainApplication.feeFh);
        lay_Clear = getViewById(R.id.lay_Clear);
        tx_time = getViewById(R.id.tx_time);
        lay_award = getViewById(R.id.lay_award);
        prompt_txt = getViewById(R.id.prompt_txt);
        lay_rotating = getViewById(R.id.lay_rotating);
        lay_rotating.setOnClickListener(this);

        pay_left_flipper = getViewById(R.id.pay_left_flipper);
        pay_right_flipper = getViewById(R.id.pay_right_flipper);

        pageScrollGroup = getViewById(R.id.pageScrollGroup);
        // Screen 1 is the middle screen, so at start OnViewChange routes through switchPayMethod.
        pageScrollGroup.setDefaultScreen(1);

        // Screens 0 and 2 mark a side choice unless the matching cuttent flag is set, in which
        // case only the flag is cleared.
        pageScrollGroup.setOnViewChangeListener(new PageScrollGroup.OnViewChangeListener()
        {

            @Override
            public void OnViewChange(int currentScreen)
            {
                switch (currentScreen)
                {
                    case 0:
                        if (!qqcuttentFalg)
                        {
                            qqPayFalg = true;
                        }
                        else
                        {
                            qqcuttentFalg = false;
                        }
                        break;

                    case 1:
                        switchPayMethod(currentTab);
                        break;
                    case 2:
                        if (!zfbcuttentFalg)
                        {
                            zfbPayFalg = true;
                        }
                        else
                        {

                            zfbcuttentFalg = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        pay_im_line = getViewById(R.id.pay_im_line);
        etMoney = getViewById(R.id.et_money);
        etMoney.setFocusable(true);
        tvMoneyUppercase = (TextView) findViewById(R.id.tv_money_uppercase);
        buttonClear = getViewById(R.id.buttonClear);
        btnWXPay = getViewById(R.id.btn_WXpay);
        ivPictureRotating = getViewById(R.id.iv_n_picture_rotating);
        // btnPay and btnWXPay are both btn_WXpay, so the background and listener changes in
        // fullValue act on one view.
        btnPay = getViewById(R.id.btn_WXpay);
        btnPOSTPay = getViewById(R.id.btn_post_pay);
        btnPOSTPay.setOnClickListener(this);
        cib_lay = getViewById(R.id.cib_lay);

        ivInputNumberDel = getViewById(R.id.fht_iv_input_number_del);
        ivInputNumberDel.setOnClickListener(this);

        rlWXPay = getViewById(R.id.rl_wxpay);
        rlWXPay.setOnClickListener(this);
        rlWXPay.setOnLongClickListener(this);
        rlPosPay = getViewById(R.id.rl_posPay);
        rlPosPay.setOnClickListener(this);
        rightImg = getViewById(R.id.rightImg);
        leftImg = getViewById(R.id.leftImg);
        payText = getViewById(R.id.payText);
        payImg = getViewById(R.id.payImg);
        sqImg = getViewById(R.id.sqImg);
        zfbImg = getViewById(R.id.zfbImg);

        buy_lay = getViewById(R.id.buy_lay);

        button1 = getViewById(R.id.button1);
        button2 = getViewById(R.id.button2);
        button3 = getViewById(R.id.button3);
        button4 = getViewById(R.id.button4);
        button5 = getViewById(R.id.button5);
        button6 = getViewById(R.id.button6);
        button7 = getViewById(R.id.button7);
        button8 = getViewById(R.id.button8);
        button9 = getViewById(R.id.button9);
        buttonPoint = getViewById(R.id.buttonPoint);
        button0 = getViewById(R.id.button0);

        onClickListener1 = getViewById(R.id.onClickListener1);
        onClickListener2 = getViewById(R.id.onClickListener2);
        onClickListener3 = getViewById(R.id.onClickListener3);
        onClickListener4 = getViewById(R.id.onClickListener4);
        onClickListener5 = getViewById(R.id.onClickListener5);
        onClickListener6 = getViewById(R.id.onClickListener6);
        onClickListener7 = getViewById(R.id.onClickListener7);
        onClickListener8 = getViewById(R.id.onClickListener8);
        onClickListener9 = getViewById(R.id.onClickListener9);
        onClickListenerPoint = getViewById(R.id.onClickListenerPoint);
        onClickListenerClear = getViewById(R.id.onClickListenerClear);
        onClickListener0 = getViewById(R.id.onClickListener0);

        viewPager = getViewById(R.id.viewPager);
        LayoutInflater inflater = LayoutInflater.from(this);
        boolean isMark = false;

        // serviceType counts as absent when it is null, empty or the text "null"; in that case all
        // four pages are built in the default order.
        if (!(MainApplication.serviceType == null || "".equals(MainApplication.serviceType) || MainApplication.serviceType.equals("null")))
        {

            // The split is on a literal "|", escaped because split takes a regular expression.
            String[] arrPays = MainApplication.serviceType.split("\\|");
            for (int s = 0; s < arrPays.length; s++)
            {

                // Each entry is matched to one group. A repeated entry is added again, which
                // raises the payMeths size used below.
                if (arrPays[s].equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE) || arrPays[s].equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE1))
                {

                    payMeths.add(arrPays[s]);
                    if (payMeths.contains(MainApplication.PAY_QQ_NATIVE) && payMeths.contains(MainApplication.PAY_QQ_NATIVE1))
                    {
                        // When both QQ constants are listed, PAY_QQ_NATIVE is kept, so the group
                        // counts once.
                        payMeths.remove(MainApplication.PAY_QQ_NATIVE1);
                    }
                    initQQView(inflater);
                }
                else if (arrPays[s].startsWith(MainApplication.PAY_WX_NATIVE))
                {
                    // The last entry with the PAY_WX_NATIVE prefix becomes payNatieType, and
                    // onClick sends it for the page tagged 0.
                    payNatieType = arrPays[s];
                    payMeths.add(arrPays[s]);
                    initWxView(inflater);
                }
                else if (arrPays[s].startsWith(MainApplication.PAY_ZFB_NATIVE))
                {
                    payMeths.add(arrPays[s]);
                    if (payMeths.contains(MainApplication.PAY_ZFB_NATIVE) && payMeths.contains(MainApplication.PAY_ZFB_NATIVE1))
                    {
                        // When both ZFB constants are listed, PAY_ZFB_NATIVE1 is kept, so the
                        // group counts once.
                        payMeths.remove(MainApplication.PAY_ZFB_NATIVE);
                    }
                    initZfbView(inflater);
                }

                else if (arrPays[s].equalsIgnoreCase(MainApplication.PAY_JINGDONG_NATIVE))
                {
                    // initJDView adds PAY_JINGDONG_NATIVE to payMeths itself, so the JD entry
                    // counts toward the size.
                    initJDView(inflater);
                }

            }

            // Two groups: slots fill in the fixed order JD, WX, QQ, ZFB, with the first match in
            // views[0]. Example: WX and ZFB give [wxView, zfbView].
            if (payMeths.size() == 2)
            {
                views = new View[2];
                if (payMeths.contains(MainApplication.PAY_JINGDONG_NATIVE))
                {
                    if (views[0] == null)
                    {

                        views[0] = jdView;

                    }
                    else
                    {
                        views[1] = jdView;

                    }

                }
                if (payMeths.contains(MainApplication.PAY_WX_NATIVE) || payMeths.contains(MainApplication.PAY_WX_NATIVE_INTL))
                {

                    if (views[0] == null)
                    {

                        views[0] = wxView;

                    }
                    else
                    {

                        views[1] = wxView;

                    }

                }
                if (payMeths.contains(MainApplication.PAY_QQ_NATIVE))
                {
                    if (views[0] == null)
                    {

                        views[0] = qqView;

                    }
                    else
                    {
                        views[1] = qqView;

                    }
                }
                if (payMeths.contains(MainApplication.PAY_QQ_NATIVE1))
                {
                    if (views[0] == null)
                    {

                        views[0] = qqView;

                    }
                    else
                    {
                        views[1] = qqView;

                    }
                }

                if (payMeths.contains(MainApplication.PAY_ZFB_NATIVE) || payMeths.contains(MainApplication.PAY_ZFB_NATIVE1))
                {
                    if (views[0] == null)
                    {

                        views[0] = zfbView;

                    }
                    else
                    {
                        views[1] = zfbView;

                    }
                }

            }
            else if (payMeths.size() == 3)
            {
                // Three groups: each combination has its own fixed order. The flipper icons of the
                // missing group are removed, so the side hints match the pages that exist.
                views = new View[3];
                if ((payMeths.contains(MainApplication.PAY_WX_NATIVE) || payMeths.contains(MainApplication.PAY_WX_NATIVE_INTL))
                    && (payMeths.contains(MainApplication.PAY_QQ_NATIVE) || payMeths.contains(MainApplication.PAY_QQ_NATIVE1))
                    && (payMeths.contains(MainApplication.PAY_ZFB_NATIVE) || payMeths.contains(MainApplication.PAY_ZFB_NATIVE1)))
                {

                    views[0] = wxView;
                    views[1] = qqView;
                    views[2] = zfbView;
                    // Each branch removes the right and left icon pair of the one group that is
                    // not configured.
                    pay_right_flipper.removeView(right_icon_ashing_jd);
                    pay_left_flipper.removeView(left_icon_ashing_jd);
                }
                else if ((payMeths.contains(MainApplication.PAY_WX_NATIVE) || payMeths.contains(MainApplication.PAY_WX_NATIVE_INTL))
                    && (payMeths.contains(MainApplication.PAY_QQ_NATIVE) || payMeths.contains(MainApplication.PAY_QQ_NATIVE1))
                    && payMeths.contains(MainApplication.PAY_JINGDONG_NATIVE))
                {
                    views[0] = wxView;
                    views[1] = qqView;
                    views[2] = jdView;
                    pay_right_flipper.removeView(right_alipay);
                    pay_left_flipper.removeView(zfb_left_img);
                }
                else if ((payMeths.contains(MainApplication.PAY_WX_NATIVE) || payMeths.contains(MainApplication.PAY_WX_NATIVE_INTL))
                    && (payMeths.contains(MainApplication.PAY_ZFB_NATIVE) || payMeths.contains(MainApplication.PAY_ZFB_NATIVE1))
                    && payMeths.contains(MainApplication.PAY_JINGDONG_NATIVE))
                {
                    views[0] = wxView;
                    views[1] = jdView;
                    views[2] = zfbView;
                    pay_right_flipper.removeView(right_icon_qq);
                    pay_left_flipper.removeView(left_icon_qq);
                }
                else
                {
                    views[0] = jdView;
                    views[1] = zfbView;
                    views[2] = qqView;

                    pay_right_flipper.removeView(right_icon_wechat);
                    pay_left_flipper.removeView(left_icon_wechat);
                }
            }
            else if (payMeths.size() == 4)
            {
                // Four groups use the same order as the unconfigured default.
                views = new View[4];
                views[0] = wxView;
                views[1] = qqView;
                views[2] = jdView;
                views[3] = zfbView;

            }
            else if (payMeths.size() == 1)
            {
                // One group: a single page, with WX as the fallback when no other group matches.
                views = new View[1];
                if (payMeths.contains(MainApplication.PAY_ZFB_NATIVE) || payMeths.contains(MainApplication.PAY_ZFB_NATIVE1))
                {
                    views[0] = zfbView;

                }
                else if (payMeths.contains(MainApplication.PAY_QQ_NATIVE) || payMeths.contains(MainApplication.PAY_QQ_NATIVE1))
                {
                    views[0] = qqView;

                }
                else if (payMeths.contains(MainApplication.PAY_JINGDONG_NATIVE))
                {
                    views[0] = jdView;
                }
                else
                {
                    views[0] = wxView;
                }

            }
            else
            {
                // -----------------------是刷卡支付(微信，支付宝，QQ)
                if (arrPays != null && arrPays.length > 0)
                {

                    // Reached when no native group was found, or when payMeths holds more than
                    // four entries. Each entry reassigns views, so the last entry decides its
                    // size; isMark stays true once any scan-pay entry has been seen and switches
                    // the screen to the single scan button.
                    for (int i = 0, len = arrPays.length; i < len; i++)
                    {

                        if (arrPays[i].equals(MainApplication.PAY_QQ_MICROPAY) || arrPays[i].equals(MainApplication.PAY_WX_MICROPAY)
                            || arrPays[i].startsWith(MainApplication.PAY_ZFB_MICROPAY) || arrPays[i].equals(MainApplication.PAY_JINGDONG)
                            || arrPays[i].equals(MainApplication.PAY_WX_MIC_INTL))
                        {
                            isMark = true;
                            // The two slots stay null and the pager is hidden.
                            views = new View[2];
                            cib_lay.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                            pay_im_line.setVisibility(View.VISIBLE);
                            // The title bar's right area becomes the scan entry for the
                            // scan-pay-only layout.
                            titleBar.setRightLayVisible(true, R.drawable.icon_pay_sweep_wechat);
                        }
                        else
                        {
                            views = new View[4];
                            initQQView(inflater);
                            initWxView(inflater);
                            initZfbView(inflater);
                            initJDView(inflater);

                            views[0] = wxView;
                            views[1] = qqView;
                            views[2] = jdView;
                            views[3] = zfbView;

                        }
                    }
                }
                else
                {
                    // This branch builds the same four pages as the unconfigured default below.
                    views = new View[4];
                    initQQView(inflater);
                    initWxView(inflater);
                    initZfbView(inflater);
                    initJDView(inflater);

                    views[0] = wxView;
                    views[1] = qqView;
                    views[2] = jdView;
                    views[3] = zfbView;
                }
            }

        }
        else
        {

            views = new View[4];
            initQQView(inflater);
            initWxView(inflater);
            initZfbView(inflater);
            initJDView(inflater);

            views[0] = wxView;
            views[1] = qqView;
            views[2] = jdView;
            views[3] = zfbView;

        }

        // The adapter reads views, so views must be filled before this point.
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        // lastIndex starts at views.length * 100 so that, with the endless count, the pager can be
        // swiped both ways from page 0: 3 views give 300, and 300 % 3 is 0.
        lastIndex = views.length * 100;

        // With fewer than 3 pages the count is finite, so the pager starts at item 0 and the side
        // flippers are hidden. With isMark everything is hidden, and mySetItem(0) then meets a
        // null page and leaves payType at its default.
        if (views.length < 3)
        {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            mySetItem(0);
            if (isMark)
            {
                pay_right_flipper.setVisibility(View.GONE);
                pay_left_flipper.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
            else
            {

                pay_right_flipper.setVisibility(View.INVISIBLE);

                pay_left_flipper.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            viewPager.setVisibility(View.VISIBLE);
            pay_right_flipper.setVisibility(View.VISIBLE);

            pay_left_flipper.setVisibility(View.VISIBLE);

            if (isMark)
            {
                viewPager.setVisibility(View.GONE);
                pay_right_flipper.setVisibility(View.GONE);
                pay_left_flipper.setVisibility(View.GONE);
            }
            // Moves to the middle of the endless range, which is page 0 by the modulo rule above.
            viewPager.setCurrentItem(lastIndex);
        }

        // Zero key for the *New keypad, where sum is in hundredths. Empty becomes "0", "0" stays
        // "0", and any other sum gets a trailing 0 while it is under 8 characters.
        onClickListener0.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                // An empty sum turns into "0", so the display shows zero rather than staying
                // blank.
                if (!sum.equals(""))
                {
                    if (sum == "0")
                    {
                        sum = "0";
                    }
                    else
                    {
                        Utils.Integer.isInteger(sum);
                        if (sum.length() < maxDecilength && !sum.equals("0"))
                        {
                            sum += "0";
                        }
                    }

                }
                else
                {
                    sum = "0";
                }

                // fullValueNew redraws after every key, including keys that left sum unchanged.
                fullValueNew();

            }
        });
        onClickListener1.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                // The digit comes from the image button's tag inside this clickable area.
                executeValueNew(button1.getTag().toString());
                fullValueNew();

            }
        });
        onClickListener2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                executeValueNew(button2.getTag().toString());
                fullValueNew();

            }
        });

        onClickListener3.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                executeValueNew(button3.getTag().toString());

                fullValueNew();

            }
        });

        onClickListener4.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                executeValueNew(button4.getTag().toString());
                fullValueNew();

            }
        });

        onClickListener5.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                executeValueNew(button5.getTag().toString());
                fullValueNew();

            }
        });

        onClickListener6.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                executeValueNew(button6.getTag().toString());
                fullValueNew();

            }
        });
        onClickListener7.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                executeValueNew(button7.getTag().toString());
                fullValueNew();

            }
        });

        onClickListener8.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                executeValueNew(button8.getTag().toString());
                fullValueNew();
            }
        });

        onClickListener9.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppHelper.execVibrator(context);
                executeValueNew(button9.getTag().toString());
                fullValueNew();
            }
        });

        // Backspace for the *New keypad.
        onClickListenerClear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                etNumberClearNew();
            }
        });

        // Tapping a side image marks that choice directly and sets the cuttent flag, so the
        // OnViewChange that follows clears the flag instead of marking it again.
        rightImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                zfbPayFalg = true;
                zfbcuttentFalg = true;
            }
        });

        leftImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                qqPayFalg = true;
                qqcuttentFalg = true;

            }
        });

    }

    /**
     * Builds the page tagged 3 and wires its choose area to onClick. Unlike the other init
     * methods, it also adds PAY_JINGDONG_NATIVE to payMeths, so each call adds another entry.
     */
    private void initJDView(LayoutInflater inflater)
    {
        payMeths.add(MainApplication.PAY_JINGDONG_NATIVE);
        jdView = inflater.inflate(R.layout.view_pay_four, null);
        jdView.setTag(3);
        pay_four_chose = (LinearLayout) jdView.findViewById(R.id.pay_four_chose);
        pay_four_chose.setOnClickListener(this);
    }

    /**
     * Builds the page tagged 1; its choose area sends a QR-group type through toPay.
     */
    private void initQQView(LayoutInflater inflater)
    {

        qqView = inflater.inflate(R.layout.view_pay_first, null);
        qqView.setTag(1);
        pay_first_chose = (LinearLayout) qqView.findViewById(R.id.pay_first_chose);
        pay_first_chose.setOnClickListener(this);
    }

    /**
     * Builds the page tagged 2; its choose area sends a ZFB-group type through toPay.
     */
    private void initZfbView(LayoutInflater inflater)
    {
        zfbView = inflater.inflate(R.layout.view_pay_three, null);
        zfbView.setTag(2);
        pay_three_chose = (LinearLayout) zfbView.findViewById(R.id.pay_three_chose);
        pay_three_chose.setOnClickListener(this);
    }

    /**
     * Builds the page tagged 0; its choose area sends payNatieType through toPay.
     */
    private void initWxView(LayoutInflater inflater)
    {
        wxView = inflater.inflate(R.layout.view_pay_second, null);
        wxView.setTag(0);
        pay_second_chose = (LinearLayout) wxView.findViewById(R.id.pay_second_chose);
        pay_second_chose.setOnClickListener(this);
    }

    /**
     * Switches to the single scan-button layout for the first of WX, QQ and ZFB found in payMeths,
     * setting its button art, label, currentPayType and payType. If none is found, only the shared
     * visibility changes apply.
     */
    private void setView()
    {
        viewPager.setVisibility(View.GONE);
        cib_lay.setVisibility(View.VISIBLE);
        sqImg.setBackgroundResource(R.drawable.icon_wechat);
        zfbImg.setBackgroundResource(R.drawable.icon_wechat);
        sqImg.setVisibility(View.INVISIBLE);
        zfbImg.setVisibility(View.INVISIBLE);
        pay_left_flipper.setVisibility(View.INVISIBLE);
        pay_right_flipper.setVisibility(View.INVISIBLE);
        if (payMeths.contains(MainApplication.PAY_WX_NATIVE))
        {
            cib_lay.setBackgroundResource(R.drawable.btn_wx_pay);
            payImg.setBackgroundResource(R.drawable.icon_button_wechat);
            currentPayType = MainApplication.PAY_WX_NATIVE;
            payType = MainApplication.PAY_WX_MICROPAY;
            payText.setText(getStringById(R.string.weChat_pay_type));
        }
        else if (payMeths.contains(MainApplication.PAY_QQ_NATIVE))
        {
            cib_lay.setBackgroundResource(R.drawable.btn_qq_pay);
            payImg.setBackgroundResource(R.drawable.icon_button_qq);
            currentPayType = MainApplication.PAY_QQ_NATIVE;
            // For the QR group the native constant is used as payType itself, not a micropay
            // constant.
            payType = MainApplication.PAY_QQ_NATIVE;
            payText.setText(getStringById(R.string.qq_pay_type_2));
        }
        else if (payMeths.contains(MainApplication.PAY_ZFB_NATIVE) || payMeths.contains(MainApplication.PAY_ZFB_NATIVE1))
        {
            cib_lay.setBackgroundResource(R.drawable.btn_pay_chose);
            payImg.setBackgroundResource(R.drawable.icon_button_pay);
            currentPayType = MainApplication.PAY_ZFB_NATIVE;
            payType = MainApplication.PAY_ZFB_MICROPAY;

            payText.setText(getStringById(R.string.zfb_pay_type));
        }

    }

    /**
     * Inflates activity_pay into a separate view from the one that setContentView displays.
     */
    public View getView()
    {
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.activity_pay, null);
        return view;
    }

    @Override
    protected void setupTitleBar()
    {
        // Left button: scan in write-off mode. Right area: scan to pay after the network and
        // amount checks.
        super.setupTitleBar();
        titleBar.setLeftButtonVisible(true);
        titleBar.setLeftView(R.string.pay_hx_tx, R.drawable.icon_scan);
        titleBar.setRightButtonVisible(false, getStringById(R.string.sweep_pay));

        titleBar.setRightLayVisible(true, R.drawable.icon_scan);

        titleBar.setTiteBarBackgroundColor(R.color.white);

        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener()
        {

            @Override
            public void onLeftButtonClick()
            {
                // PAY_TYPE_WRITE_OFF tells CaptureActivity which mode to open in.
                CaptureActivity.startActivity(PayActivity.this, MainApplication.PAY_TYPE_WRITE_OFF);

            }

            @Override
            public void onRightButtonClick()
            {
            }

            @Override
            public void onRightLayClick()
            {
                // Set before the checks, so even a failed attempt clears the keypad on the next
                // onResume.
                isSubmitData = true;
                if (!NetworkUtils.isNetworkAvailable(PayActivity.this))
                {
                    showToastInfo(getStringById(R.string.network_exception));
                    return;
                }
                toCaptureActivity();
            }

            @Override
            public void onRightButLayClick()
            {
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    public static void startActivity(Context context)
    {
        Intent it = new Intent();
        it.setClass(context, PayActivity.class);
        context.startActivity(it);
    }

    public void onSearchOrder(View v)
    {

    }

    /**
     * Long press on rl_wxpay only sets the flag that onClick clears. Long press on a choose area
     * goes to toLongPay unless bankType is unset or 1. Returning true consumes the event, so no
     * click follows.
     */
    @Override
    public boolean onLongClick(View v)
    {
        switch (v.getId())
        {

            case R.id.rl_wxpay:
                ApiConstant.isLocaltionQRcode = true;
                break;
            case R.id.pay_first_chose:
                if (!((ApiConstant.bankType == null || "".equals(ApiConstant.bankType)) || ApiConstant.bankType == 1))
                {
                    toLongPay();
                }

                break;
            case R.id.pay_second_chose:
                if (!((ApiConstant.bankType == null || "".equals(ApiConstant.bankType)) || ApiConstant.bankType == 1))
                {
                    toLongPay();
                }
                break;
            case R.id.pay_three_chose:
                if (!((ApiConstant.bankType == null || "".equals(ApiConstant.bankType)) || ApiConstant.bankType == 1))
                {
                    toLongPay();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private LinearLayout ivInputNumberDel;

    boolean flag = true;

    /**
     * Poll counter for queryOrderGetStuts, reset to 0 by handleResult and before payReverse.
     */
    int count = 0;

    /**
     * Click dispatch by view id for the delete key, the promotion, the pay buttons and the pager's
     * choose areas.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.fht_iv_input_number_del:

                clearData();
                break;

            case R.id.lay_rotating:
                // The banner is hidden before the detail page opens, so it is gone on return.
                lay_rotating.setVisibility(View.GONE);

                AwardDetiActivity.startActivity(this, url);
                break;
            case R.id.iv_n_picture_rotating:
                // Temporary users cannot open the coupon flow; everyone else goes through the mode
                // 1 check with isCoupon true.
                if (ApiConstant.TEMP_USER)
                {
                    showToastInfo(getStringById(R.string.pay_not_permission));
                    return;
                }

                checkExitAuth(true);
                break;
            case R.id.rl_wxpay:

                // Cleared before checkData for an ordinary tap; onLongClick sets it instead.
                ApiConstant.isLocaltionQRcode = false;
                checkData(true);

                break;

            case R.id.rl_posPay:
                // The POS button also goes through checkData and therefore through PayPlugin.
                checkData(false);
                break;

            // payMeths decides which of a group's two constants is sent; initViews removed the
            // other one when both were listed.
            case R.id.pay_first_chose:
                if (payMeths.contains(MainApplication.PAY_QQ_NATIVE))
                {
                    toPay(MainApplication.PAY_QQ_NATIVE);
                }
                else
                {
                    toPay(MainApplication.PAY_QQ_NATIVE1);
                }

                break;
            case R.id.pay_second_chose:
                toPay(payNatieType);
                break;
            case R.id.pay_three_chose:
                // Here the alternative constant wins when present, the reverse of the QR-group
                // choice above.
                if (payMeths.contains(MainApplication.PAY_ZFB_NATIVE1))
                {
                    toPay(MainApplication.PAY_ZFB_NATIVE1);
                }
                else
                {
                    toPay(MainApplication.PAY_ZFB_NATIVE);
                }

                break;

            case R.id.pay_four_chose:
                toPay(MainApplication.PAY_JINGDONG_NATIVE);
                break;
            default:
                break;
        }

    }

    /**
     * Validates the amount, then scans with either the hardware scanner (bankType 3) or the camera
     * page.
     */
    private void toCaptureActivity()
    {
        if (!checkMoeny())
        {
            return;
        }
        // bankType 为 3 时使用扫码设备
        if (ApiConstant.bankType != null && ApiConstant.bankType == 3)
        {
            mBarcodeManager.startScanner();
        }
        else
        {
            // CaptureActivity receives the validated amount string and the current scan-pay type
            // as extras.
            Intent it = new Intent();
            it.setClass(context, CaptureActivity.class);
            it.putExtra("money", strTotalMoney);
            it.putExtra("payType", payType);
            startActivity(it);
        }
    }

    /**
     * Older keypad, where sum is the amount as typed with an optional point. An integer gets a 0
     * appended while under 6 characters; a decimal gets one while under 8 characters and with
     * fewer than 2 decimals.
     */
    public void onClickListener0(View v)
    {
        AppHelper.execVibrator(this.context);
        if (!sum.equals(""))
        {
            if (sum == "0")
            {
                sum = "0";
            }
            else
            {
                boolean isInt = Utils.Integer.isInteger(sum);
                if (isInt)
                {
                    if (sum.length() < maxIntlength)
                    {
                        if (!sum.equals("0"))
                        {
                            sum += "0";
                        }
                    }
                }
                else
                {
                    // The decimal limit is checked on the digits after the point: "1.2" has one,
                    // so "1.20" is allowed and stops further zeros.
                    String decimal = getPointDecime(sum);
                    if (sum.length() < maxDecilength && decimal.length() < 2)

                        sum += "0";
                }
            }

        }
        else
        {
            sum = "0";
        }

        fullValue();

    }

    /**
     * Older digit handlers: the digit is the clicked view's tag, run through executeValue and
     * redrawn by fullValue.
     */
    public void onClickListener2(View v)
    {
        AppHelper.execVibrator(this.context);
        executeValue(v.getTag().toString());
        fullValue();

    }

    public void onClickListener3(View v)
    {
        AppHelper.execVibrator(this.context);
        executeValue(v.getTag().toString());
        fullValue();
    }

    public void onClickListener4(View v)
    {
        AppHelper.execVibrator(this.context);
        executeValue(v.getTag().toString());
        fullValue();

    }

    public void onClickListener5(View v)
    {
        AppHelper.execVibrator(this.context);
        executeValue(v.getTag().toString());
        fullValue();
    }

    public void onClickListener6(View v)
    {
        AppHelper.execVibrator(this.context);
        executeValue(v.getTag().toString());
        fullValue();
    }

    public void onClickListener7(View v)
    {
        AppHelper.execVibrator(this.context);
        executeValue(v.getTag().toString());
        fullValue();
    }

    public void onClickListener8(View v)
    {
        AppHelper.execVibrator(this.context);
        executeValue(v.getTag().toString());
        fullValue();

    }

    public void onClickListener9(View v)
    {
        AppHelper.execVibrator(this.context);
        executeValue(v.getTag().toString());
        fullValue();

    }

    /**
     * Adds the point once. Empty becomes "0.", and an integer under 5 characters gets "."
     * appended, leaving room within the 6-character cap. A longer integer gets nothing, though
     * pointBtnFlag2 is still set.
     */
    public void onClickListenerPoint(View v)
    {
        AppHelper.execVibrator(this.context);
        // A second point is blocked only when the flag is set and sum already contains a point;
        // clearing sum lets the point be added again.
        if (!pointBtnFlag2 || !sum.contains("."))
        {
            if (sum.equals(""))
            {
                sum = "0.";
                deletePoint = 2;
            }
            else
            {
                boolean isInt = Utils.Integer.isInteger(sum);
                if (isInt)
                {
                    // Example: "1234" becomes "1234." with deletePoint 5; "12345" is left
                    // unchanged.
                    if (sum.length() < maxIntlength - 1)
                    {
                        sum += ".";
                        deletePoint = sum.length();
                    }
                }
            }
            pointBtnFlag2 = true;
            fullValue();
        }

    }

    /**
     * Appends a digit to the hundredths string. "0" is replaced rather than extended, and growth
     * stops at 8 characters. Example: keys 1, 2, 3 give "123", shown as 1.23.
     */
    private void executeValueNew(String str)
    {

        if (str.equals(""))
        {
            sum = "0";
        }
        else if (sum.equals(str))
        {
            // sum equals str only when sum is that single digit, so appending gives 2 characters
            // and needs no length check.
            if (sum.equals("0"))
                sum = str;
            else
                sum += str;
        }
        else
        {
            if (sum.equals("0"))
                sum = str;
            else if (sum.length() < maxDecilength)
            {
                sum += str;
            }
        }

    }

    /**
     * Older keypad. When Utils.Double.isDouble accepts sum, a digit is appended only while sum is
     * under 8 characters and has fewer than 2 decimals: getPointDecime("12.3") is "3", so one more
     * digit fits. Otherwise the cap is 6 characters.
     */
    private void executeValue(String str)
    {

        if (str.equals(""))
        {
            sum = "0";
        }
        else if (sum.equals(str))
        {
            if (sum.equals("0"))
                sum = str;
            else
                sum += str;
        }
        else
        {
            if (sum.equals("0"))
                sum = str;
            else
            {
                boolean isDecimal = Utils.Double.isDouble(sum);
                String decimal = getPointDecime(sum);
                if (isDecimal)
                {
                    if (sum.length() < maxDecilength && decimal.length() < 2)
                    {
                        sum += str;
                    }
                }
                else
                {
                    if (sum.length() < maxIntlength)
                    {
                        sum += str;
                    }
                }
            }
        }
    }

    /**
     * Cancels the countdown so that no tick touches tx_time after the activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (null != timeCount)
        {
            timeCount.cancel();
        }

    }

    /**
     * Shows sum divided by 100: "123456" displays DateUtil.formatMoneyUtil(1234.56) and
     * MoneyUtil.amountToChinese of the same value. Any keypress also hides the promotion and
     * cancels its countdown. A sum of 8 characters is kept but not redrawn, and for "0" only the
     * uppercase line changes.
     */
    private void fullValueNew()
    {
        ivPictureRotating.setVisibility(View.GONE);
        lay_rotating.setVisibility(View.GONE);

        if (timeCount != null)
        {
            timeCount.cancel();
        }
        try
        {
            // The 8-character limit matches the cap in executeValueNew, so only a 7-character sum
            // or shorter is redrawn.
            if (sum.length() < maxDecilength)
            {
                double hundredths = Double.parseDouble(sum);
                if (!sum.equals("0"))
                {
                    etMoney.setText(DateUtil.formatMoneyUtil(hundredths / 100));
                }
                tvMoneyUppercase.setText(MoneyUtil.amountToChinese(hundredths / 100));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Display for the older keypad. It posts HANDLER_MSG to hide the promotion, then formats sum
     * with at least 2 fraction digits ("12" shows as 12.00, with the locale's grouping) unless the
     * text contains "0.", in which case it is shown as typed, so "0.5" keeps its form. It then
     * sets the pay button's state.
     */
    private void fullValue()
    {
        Message message = handler.obtainMessage(HANDLER_MSG);
        handler.sendMessage(message);

        try
        {
            boolean isInt = Utils.Integer.isInteger(sum);
            if (isInt)
            {
                // 整型

                if (sum.length() < maxIntlength)
                {
                    if (!sum.equals("0"))
                    {
                        NumberFormat numberFormat = NumberFormat.getNumberInstance();
                        numberFormat.setMinimumFractionDigits(2);
                        etMoney.setText(numberFormat.format(Double.parseDouble(sum)));
                    }
                    tvMoneyUppercase.setText(MoneyUtil.amountToChinese(sum));
                }

            }
            else
            {
                if (sum.length() < maxDecilength)
                {
                    // Formatting "0." through Double would show 0.00 and lose the point, hence the
                    // raw text.
                    if (!sum.contains("0."))
                    {
                        NumberFormat numberFormat = NumberFormat.getNumberInstance();
                        numberFormat.setMinimumFractionDigits(2);
                        etMoney.setText(numberFormat.format(Double.parseDouble(sum)));
                    }
                    else
                    {
                        etMoney.setText(sum);
                    }
                    tvMoneyUppercase.setText(MoneyUtil.amountToChinese(sum));
                }

            }
            // A zero-like sum grays the button and removes btnWXPay's listener, so the button
            // cannot start a payment; any other sum restores both.
            if (sum.equals("0.00") || sum.equals("0.0") || sum.equals("0.") || sum.equals("0") || sum.length() <= 0)
            {
                btnPay.setBackgroundResource(R.drawable.bottom_gray_reg);
                btnWXPay.setOnClickListener(null);
            }
            else
            {
                btnPay.setBackgroundResource(R.drawable.bottom_reg);
                btnWXPay.setOnClickListener(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Older backspace, working from the shown text. When the text's length equals deletePoint, the
     * last two characters go; otherwise one does. Commas are stripped only before the uppercase
     * line, while etMoney shows the shortened text.
     */
    private void etNumberClear()
    {
        try
        {

            AppHelper.execVibrator(this.context);
            String shownText = etMoney.getText().toString();
            if (sum.length() > 0)
            {

                if (shownText.length() == deletePoint)
                {
                    deletePoint = 0;
                    sum = shownText.substring(0, shownText.length() - 2);
                }
                else
                {
                    sum = shownText.substring(0, shownText.length() - 1);
                }

                etMoney.setText(sum);

                if (sum.length() > 0)
                {
                    // The shown text may carry grouping commas; MoneyUtil.amountToChinese gets the
                    // text without them.
                    if (sum.contains(","))
                    {
                        sum = sum.replace(",", "");
                    }
                    tvMoneyUppercase.setText(MoneyUtil.amountToChinese(sum));
                }
                else
                {
                    tvMoneyUppercase.setText("");
                    etMoney.setText("0.00");
                    btnPay.setBackgroundResource(R.drawable.bottom_gray_reg);
                    btnWXPay.setOnClickListener(null);
                }
            }
            else
            {
                etMoney.setText(sum);
                tvMoneyUppercase.setText("");
                btnPay.setBackgroundResource(R.drawable.bottom_gray_reg);
                btnWXPay.setOnClickListener(null);
                ivInputNumberDel.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            Logger.i(e);
        }

    }

    /**
     * Backspace for the hundredths string: "1234" becomes "123", shown as 1.23. Removing the last
     * digit resets the display to 0.00 and grays the pay button.
     */
    private void etNumberClearNew()
    {
        try
        {

            AppHelper.execVibrator(this.context);
            etMoney.getText().toString();
            if (sum.length() > 0)
            {
                sum = sum.substring(0, sum.length() - 1);
                if (sum.length() > 0)
                {
                    Double hundredths = Double.parseDouble(sum);
                    etMoney.setText(DateUtil.formatMoneyUtil(hundredths / 100));
                    tvMoneyUppercase.setText(MoneyUtil.amountToChinese(hundredths / 100));
                }
                else
                {
                    tvMoneyUppercase.setText("");
                    etMoney.setText("0.00");
                    btnPay.setBackgroundResource(R.drawable.bottom_gray_reg);
                    btnWXPay.setOnClickListener(null);
                    ivInputNumberDel.setVisibility(View.GONE);
                }
            }
            else
            {

                etMoney.setText("0.00");
                tvMoneyUppercase.setText("");
                btnPay.setBackgroundResource(R.drawable.bottom_gray_reg);
                btnWXPay.setOnClickListener(null);
                ivInputNumberDel.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            Logger.i(e);
        }

    }

    /**
     * Resets sum, the display and the pay button state. isClickNumer 1 lets the runnable show the
     * promotion again after 9 more ticks.
     */
    private void clearData()
    {

        sum = "";
        etMoney.setText("0.00");
        tvMoneyUppercase.setText("");
        btnPay.setBackgroundResource(R.drawable.bottom_gray_reg);
        btnWXPay.setOnClickListener(null);
        ivInputNumberDel.setVisibility(View.GONE);
        isClickNumer = 1;

    }

    /**
     * SDK payment. It validates the text in etMoney, then sends PayPlugin a request with the
     * merchant id, the amount as a double, a notify address under BASE_URL_PORT and a random trade
     * number, with "SPAY" as the sign.
     */
    private void checkData(boolean isQpay)
    {

        if (!NetworkUtils.isNetworkAvailable(this))
        {
            showToastInfo(getString(R.string.network_exception));
            return;
        }

        if (TextUtils.isEmpty(etMoney.getText()))
        {
            showToastInfo(getString(R.string.please_input_amount));
            return;
        }

        Order order = new Order();
        order.orderNo = orderCode;
        // getMoney reads the shown text directly here.
        strTotalMoney = OrderManager.getInstance().getMoney(etMoney.getText().toString());
        int intTotlaMoney =
            Utils.Integer.tryParse(strTotalMoney, 0);
        if (intTotlaMoney < 1)
        {
            showToastInfo(R.string.please_input_amount);
            return;
        }

        // 判断商户交易金额是否超过五万
        if (intTotlaMoney > 5000000)
        {
            showToastInfo(getStringById(R.string.not_exceed_5w));
            return;
        }
        order.money = intTotlaMoney;
        order.add_time = System.currentTimeMillis();
        order.clientType = ApiConstant.pad;
        Log.i(LOG_TAG, "ApiConstant.isLocaltionQRcode-->" + ApiConstant.isLocaltionQRcode);
        RequestMsg msg = new RequestMsg();

        msg.setBody(getStringById(R.string.spay_pay));

        msg.setMchId(MainApplication.merchantId);
        msg.setMoney(Double.parseDouble(strTotalMoney));
        msg.setNotifyUrl(ApiConstant.BASE_URL_PORT + "spay/payClintNotify");
        // Each request gets a fresh trade number from genOutTradNo.
        msg.setOutTradeNo(genOutTradNo());
        msg.setSign("SPAY");
        PayPlugin.pay(PayActivity.this, msg);

    }

    /**
     * Hashes 16 bytes from SecureRandom with MD5.getMessageDigest, so every call gives a new,
     * unpredictable trade number.
     */
    private String genOutTradNo()
    {
        SecureRandom random = new SecureRandom();
        byte[] seed = new byte[16];
        random.nextBytes(seed);
        return MD5.getMessageDigest(seed);
    }

    /**
     * True only when the locally stored user named userName has a non-empty merchantId equal to
     * MainApplication.merchantId. Database errors reach the caller as SQLException.
     */
    private boolean checkLoclExistAuth()
        throws SQLException
    {
        UserModel item = UserInfoDB.getInstance().queryUserByName(userName);
        if (item != null && item.merchantId != null && !"".equals(item.merchantId) && item.merchantId.equals(MainApplication.merchantId))
        {
            return true;
        }
        return false;
    }

    /**
     * Remote authorization check in mode 0; a zero userId shows the disconnected toast instead.
     * Codes: 0 with an empty merchantId asks the user to sign in again, 1 means no pay permission,
     * -4 is a timeout and 11 a failure. Other codes show nothing.
     */
    private void checkExitAuth()
    {
        if (MainApplication.userId != 0)
        {
            UserManager.existAuth(MainApplication.userId, 0, new UINotifyListener<Integer>()
            {
                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    showLoading(false, getStringById(R.string.auth_checking));
                }

                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    if (object != null)
                    {
                        showToastInfo(object.toString());
                    }
                }

                @Override
                public void onSucceed(Integer result)
                {
                    super.onSucceed(result);
                    dismissLoading();
                    switch (result)
                    {
                        case 0:
                            // A non-empty merchantId with code 0 takes the empty branch, so
                            // nothing is shown.
                            if (!("".equals(MainApplication.merchantId) || null == MainApplication.merchantId))
                            {
                            }
                            else
                            {
                                DialogInfo dialogInfo =
                                    new DialogInfo(PayActivity.this, getStringById(R.string.title_prompt), getStringById(R.string.auth_accept),
                                        getStringById(R.string.re_sign_in), 4, null, null);
                                DialogHelper.resize(PayActivity.this, dialogInfo);
                                dialogInfo.show();
                            }
                            break;
                        case 1:
                            DialogInfo dialogInfo =
                                new DialogInfo(PayActivity.this, getStringById(R.string.title_prompt), getStringById(R.string.pay_no_authority),
                                    getStringById(R.string.service_hotline), 3, null, null);
                            DialogHelper.resize(PayActivity.this, dialogInfo);
                            dialogInfo.show();
                            break;
                        case -4:
                            showToastInfo(getStringById(R.string.connection_timeout));
                            break;
                        case 11:
                            showToastInfo(getStringById(R.string.auth_failure));
                            break;

                    }

                }

            });
        }
        else
        {
            showToastInfo(getStringById(R.string.connect_disconnect));
        }
    }

    /**
     * Submits the order as PAY_WX_WEB through submitOrderData. Afterwards isSubmitData makes
     * onResume clear the keypad.
     */
    private void
        startwxpay(final Order order)
    {

        order.transactionType = TransactionTypeEnum.PAY_WX_WEB.getValue();
        OrderManager.getInstance().submitOrderData(new UINotifyListener<String[]>()
        {
            @Override
            public void onError(Object object)
            {
                super.onError(object);
                if (null != dialog && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
            }

            @Override
            public void onSucceed(String[] strs)
            {
                super.onSucceed(strs);
            }

            @Override
            public void onPostExecute()
            {
                // onPostExecute closes the loading view and sets isSubmitData whether the submit
                // succeeded or failed.
                super.onPostExecute();
                dismissLoading();
                isSubmitData = true;
            }

            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                showLoading(false, getStringById(R.string.submiting_orders));
            }
        }, order, null);
    }

    /** 如果在线取消一定要清除sum数据 */
    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is cleared right away, so the keypad resets only on the first resume after a
        // hand-off.
        if (isSubmitData)
        {
            clearData();
            isSubmitData = false;
        }

    }

    /**
     * Text after the first point: "12.34" gives "34", "12." gives "", and text with no point gives
     * "".
     */
    public String getPointDecime(String value)
    {

        int pointIndex = value.indexOf(".");
        String decimals = "";
        if (pointIndex != -1)
            decimals = value.substring(value.indexOf(".") + 1, value.length());
        return decimals;
    }

    /**
     * POS flow. The tapped view is disabled while working and re-enabled on the early exits and
     * after getOrderNum finishes. With local authorization it fetches an order number and opens
     * POSPayActivity with it; without, it asks the server through checkExitAuth().
     */
    private void toNewpostech(final View view)
    {

        // Disabling first prevents a second tap from starting a parallel order.
        view.setEnabled(false);

        if (TextUtils.isEmpty(etMoney.getText()))
        {
            showToastInfo(getStringById(R.string.please_input_amount));
            view.setEnabled(true);
            return;
        }

        strTotalMoney = OrderManager.getInstance().getMoney(etMoney.getText().toString());
        final int intTotlaMoney =
            Utils.Integer.tryParse(strTotalMoney, 0);

        if (intTotlaMoney < 1)
        {
            showToastInfo(getStringById(R.string.please_input_amount));
            view.setEnabled(true);
            return;
        }
        try
        {
            if (!checkLoclExistAuth())
            {
                // 没有授权需要远程授权判断授权
                checkExitAuth();
            }
            else
            {
                OrderManager.getInstance().getOrderNum(null, strTotalMoney, new UINotifyListener<String>()
                {
                    @Override
                    public void onPostExecute()
                    {
                        super.onPostExecute();
                        view.setEnabled(true);
                    }

                    @Override
                    public void onPreExecute()
                    {
                        super.onPreExecute();
                        showLoading(getStringById(R.string.checking_bluetooth));
                    }

                    @Override
                    public void onError(final Object object)
                    {
                        super.onError(object);
                    }

                    @Override
                    public void onSucceed(String result)
                    {
                        super.onSucceed(result);
                        dismissLoading();
                        // The server's order number and the amount go to POSPayActivity, and
                        // isSubmitData clears the keypad on return.
                        POSPayActivity.startActivity(context, strTotalMoney, result);
                        isSubmitData = true;

                    }
                });
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * No request codes are handled here; results only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                default:
                    break;
            }
        }

    }

    /**
     * Mode 1 check before the shop pages. Code 2 loads the shop (the coupon page when isCoupon), 3
     * asks for completed data and opens ShopkeeperActivity, -4 is a timeout and 11 a failure. With
     * userId 0 nothing happens.
     */
    private void checkExitAuth(final boolean isCoupon)
    {
        if (MainApplication.userId != 0)
        {
            UserManager.existAuth(MainApplication.userId, 1, new UINotifyListener<Integer>()
            {
                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    showLoading(false, getStringById(R.string.wait_a_moment));
                }

                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    if (object != null)
                    {
                        showToastInfo(object.toString());
                    }
                }

                @Override
                public void onSucceed(Integer result)
                {
                    super.onSucceed(result);
                    dismissMyLoading();
                    switch (result)
                    {
                        case 2:
                            loadShopData(isCoupon);
                            break;
                        case 3:
                            DialogInfo dialogInfo =
                                new DialogInfo(PayActivity.this, getResources().getString(R.string.title_prompt),
                                    getStringById(R.string.please_perfect_data), getStringById(R.string.btnOk), 0, new DialogInfo.HandleBtn()
                                    {
                                        @Override
                                        public void handleOkBtn()
                                        {
                                            showPage(ShopkeeperActivity.class);
                                        }

                                        @Override
                                        public void handleCancleBtn()
                                        {

                                        }
                                    }, null);
                            DialogHelper.resize(PayActivity.this, dialogInfo);
                            dialogInfo.show();
                            break;
                        case -4:
                            showToastInfo(getStringById(R.string.connection_timeout));
                            break;
                        case 11:
                            showToastInfo(getStringById(R.string.check_failure));
                            break;
                    }

                }

            });
        }

    }

    /**
     * Requests a QR code for strTotalMoney; isMoveNative only picks the waiting text. Errors "20"
     * and "timeout" map to fixed texts and any other is shown as given; either button of the
     * confirmation closes the progress dialog. On success totalMoney is filled and
     * ShowQRcodeActivity opens.
     */
    private void submitWFTOrder(final boolean isMoveNative)
    {
        String msg;
        if (isMoveNative)
        {
            msg = getStringById(R.string.spanning_pay_wechat_code);
        }
        else
        {
            msg = getStringById(R.string.spanning_pay_qq_code);
        }
        // A null button handler means this dialog offers no interrupt.
        progressInfoDialog = new ProgressInfoDialog(this, msg, null);

        OrderManager.getInstance().getServiceUUID(strTotalMoney, isMoveNative, new UINotifyListener<QRcodeInfo>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                progressInfoDialog.show();
            }

            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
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
                        String mmsg;
                        // String.valueOf turns a null error into "null" instead of throwing.
                        if ("20".equals(String.valueOf(object)))
                        {
                            mmsg = getStringById(R.string.single_limit_exceeded);
                        }
                        else if ("timeout".equals(String.valueOf(object)))
                        {
                            mmsg = getStringById(R.string.spanning_code_timeout);
                        }
                        else
                        {
                            mmsg = String.valueOf(object);
                        }
                        // This is the BaseActivity showConfirm overload with a listener, not the
                        // interrupt dialog defined above.
                        showConfirm(mmsg, new BaseActivity.OnConfirmListener()
                        {
                            @Override
                            public void onOK()
                            {
                                progressInfoDialog.dismiss();
                            }

                            @Override
                            public void onCancel()
                            {
                                progressInfoDialog.dismiss();
                            }
                        });
                    }

                });

            }

            @Override
            public void onSucceed(QRcodeInfo result)
            {
                super.onSucceed(result);
                progressInfoDialog.dismiss();
                if (result != null)
                {
                    // The amount is copied onto the result because the QR page reads it from
                    // there.
                    result.totalMoney = strTotalMoney;
                    ShowQRcodeActivity.startActivity(result, context);
                }
            }
        });

    }



    /**
     * Back always opens the exit dialog and is consumed; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK: // 监听back键
                showExitDialog(PayActivity.this);
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;

        }
        return flag;

    }

    /**
     * Only forwards to searchShopInfo.
     */
    private void loadShopData(final boolean isCoupon)
    {
        searchShopInfo(isCoupon);
    }

    /**
     * With no shop, the merchant has to add one: getShopDataInfo(3) starts a merchant-data query
     * and ShopAddActivity opens with isAuth. A shop that is found is cached in LocalAccountManager
     * and opens the coupon page or the shop page.
     */
    private void searchShopInfo(final boolean isCoupon)
    {
        ShopManager.getInstance().searchShop(0, null, null, new UINotifyListener<ShopModel>()
        {
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
            }

            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
            }

            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                showLoading(getStringById(R.string.transiting_please_wait));
            }

            @Override
            public void onSucceed(ShopModel result)
            {

                super.onSucceed(result);
                dismissLoading();
                try
                {

                    // A null result means the merchant has no shop yet.
                    if (result == null)
                    {
                        showToastInfo(getStringById(R.string.please_perfect_data_2));
                        getShopDataInfo(3);
                        Bundle b = new Bundle();
                        b.putBoolean("isAuth", isAuth);
                        showPage(ShopAddActivity.class, b);
                    }
                    else
                    {
                        ShopModel shopModel = result;
                        // The shop is cached where other pages can read it before either page
                        // opens.
                        LocalAccountManager.getInstance().shopModel = shopModel;
                        if (isCoupon)
                        {
                            CouponActivity.startActivity(context, shopModel);
                        }
                        else
                        {
                            ShopActivity.startActivity(context, result);
                        }

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.d(e);
                }

            }
        });
    }

    MerchantTempDataModel merchantInfo = null;

    /**
     * Returns merchantInfo as it stands at the moment of the call. The query fills it later, on
     * success, so the returned value comes from an earlier query, if there was one.
     */
    private MerchantTempDataModel getShopDataInfo(final int handleFlag)
    {
        PersonalManager.queryMerchantData(String.valueOf(MainApplication.userId), new UINotifyListener<MerchantTempDataModel>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                showLoading(false, getStringById(R.string.public_loading));
            }

            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
                dismissMyLoading();
            }

            @Override
            public void onSucceed(MerchantTempDataModel result)
            {
                super.onSucceed(result);
                dismissMyLoading();
                merchantInfo = result;
            }
        }, handleFlag);
        return merchantInfo;
    }

    /**
     * Pager adapter over views. With 3 or more pages the count is Integer.MAX_VALUE and positions
     * wrap modulo views.length, which makes the pager endless; with fewer pages the count is
     * finite.
     */
    public class MyAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {

            // Example: 4 pages report Integer.MAX_VALUE, while 2 pages report 2.
            return views.length < 3 ? views.length : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        /**
         * Pages are never removed, so each view stays attached after its first add.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {

        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            // Adding a view that is already in the pager throws, since a view can have only one
            // parent; the catch lets wrapped positions reuse the same view.
            try
            {
                ViewPager viewPager = ((ViewPager) container);
                viewPager.addView(views[position % views.length], 0);
            }
            catch (Exception e)
            {
            }

            return views[position % views.length];
        }
    }

    /**
     * Confirm of the DialogInfo.HandleBtn interface: opens the dialer with message as the number.
     * The cancel handler below does nothing.
     */
    @Override
    public void handleOkBtn()
    {
        Uri uri = Uri.parse("tel:" + message);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);

    }

    @Override
    public void handleCancleBtn()
    {

    }

    /**
     * Number dialed by handleOkBtn; it starts empty.
     */
    String message = "";

    /**
     * Passed to ShopAddActivity by searchShopInfo; it starts false.
     */
    boolean isAuth = false;

    /**
     * Finite adapter over a given list of views: each view is added on instantiate and removed on
     * destroy, so its count is the list size.
     */
    public class MyAdapter1 extends PagerAdapter
    {
        private LinkedList<View> mViews;

        public MyAdapter1(LinkedList<View> mViews)
        {
            this.mViews = mViews;
        }

        @Override
        public int getCount()
        {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }
    }
}

/*
 * Shows one payment order, or one refund record, passed in through the launching Intent, and
 * offers follow-up actions on it. onCreate sets up the bitmap loader, then setupInitViews reads
 * the "order" or "refund" extra and decides what each row shows from the trade state and trade
 * type. setLinster runs after that and wires the buttons, so its listeners see the loaded
 * orderModel. Status sync, reversal, repeat payment and confirmation each call the OrderManager
 * singleton and react in UINotifyListener callbacks. Receipt printing goes through a static
 * BluetoothOperation, which reports its connection state to mHandler; mHandler sets the static
 * isConnected flag and mPrinter, and the print button reads both.
 */
package cn.midelor.enterprise.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.enums.ClientEnum;
import cn.midelor.enterprise.bussiness.enums.OrderStatusEnum;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.QRcodeInfo;
import cn.midelor.enterprise.bussiness.model.RefundModel;
import cn.midelor.enterprise.print.BluetoothOperation;
import cn.midelor.enterprise.print.FileUtils;
import cn.midelor.enterprise.print.IPrinterOpertion;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.ui.widget.ProgressInfoDialog;
import cn.midelor.enterprise.ui.widget.RefundCheckDialog;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.ui.widget.WxCardDialog;
import cn.midelor.enterprise.utils.CreateOneDiCodeUtil;
import cn.midelor.enterprise.utils.DateUtil;
import cn.midelor.enterprise.utils.DialogHelper;
import cn.midelor.enterprise.utils.HandlerManager;
import cn.midelor.enterprise.utils.PrintUtils;

import com.android.print.sdk.PrinterInstance;
import com.switfpass.pay.lib.Resourcemap;
import com.switfpass.pay.utils.Util;

import java.io.Serializable;

import net.tsz.afinal.FinalBitmap;

/***
 * 交易订单详情
 */
@SuppressLint("NewApi")
public class OrderDetailsActivity extends TemplateActivity {

    /**
     * Discount-section labels: tx_receivable shows the amount actually paid, and tx_receiv is its
     * caption, which switches to the real-money string when the order has a discount.
     */
    private TextView tx_vcard, tx_receivable, tx_receiv;

    /**
     * card_lay, money_lay and discount_lay are shown only when the order's discount amount is
     * above zero, and card_lay also needs at least one card in the order's card list.
     */
    private LinearLayout card_lay, money_lay, discount_lay;

    private Bitmap bmp;

    private LinearLayout ll_pay_top, la_state;

    /**
     * Printer handle taken from myOpertion when CONNECT_SUCCESS arrives; it stays null until a
     * connection succeeds, and the print button passes it on only while isConnected is true.
     */
    private PrinterInstance mPrinter;

    private ImageView logo_title, line_01;

    private TextView wx_tvOrderCode, wx_title_info;

    /**
     * btn_order_again and btn_order_syn start hidden or shown by the layout and are made visible
     * only for unpaid orders in setupInitViews; btn_order_reverse has an empty click listener.
     */
    private Button btn_order_again, btn_order_reverse, order_affirm, blue_print, btn_order_syn;

    private LinearLayout mch_lay;

    /**
     * Read from the "refund" extra; setupInitViews uses it only when no "order" extra was
     * supplied.
     */
    private RefundModel refundModel;

    private ImageView signatureView;

    private View top_line;

    private LinearLayout lr_wx, logo_lay, ly_code;

    private LinearLayout ly_refund;

    private LinearLayout ly_refundMoney;

    private LinearLayout ly_refund_money;

    private LinearLayout llBanktype;

    private LinearLayout cashierLay;

    private TextView cashierText;

    private TextView refundMoney;

    /**
     * ll_orderAffirm marks an already confirmed order, and order_affirm is the button that
     * confirms one; the two are shown in opposite cases for WAP-style trade types.
     */
    private LinearLayout llTransactionId, llNotifyTime, ll_orderAffirm;

    private TextView tx_refund_money;

    private TextView tvRefundCode, tvTitleTime;

    private LinearLayout llRefund;

    /**
     * tvBankType 银行支付方式
     */
    private TextView tvState, tvOrderCode, tvAddTime, pay_mch, spay_pay_client, tvMoney, pay_mchId, body_info,
            pay_method, tvUser, tvNotifyTime, tvTransactionId, tvRefund, tvBankTypeTitle, tvBankType,
            tv_transNo, tv_rfmoney, tv_marketing, tx_discount;

    String refundNum = null;

    /**
     * Loads the merchant logo from MainApplication.mchLogo into logo_title, using the disk cache
     * path set in onCreate.
     */
    private FinalBitmap finalBitmap;

    private Button btnRefund;

    /**
     * Order from the "order" extra; null when the screen was started with a RefundModel. The
     * listeners wired in setLinster read it without a null check.
     */
    private Order orderModel;

    private ImageView iv_pay_img, iv_code, ivPayType;

    private RelativeLayout pay_top_re;

    private TextView tv_code;

    /**
     * Progress dialog shared by the reversal and native-pay flows; each flow replaces it with a
     * new instance before its request starts.
     */
    ProgressInfoDialog progressInfoDialog;

    /**
     * Holds the last "interrupt trading" confirmation from showConfirm, so that the native-pay
     * callbacks can dismiss it when a result arrives.
     */
    private AlertDialog dialogInfo;

    /**
     * Request code checked in onActivityResult for the result of choosing a Bluetooth device.
     */
    public static final int CONNECT_DEVICE = 1;

    public static final int ENABLE_BT = 2;

    /**
     * Stays 0 in this class, so the CONNECT_DEVICE branch of onActivityResult depends only on the
     * result code.
     */
    private int currIndex = 0;

    private String payType = "";

    /**
     * Gates the native-pay result handling in toNative; it starts true and this class only ever
     * assigns it true.
     */
    private boolean isStop = true;

    private Context context;

    /**
     * Static, so one printer operation is shared by every instance of this screen and outlives a
     * single activity; each button of the connect dialog replaces it with a new BluetoothOperation
     * bound to this instance's mHandler.
     */
    protected static IPrinterOpertion myOpertion;

    /**
     * Static connection flag written only by mHandler; because it is static, its value carries
     * over to later instances until a failure, close or no-device message resets it.
     */
    private static boolean isConnected = false;

    /**
     * Reset to false on every failure, close and no-device message from the printer handler.
     */
    boolean isCon = false;

    /**
     * Releases the printer connection whenever the screen stops being visible. myOpertion stays
     * null until the user has picked a connect option, hence the check.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (myOpertion != null)
            myOpertion.close();

    }

    /**
     * Receives connection state messages from the Bluetooth printer
     */
    private Handler mHandler = new Handler() {

        // Runs on the main thread, so it can show toasts and change blue_print's label directly.
        // Each case sets isConnected, and the print button uses that flag to choose between
        // printing and opening the connect dialog. Message codes other than the four handled here
        // are ignored.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what)

            {
                case BluetoothOperation.CONNECT_SUCCESS:
                    isConnected = true;
                    Log.i("hehui", "handleMessage isConnected-->" + isConnected);
                    // The printer object is fetched only on success, so mPrinter still refers to
                    // the last successful connection after a later failure.
                    mPrinter = myOpertion.getPrinter();
                    Toast.makeText(OrderDetailsActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                    blue_print.setText("打印小票(蓝牙已连接)");
                    break;
                case BluetoothOperation.CONNECT_FAILED:
                    isConnected = false;
                    isCon = false;
                    Toast.makeText(OrderDetailsActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                    blue_print.setText("打印小票(蓝牙连接失败)");
                    break;
                case BluetoothOperation.CONNECT_CLOSED:
                    isConnected = false;
                    isCon = false;
                    Toast.makeText(OrderDetailsActivity.this, "连接关闭", Toast.LENGTH_SHORT).show();
                    blue_print.setText("打印小票(蓝牙连接已关闭)");
                    break;

                case BluetoothOperation.NO_DEVICE:
                    isCon = false;
                    isConnected = false;
                    Toast.makeText(OrderDetailsActivity.this, "没有可连接的设备", Toast.LENGTH_SHORT).show();
                    blue_print.setText("打印小票(蓝牙连接失败)");
                    break;
            }
        }
    };

    /**
     * Handles the result for CONNECT_DEVICE. On RESULT_OK it opens the chosen device on a new
     * thread so the connection attempt does not block the UI; the outcome arrives later as a
     * message to mHandler. Other request codes and cancelled results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CONNECT_DEVICE:
                // When the device chooser returns with a device to connect
                if (resultCode == Activity.RESULT_OK && currIndex == 0) {
                    Log.i("hehui", "onActivityResult isConnected-->" + isConnected);
                    new Thread(new Runnable() {

                        public void run() {
                            // data comes from the enclosing method's parameter; the anonymous
                            // Runnable captures it, which compiles because it is never reassigned.
                            myOpertion.open(data);
                        }
                    }).start();

                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finalBitmap has to exist before setupInitViews, which uses it to display the merchant
        // logo, and setLinster has to follow setupInitViews, because it attaches listeners to
        // views that setupInitViews looks up.
        super.onCreate(savedInstanceState);
        finalBitmap = FinalBitmap.create(this);
        try {
            finalBitmap.configDiskCachePath(Util.getAppCache());
        } catch (Exception e) {
            // A failure to set the cache path is only logged; the screen keeps loading.
            Log.e("hehui", "configDiskCachePath failed ");
        }
        setupInitViews();
        FileUtils fileUtils = new FileUtils();
        fileUtils.createFile(this);
        setLinster();
    }

    /**
     * Offers two ways to reach a printer. Each button creates a fresh BluetoothOperation tied to
     * mHandler: the positive one tries btAutoConn, the negative one starts chooseDevice. The
     * connection result is reported back through mHandler.
     */
    private void openBlueDialog() {
        new AlertDialog.Builder(this).setTitle("提示：").setMessage("是否连接到蓝牙打印机？").setPositiveButton("确认连接", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                myOpertion = new BluetoothOperation(OrderDetailsActivity.this, mHandler);
                myOpertion.btAutoConn(OrderDetailsActivity.this, mHandler);
            }
        }).setNegativeButton("重新扫描蓝牙", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                myOpertion = new BluetoothOperation(OrderDetailsActivity.this, mHandler);
                myOpertion.chooseDevice();

            }
        }).show();

    }

    /**
     * Asks the server for the current state of this order by outTradeNo, passing the PAY_ZFB_QUERY
     * service constant. A loading indicator is shown in onPreExecute and removed in onError and
     * onSucceed. A null result shows the sync message; otherwise the state decides between
     * reopening the screen and offering a reversal.
     */
    private void queryOrderGetStuts() {
        OrderManager.getInstance().queryOrderByOrderNo(orderModel.getOutTradeNo(),MainApplication.PAY_ZFB_QUERY, new UINotifyListener<Order>() {
            @Override
            public void onError(Object object) {
                super.onError(object);
                dismissLoading();
                if (object != null) {
                    showToastInfo(object.toString());
                }
            }

            @Override
            public void onPreExecute() {
                showLoading(false, R.string.show_order_loading);
                super.onPreExecute();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();

            }

            @Override
            public void onSucceed(Order result) {
                super.onSucceed(result);
                dismissLoading();
                if (result != null) {

                    // A state of "2" counts as settled: the fresh order is marked, the listeners
                    // registered for message (6, 6) are notified, and this screen is replaced by a
                    // new one showing the updated data.
                    if (result.state.equals("2")) {
                        result.setMark(true);
                        HandlerManager.notifyMessage(6, 6);
                        // The new details screen is started first and this one finished
                        // afterwards, so only one details screen for the order stays on the back
                        // stack.
                        startActivity(OrderDetailsActivity.this, result);
                        finish();
                    } else {
                        showToastInfo(R.string.show_order_status);
                        // Reversal is offered only for micropay-style trade types (QQ micropay,
                        // any type starting with the WeChat micropay prefix, Alipay micropay)
                        // whose stored state is neither REVERSE nor PAY_CLOSE.
                        if (orderModel.getTradeType().equals(MainApplication.PAY_QQ_MICROPAY)|| orderModel.getTradeType().startsWith(MainApplication.PAY_WX_MICROPAY)
                                ||orderModel.getTradeType().equals(MainApplication.PAY_ZFB_MICROPAY)) {

                            if (!orderModel.tradeState.equals(OrderStatusEnum.REVERSE.getValue())
                                    && !orderModel.tradeState.equals(OrderStatusEnum.PAY_CLOSE.getValue())) {
                                // Cancelling the reversal dialog runs this query again, so the
                                // user moves between sync and the reversal prompt until the order
                                // reaches state "2" or a reversal is confirmed.
                                showWindowRever();
                            }
                        }
                    }
                }

                else {
                    showToastInfo(R.string.show_order_syn);
                }
            }
        });
    }

    /**
     * Kept as a field so that the ok callback can dismiss the dialog it belongs to.
     */
    RefundCheckDialog dialogRever = null;

    /**
     * Builds a RefundCheckDialog of type 2 showing the outTradeNo and the raw money value. ok
     * leads to a second confirmation, then to the reversal request; cancel runs queryOrderGetStuts
     * again. The back key is consumed, so only the dialog's buttons can close it.
     */
    private void showWindowRever() {
        dialogRever = new RefundCheckDialog(this, 2, getString(R.string.public_cozy_prompt), getString(R.string.tx_dialog_money), orderModel.getOutTradeNo(), String.valueOf(orderModel.money), null,
                new RefundCheckDialog.ConfirmListener() {

                    @Override
                    public void ok(String code) {
                        // When outTradeNo is null or empty, ok does nothing and the reversal
                        // dialog stays open.
                        if (orderModel.outTradeNo != null && !"".equals(orderModel.outTradeNo)) {
                            // dialogRever is dismissed right after this confirmation is shown,
                            // whichever button the user then presses; pressing cancel here just
                            // closes the confirmation.
                            DialogHelper.showDialog(getString(R.string.title_dialog), getString(R.string.tx_dialog_reverse), R.string.btnCancel, R.string.btnOk, OrderDetailsActivity.this, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The progress dialog is created before the request so that
                                    // onPreExecute can resize and show it. Its button asks,
                                    // through showConfirm, whether to abandon the operation;
                                    // confirming dismisses it and finishes the screen.
                                    progressInfoDialog = new ProgressInfoDialog(OrderDetailsActivity.this, getString(R.string.dialog_order_loading),
                                            new ProgressInfoDialog.HandleBtn() {
                                                @Override
                                                public void handleOkBtn() {
                                                    showConfirm(getString(R.string.interrupt_trading), progressInfoDialog);
                                                }
                                            });
                                    OrderManager.getInstance().unifiedPayReverse(orderModel.outTradeNo, new UINotifyListener<Order>() {
                                        @Override
                                        public void onError(final Object object) {
                                            super.onError(object);
                                            progressInfoDialog.dismiss();
                                            // The error dialog is built inside runOnUiThread, so
                                            // it is shown on the main thread whichever thread
                                            // delivers the callback.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (object != null) {
                                                        DialogInfo dialogInfo = new DialogInfo(OrderDetailsActivity
                                                                .this, getString(R.string.public_cozy_prompt), ""
                                                                + object.toString(), getString(R.string.btnOk),
                                                                0, null, null);
                                                        DialogHelper.resize(OrderDetailsActivity.this,
                                                                dialogInfo);
                                                        dialogInfo.show();
                                                    }
                                                }
                                            });

                                        }

                                        @Override
                                        public void onPreExecute() {
                                            super.onPreExecute();

                                            DialogHelper.resize(OrderDetailsActivity.this, progressInfoDialog);
                                            progressInfoDialog.show();
                                        }

                                        @Override
                                        public void onPostExecute() {
                                            super.onPostExecute();
                                        }

                                        @Override
                                        public void onSucceed(Order result) {
                                            super.onSucceed(result);
                                            // A null result leaves the screen as it is; a non-null
                                            // result marks the order, sends the (6, 6)
                                            // notification, shows the success toast and closes the
                                            // screen.
                                            if (result != null) {
                                                result.setMark(true);
                                                HandlerManager.notifyMessage(6, 6);
                                                showToastInfo(R.string.dialog_order_reverse_succ);
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }).show();
                            if (dialogRever != null) {
                                dialogRever.dismiss();
                            }

                        }

                    }

                    @Override
                    public void cancel() {
                        queryOrderGetStuts();
                    }
                });

        dialogRever.show();
        // Returning true for KEYCODE_BACK consumes the key so the dialog cannot be dismissed with
        // back; every other key returns false and keeps its default handling.
        dialogRever.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    default:
                        break;
                }
                return false;
            }

        });

    }

    /**
     * Wires the click handlers. It must run after setupInitViews, because it reads both the views
     * and orderModel found there.
     */
    private void setLinster() {

        card_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists the order's WeChat cards in a WxCardDialog whose cancel callback does
                // nothing. card_lay is visible only when the card list has at least one entry.
                WxCardDialog wxCardDialgo = new WxCardDialog(OrderDetailsActivity.this, orderModel.getWxCardList(),
                        new WxCardDialog.ConfirmListener() {

                            @Override
                            public void cancel() {

                            }
                        });
                DialogHelper.resize(OrderDetailsActivity.this, wxCardDialgo);

                wxCardDialgo.show();

            }
        });

        blue_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prints straight away when the static flag says a printer is connected; otherwise
                // it opens the connect dialog, and the user has to press print again once
                // connected.
                if (isConnected) {
                    PrintUtils.printNote(getResources(), mPrinter, true, null, orderModel);
                } else {
                    openBlueDialog();
                }

            }
        });
        btn_order_syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                queryOrderGetStuts();

            }
        });

        // Starts a new payment for the same outTradeNo. The button is shown only for NO_PAY orders
        // whose isAgainPay is 1 and whose type is not PAY_WX_SJPAY. Micropay types go back to the
        // scanning screen; native types request a new QR code through toNative; any other type
        // only shows a toast.
        btn_order_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderModel.getTradeType().equals(MainApplication.PAY_ZFB_MICROPAY) || orderModel.getTradeType().startsWith(MainApplication.PAY_WX_MICROPAY)
                        || orderModel.getTradeType().equals(MainApplication.PAY_QQ_MICROPAY)
                        || orderModel.getTradeType().equals(MainApplication.PAY_QQ_PROXY_MICROPAY)
                        || orderModel.getTradeType().equals(MainApplication.PAY_JINGDONG)) {
                    // With cards present, the scanning screen receives the full voucher context:
                    // amount, discount, the VCARD micropay pay type, trade type, outTradeNo and
                    // the card list cast to Serializable.
                    if (orderModel.getWxCardList() != null && orderModel.getWxCardList().size() > 0) {
                        Intent it = new Intent();
                        it.setClass(OrderDetailsActivity.this, CaptureActivity.class);
                        // The amount is passed unscaled as text: a money value of 1250 becomes
                        // "1250", whereas this screen displays it as 1250 / 100 = 12.5.
                        it.putExtra("money", new StringBuilder().append(orderModel.money).toString());
                        it.putExtra("discountAmount", orderModel.getDaMoney());
                        it.putExtra("payType", MainApplication.PAY_TYPE_MICROPAY_VCARD);
                        it.putExtra("tradeType", orderModel.getTradeType());
                        it.putExtra("outTradeNo", orderModel.getOutTradeNo());
                        it.putExtra("vardOrders", (Serializable) orderModel.getWxCardList());
                        startActivity(it);
                        finish();

                    } else {
                        // Without cards, the shorter entry point receives outTradeNo, amount text,
                        // trade type and the int 1, and this screen then finishes.
                        CaptureActivity.startActivitys(OrderDetailsActivity.this, orderModel.getOutTradeNo(), new StringBuilder().append(orderModel.money).toString(),
                                orderModel.getTradeType(), 1);
                        finish();
                    }
                } else if (orderModel.getTradeType().startsWith(MainApplication.PAY_WX_NATIVE)
                        || orderModel.getTradeType().equals(MainApplication.PAY_QQ_NATIVE1) || orderModel.getTradeType().equals(MainApplication.PAY_QQ_NATIVE)
                        || orderModel.getTradeType().startsWith(MainApplication.PAY_ZFB_NATIVE) || orderModel.getTradeType().equals(MainApplication.PAY_JINGDONG_NATIVE)) {

                    toNative(new StringBuilder().append(orderModel.money).toString(), orderModel.getTradeType(), orderModel.getOutTradeNo());
                } else {
                    showToastInfo(R.string.show_order_again);
                }
            }
        });
        btn_order_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Requests a native-payment QR code for the same outTradeNo, amount, discount and card list.
     * The progress text depends on the service: QQ native types, then types starting with the
     * Alipay native prefix, then JD native; anything else keeps the WeChat text. On success the QR
     * code screen opens and this one finishes.
     */
    private void toNative(String strTotalMoney, final String service, String outTradeNo) {
        String msg = getString(R.string.spanning_pay_wechat_code);
        if (service.equals(MainApplication.PAY_QQ_NATIVE) || service.equals(MainApplication.PAY_QQ_NATIVE1)) {
            msg = getString(R.string.spanning_pay_qq_code);
        } else if (service.startsWith(MainApplication.PAY_ZFB_NATIVE)) {
            msg = getString(R.string.spanning_pay_zfb_code);
        } else if (service.equals(MainApplication.PAY_JINGDONG_NATIVE)) {
            msg = getString(R.string.spanning_pay_jd_code);
        }

        // Pressing the progress dialog's button asks whether to interrupt the trade; confirming
        // dismisses the dialog and finishes the screen while the request may still be running.
        progressInfoDialog = new ProgressInfoDialog(this, msg, new ProgressInfoDialog.HandleBtn() {
            @Override
            public void handleOkBtn() {
                showConfirm(getStringById(R.string.interrupt_trading), progressInfoDialog);
            }
        });

        // 获取二维码
        OrderManager.getInstance().unifiedNativePay(strTotalMoney, service, orderModel.getDaMoney(), orderModel.getWxCardList(), outTradeNo, new UINotifyListener<QRcodeInfo>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                DialogHelper.resize(OrderDetailsActivity.this, progressInfoDialog);
                // The isShowing check stops the same dialog from being shown twice if onPreExecute
                // runs while it is already visible.
                if (!progressInfoDialog.isShowing()) {
                    progressInfoDialog.show();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
            }

            @Override
            public void onError(final Object object) {
                super.onError(object);
                progressInfoDialog.dismiss();
                // An open "interrupt trading" confirmation is closed too, so a result that arrives
                // while the user is deciding does not leave that prompt on screen.
                if (dialogInfo != null) {
                    dialogInfo.dismiss();
                }
                // The server message is shown only when checkSession() returns false and isStop is
                // still true, and only if the error object is non-null.
                if (!checkSession() && isStop) {
                    if (object != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                DialogInfo dialogInfo = new DialogInfo(OrderDetailsActivity.this, getStringById(R.string.public_cozy_prompt), object.toString(),
                                        getStringById(R.string.btnOk), 2, null, null);
                                DialogHelper.resize(OrderDetailsActivity.this, dialogInfo);
                                dialogInfo.show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onSucceed(QRcodeInfo result) {
                super.onSucceed(result);
                progressInfoDialog.dismiss();
                if (dialogInfo != null) {
                    dialogInfo.dismiss();
                }
                // The QR info is tagged with the service, the order's discount amount and mark 1
                // before being handed to ShowQRcodeActivity; with a null result isStop is simply
                // set to true and the screen stays open.
                if (result != null && isStop) {
                    result.setPayType(service);
                    result.setDiscountAmount(orderModel.getDaMoney());
                    result.setIsMark(1);
                    // 获取二维码成功
                    ShowQRcodeActivity.startActivity(result, OrderDetailsActivity.this);
                    finish();
                } else {
                    isStop = true;
                }
            }
        });

    }

    /**
     * Asks whether to abandon the running operation. The positive button dismisses the given
     * progress dialog and finishes the screen, but only when that dialog is non-null; the negative
     * button closes the prompt. The shown dialog is stored in dialogInfo so that later request
     * callbacks can dismiss it.
     */
    private void showConfirm(String msg, final ProgressInfoDialog dialogs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.public_cozy_prompt);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogs != null) {
                    dialogs.dismiss();
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogInfo = builder.show();

    }


    @Override
    protected void setupTitleBar() {
        // The left button closes the screen; when the order is marked, it first sends the (6, 6)
        // notification, the same one sent after a successful reversal or sync. The right-side
        // callbacks do nothing.
        super.setupTitleBar();

        titleBar.setLeftButtonVisible(true);
        titleBar.setTitle(R.string.title_order_detail);

        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftButtonClick() {
                if (orderModel != null) {
                    if (orderModel.isMark()) {
                        HandlerManager.notifyMessage(6, 6);
                    }
                }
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

            }
        });

    }

    /**
     * Binds the views, reads the extras and fills the screen. For an order it sets the cashier,
     * client, refund amounts, barcode, logo, amounts and times, then applies the trade-state and
     * trade-type branches, in which later steps overwrite labels set by earlier ones. For a refund
     * record it fills the few rows shown in the last branch.
     */
    private void setupInitViews() {
        context = this;
        setContentView(R.layout.activity_order_details);

        tv_marketing = getViewById(R.id.tv_marketing);

        btn_order_again = getViewById(R.id.btn_order_again);

        tx_vcard = getViewById(R.id.tx_vcard);
        card_lay = getViewById(R.id.card_lay);
        line_01 = getViewById(R.id.line_01);

        tx_receiv = getViewById(R.id.tx_receiv);
        money_lay = getViewById(R.id.money_lay);
        discount_lay = getViewById(R.id.discount_lay);

        tx_receivable = getViewById(R.id.tx_receivable);
        tx_discount = getViewById(R.id.tx_discount);
        ll_orderAffirm = getViewById(R.id.ll_orderAffirm);
        la_state = getViewById(R.id.la_state);

        order_affirm = getViewById(R.id.order_affirm);
        tv_rfmoney = getViewById(R.id.tv_rfmoney);
        ly_refund = getViewById(R.id.ly_refund);
        pay_mchId = getViewById(R.id.pay_mchId);

        tx_receivable = getViewById(R.id.tx_receivable);

        tx_refund_money = getViewById(R.id.tx_refund_money);
        ly_refundMoney = getViewById(R.id.ly_refundMoney);
        refundMoney = getViewById(R.id.refundMoney);
        ly_refund_money = getViewById(R.id.ly_refund_money);

        btn_order_reverse = getViewById(R.id.btn_order_reverse);
        ly_code = getViewById(R.id.ly_code);
        btn_order_syn = getViewById(R.id.btn_order_syn);
        spay_pay_client = getViewById(R.id.spay_pay_client);

        iv_code = getViewById(R.id.iv_code);
        tv_code = getViewById(R.id.tv_code);

        blue_print = getViewById(R.id.blue_print);
        mch_lay = getViewById(R.id.mch_lay);
        tv_transNo = getViewById(R.id.tv_transNo);
        logo_lay = getViewById(R.id.logo_lay);
        ll_pay_top = getViewById(R.id.ll_pay_top);
        logo_title = getViewById(R.id.logo_title);

        body_info = getViewById(R.id.body_info);
        pay_mch = getViewById(R.id.pay_mch);

        pay_method = getViewById(R.id.pay_method);

        tvOrderCode = getViewById(R.id.tvOrderCode);
        llBanktype = getViewById(R.id.ll_banktype);
        tvBankTypeTitle = getViewById(R.id.tv_banktypeTitle);
        tvMoney = getViewById(R.id.tv_money);
        tvAddTime = getViewById(R.id.tv_addtime);
        ivPayType = getViewById(R.id.iv_payType);
        tvState = getViewById(R.id.tv_state);
        btnRefund = getViewById(R.id.btn_refund);
        iv_pay_img = getViewById(R.id.iv_pay_img);

        llRefund = getViewById(R.id.ll_refund_code);
        tvRefundCode = getViewById(R.id.tv_refund_code);
        wx_tvOrderCode = getViewById(R.id.wx_tvOrderCode);

        pay_top_re = getViewById(R.id.pay_top_re);
        tvBankType = getViewById(R.id.tv_banktype);

        // Both extras are read; when both are present, the order takes priority because its branch
        // is checked first.
        orderModel = (Order) this.getIntent().getSerializableExtra("order");

        refundModel = (RefundModel) this.getIntent().getSerializableExtra("refund");

        llTransactionId = getViewById(R.id.ll_transactionId);
        tvTransactionId = getViewById(R.id.tv_transactionId);
        llNotifyTime = getViewById(R.id.ll_notifytime);
        tvNotifyTime = getViewById(R.id.tv_notifyTime);

        wx_title_info = getViewById(R.id.wx_title_info);

        lr_wx = getViewById(R.id.lr_wx);

        tvTitleTime = getViewById(R.id.tv_titletime);

        signatureView = getViewById(R.id.signature_pic);
        cashierText = getViewById(R.id.cashierText);
        cashierLay = getViewById(R.id.cashierLay);

        // When both MainApplication flags are "0", the cashier row shows the logged-in user's real
        // name and id. Otherwise it shows the order's user name and id, unless that name is null,
        // empty or the text "null", in which case the row is hidden.
        if (MainApplication.isAdmin.equals("0") && MainApplication.isOrderAuth.equals("0")) {
            cashierLay.setVisibility(View.VISIBLE);
            cashierText.setText(MainApplication.realName + "(" + MainApplication.userId + ")");
        } else {
            if (orderModel != null && orderModel.getUserName() != null && !"".equals(orderModel.getUserName()) && !"null".equals(orderModel.getUserName())) {
                cashierText.setText(orderModel.getUserName() + "(" + orderModel.getUseId() + ")");
            } else {
                cashierLay.setVisibility(View.GONE);
            }
        }

        if (orderModel != null) {
            pay_mchId.setText(MainApplication.merchantId);
            // An unusable client value falls back to the UNKNOW client label.
            if (!isAbsoluteNullStr(orderModel.getClient())) {
                spay_pay_client.setText(ClientEnum.getClienName(orderModel.getClient()));
            } else {
                spay_pay_client.setText(ClientEnum.UNKNOW.clientType);
            }

            /** 退款金额 */

            if (orderModel.getRefundMoney() > 0) {
                // The refunded amount row appears only when the refunded amount is above zero.
                double m = orderModel.getRefundMoney();

                ly_refundMoney.setVisibility(View.VISIBLE);
                tx_refund_money.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(m));
            }
            /** 退款审核 */
            if (orderModel.getRfMoneyIng() > 0) {
                // A refund still under review is shown in brackets, followed by the auditing text,
                // only when that amount is above zero.
                double m = orderModel.getRfMoneyIng();

                ly_refund.setVisibility(View.VISIBLE);
                tv_rfmoney.setText("(" + MainApplication.feeFh + " " + DateUtil.formatMoneyUtils(m) + ")" + getString(R.string.refund_auditing));
            }

            /**
             *  交易单号
             */
            if (!isAbsoluteNullStr(orderModel.getOrderNoMch())) {
                // The barcode is drawn 85% of the screen width wide and 180 pixels high; on a
                // 1080-pixel-wide screen, w = (int) (1080 * 0.85) = 918.
                ly_code.setVisibility(View.VISIBLE);

                WindowManager wm = getWindowManager();

                int width = wm.getDefaultDisplay().getWidth();
                final int w = (int) (width * 0.85);

                // onCreate already runs on the main thread, and runOnUiThread runs the Runnable at
                // once when called from that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_code.setImageBitmap(CreateOneDiCodeUtil.createCode(orderModel.getOrderNoMch(), w, 180));
                    }
                });
                tv_code.setText(orderModel.getOrderNoMch());

            }

            // The logo replaces the default top bar only when mchLogo is neither null, empty nor
            // the text "null".
            if (MainApplication.mchLogo != null && !MainApplication.mchLogo.equals("") && !MainApplication.mchLogo.equals("null")) {
                logo_lay.setVisibility(View.VISIBLE);
                ll_pay_top.setVisibility(View.GONE);
                finalBitmap.display(logo_title, MainApplication.mchLogo);

            }

            // The description row keeps its layout default unless the body is non-null, non-empty
            // and not the text "null".
            if (!"".equals(orderModel.getBody()) && !"null".equals(orderModel.getBody()) && orderModel.getBody() != null) {
                body_info.setText(orderModel.getBody());
            }

            tv_transNo.setText(orderModel.getOrderNoMch());

            pay_method.setText(orderModel.tradeName);
            pay_mch.setText(MainApplication.mchName);

            llRefund.setVisibility(View.GONE);
            // Converts the stored amount in hundredths to display units: 1250 becomes 12.5.
            double money = (double) orderModel.money / 100;
            tvOrderCode.setText(orderModel.outTradeNo);
            wx_tvOrderCode.setText(orderModel.transactionId);
            // getAddTime is parsed as epoch milliseconds; non-numeric text is shown as it is, and
            // a null value falls back to the numeric add_time field.
            if (orderModel.getAddTime() != null) {
                try {
                    tvAddTime.setText(DateUtil.formatTime(Long.parseLong(orderModel.getAddTime())));
                } catch (Exception e) {
                    tvAddTime.setText(orderModel.getAddTime());
                }

            } else {
                tvAddTime.setText(DateUtil.formatTime(orderModel.add_time));
            }

            // With a discount, tvMoney shows the pre-discount total, discount plus paid: daMoney
            // 200 and money 1000 give 1200, formatted by formatMoneyUtils, while tx_receivable
            // shows the paid 1000 / 100 = 10.0 through formatMoneyUtil.
            if (orderModel.getDaMoney() > 0) {
                discount_lay.setVisibility(View.VISIBLE);
                money_lay.setVisibility(View.VISIBLE);
                tx_receiv.setText(R.string.tx_real_money);

                double discount = orderModel.getDaMoney();
                tx_discount.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(discount));
                tx_receivable.setText(MainApplication.feeFh + DateUtil.formatMoneyUtil(money));
                long totalMoney = orderModel.getDaMoney() + orderModel.money;
                tvMoney.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(totalMoney));

                card_lay.setVisibility(View.VISIBLE);
                tv_marketing.setText(getString(R.string.tx_markteing));
                // The card caption includes the number of cards used; with no cards the card row
                // is hidden, even though a discount exists.
                if (orderModel.getWxCardList() != null && orderModel.getWxCardList().size() > 0) {
                    tx_vcard.setText(getString(R.string.tx_wxcard_use) + orderModel.getWxCardList().size() + getString(R.string.tx_wxcard_use_size));
                } else {
                    card_lay.setVisibility(View.GONE);
                }

            } else {
                // Without a discount the discount, receivable and card rows and the divider are
                // hidden, and only the paid amount is set.
                discount_lay.setVisibility(View.GONE);
                money_lay.setVisibility(View.GONE);
                line_01.setVisibility(View.GONE);
                card_lay.setVisibility(View.GONE);

                tx_receivable.setText(MainApplication.feeFh + DateUtil.formatMoneyUtil(money));
            }

            // The string getter takes priority and is parsed like the add time. The notifyTime
            // field is used only when that getter returns null; the bank-type row then appears
            // only for orders notified today whose state matches PAY_SUCCESS and whose
            // bankTypeDisplay is non-empty, and same-day orders in other states hide the refund
            // button.
            if (orderModel.getNotifyTime() != null) {
                llNotifyTime.setVisibility(View.VISIBLE);
                try {
                    tvNotifyTime.setText(DateUtil.formatTime(Long.parseLong(orderModel.getNotifyTime())));
                } catch (Exception e) {
                    tvNotifyTime.setText(orderModel.getNotifyTime());
                }

            } else if (orderModel.notifyTime != null) {
                if (orderModel.notifyTime != null && !orderModel.notifyTime.equals("")) {
                    llNotifyTime.setVisibility(View.VISIBLE);
                    tvNotifyTime.setText(DateUtil.formatTime(Long.parseLong(orderModel.notifyTime)));
                }

                if (DateUtil.isSameDay(System.currentTimeMillis(), Long.parseLong(orderModel.notifyTime))) {
                    if (orderModel.tradeState == OrderStatusEnum.PAY_SUCCESS.getValue()) {
                        if (!TextUtils.isEmpty(orderModel.bankTypeDisplay)) {
                            tvBankType.setText(orderModel.bankTypeDisplay);
                            llBanktype.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btnRefund.setVisibility(View.GONE);
                    }

                }
            }

            // State decides the layout: failed payments hide the refund, transaction and merchant
            // rows; successful or returned payments pick an icon, a title and a method label by
            // trade type, with the first matching branch winning; every other state hides the
            // payment details.
            if (orderModel.tradeState.equals(OrderStatusEnum.PAY_FAILL.getValue())) {
                btnRefund.setVisibility(View.GONE);
                lr_wx.setVisibility(View.GONE);
                mch_lay.setVisibility(View.GONE);
                tvState.setText(R.string.stream_receivable);
            } else if (orderModel.tradeState.equals(OrderStatusEnum.PAY_SUCCESS.getValue())
                    || orderModel.tradeState.equals(OrderStatusEnum.RETURN_PRODUCT.getValue())) {

                if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE)
                        || orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_WAP)
                        || orderModel.getTradeType().contains(MainApplication.PAY_QQ_TAG)) {
                    wx_title_info.setText(R.string.qq_odd_numbers);
                    iv_pay_img.setImageResource(R.drawable.icon_qq_color);

                    pay_method.setText(R.string.qq_scan_pay);
                    // For QQ WAP the unrefunded remainder is money − (refunded + under review),
                    // for example 1000 − (300 + 200) = 500. A positive remainder with affirm 0
                    // shows the confirm button; a positive remainder with any other affirm value
                    // shows the confirmed row, and affirm 1 always shows that row.
                    if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_WAP)) {
                        if (orderModel.tradeState.equals(OrderStatusEnum.PAY_SUCCESS.getValue())
                                || (orderModel.money - (orderModel.getRefundMoney() + orderModel.getRfMoneyIng())) > 0) {
                            if ((orderModel.money - (orderModel.getRefundMoney() + orderModel.getRfMoneyIng())) > 0) {

                                if (orderModel.getAffirm() == 0) {
                                    order_affirm.setVisibility(View.VISIBLE);
                                    ll_orderAffirm.setVisibility(View.GONE);

                                    order_affirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            orderAffirm(orderModel.getOrderNoMch());
                                        }
                                    });
                                } else {
                                    ll_orderAffirm.setVisibility(View.VISIBLE);
                                }

                            }
                        }

                        if (orderModel.getAffirm() == 1) {
                            ll_orderAffirm.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (orderModel.getTradeType().startsWith(MainApplication.PAY_ZFB_NATIVE)) {
                    iv_pay_img.setImageResource(R.drawable.icon_alipay_color);

                    wx_title_info.setText(R.string.zfb_odd_numbers);
                    pay_method.setText(R.string.zfb_scan_code_pay);
                } else if (orderModel.getTradeType().equals(MainApplication.PAY_ZFB_MICROPAY)
                        || orderModel.getTradeType().startsWith(MainApplication.PAY_ALIPAY_WAP)
                        || orderModel.getTradeType().contains(MainApplication.PAY_ALIPAY_TAG)) {
                    iv_pay_img.setImageResource(R.drawable.icon_alipay_color);

                    wx_title_info.setText(R.string.zfb_odd_numbers);
                    pay_method.setText(R.string.zfb_code_pay);
                    // Same confirm-button rule as the QQ WAP branch, applied to the two Alipay WAP
                    // trade types.
                    if (orderModel.getTradeType().equals(MainApplication.PAY_ZFB_WAP) || orderModel.getTradeType().equals(MainApplication.PAY_ALIPAY_WAP)) {
                        if (orderModel.tradeState.equals(OrderStatusEnum.PAY_SUCCESS.getValue())
                                || (orderModel.money - (orderModel.getRefundMoney() + orderModel.getRfMoneyIng())) > 0) {

                            if ((orderModel.money - (orderModel.getRefundMoney() + orderModel.getRfMoneyIng())) > 0) {

                                if (orderModel.getAffirm() == 0) {
                                    order_affirm.setVisibility(View.VISIBLE);
                                    ll_orderAffirm.setVisibility(View.GONE);

                                    order_affirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            orderAffirm(orderModel.getOrderNoMch());
                                        }
                                    });
                                } else {
                                    ll_orderAffirm.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        if (orderModel.getAffirm() == 1) {
                            ll_orderAffirm.setVisibility(View.VISIBLE);
                        }

                    }
                } else if (orderModel.getTradeType().equals(com.switfpass.pay.MainApplication.WX_SACN_TYPE)) {

                    // The WeChat scan type is compared with the constant from the payment
                    // library's own MainApplication, not this app's.
                    iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);
                    pay_method.setText(R.string.wechat_scan_code_pay);

                } else if (orderModel.getTradeType().startsWith(MainApplication.PAY_WX_MICROPAY)) {
                    iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);
                    pay_method.setText(R.string.wechat_car_pay);
                } else if (orderModel.getTradeType().equals(MainApplication.PAY_QQ_MICROPAY) || orderModel.getTradeType().equals(MainApplication.PAY_QQ_PROXY_MICROPAY)
                        || orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE1)) {
                    wx_title_info.setText(R.string.qq_odd_numbers);
                    pay_method.setText(R.string.qq_code_pay);
                    iv_pay_img.setImageResource(R.drawable.icon_qq_color);

                    pay_method.setText(R.string.qq_code_pay);
                } else if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG) || orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG_NATIVE)
                        || orderModel.getTradeType().contains(MainApplication.PAY_JD_TAG)) {
                    wx_title_info.setText(R.string.tx_pay_jd_order);
                    iv_pay_img.setImageResource(R.drawable.icon_list_jd);

                } else if (orderModel.getTradeType().equals(MainApplication.PAY_WX_SJPAY) || orderModel.getTradeType().equals(MainApplication.PAY_ZFB_WAP)
                        || orderModel.getTradeType().equals(MainApplication.PAY_ALIPAY_WAP)) {
                    iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);
                    if (orderModel.tradeState.equals(OrderStatusEnum.PAY_SUCCESS.getValue())
                            || (orderModel.money - (orderModel.getRefundMoney() + orderModel.getRfMoneyIng())) > 0) {

                        // Same remainder and affirm rule for the WeChat SJPAY and the two WAP
                        // types that reach this branch.
                        if ((orderModel.money - (orderModel.getRefundMoney() + orderModel.getRfMoneyIng())) > 0) {

                            if (orderModel.getAffirm() == 0) {
                                order_affirm.setVisibility(View.VISIBLE);
                                ll_orderAffirm.setVisibility(View.GONE);

                                order_affirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        orderAffirm(orderModel.getOrderNoMch());
                                    }
                                });
                            } else {
                                ll_orderAffirm.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    if (orderModel.getAffirm() == 1) {
                        ll_orderAffirm.setVisibility(View.VISIBLE);
                    }
                } else {
                    pay_method.setText(R.string.wechat_scan_code_pay);
                    iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);

                }

                // Runs after every trade-type branch: the state label comes from the enum, and
                // pay_method is replaced by the order's trade name, or by the name mapped from its
                // trade type, so the method text set in the branches above never stays.
                tvState.setText(OrderStatusEnum.getDisplayNameByVaue(orderModel.tradeState));
                if (!TextUtils.isEmpty(orderModel.getTradeName())) {
                    pay_method.setText(orderModel.getTradeName());
                } else {
                    pay_method.setText(Order.TradeTypetoStr.getTradeNameForType(orderModel.getTradeType()));
                }
            } else {
                // Any state other than failed, successful or returned hides the transaction,
                // pay-type, bank-type and top payment rows; the status label ends up as the
                // stream-receivable string.
                tvState.setText(OrderStatusEnum.getDisplayNameByVaue(OrderStatusEnum.PAY_CLOSE.getValue()));
                btnRefund.setVisibility(View.GONE);
                lr_wx.setVisibility(View.GONE);
                tvState.setText(R.string.stream_receivable);
                ivPayType.setVisibility(View.GONE);
                llBanktype.setVisibility(View.GONE);
                pay_top_re.setVisibility(View.GONE);
            }

            // Runs after the branch above for unpaid, reversed and closed orders, and its labels
            // replace those set there; only NO_PAY orders get the sync button and, when allowed,
            // the repeat-payment button.
            if (orderModel.tradeState.equals(OrderStatusEnum.NO_PAY.getValue())
                    || orderModel.tradeState.equals(OrderStatusEnum.REVERSE.getValue())
                    || orderModel.tradeState.equals(OrderStatusEnum.PAY_CLOSE.getValue())) {
                llNotifyTime.setVisibility(View.GONE);
                tvState.setText(OrderStatusEnum.getDisplayNameByVaue(OrderStatusEnum.PAY_CLOSE.getValue()));
                btnRefund.setVisibility(View.GONE);
                lr_wx.setVisibility(View.GONE);
                mch_lay.setVisibility(View.GONE);

                if (orderModel.tradeState.equals(OrderStatusEnum.NO_PAY.getValue())) {
                    btn_order_syn.setVisibility(View.VISIBLE);
                    // Repeat payment is never offered for PAY_WX_SJPAY, and for other types only
                    // when the order's isAgainPay value is 1.
                    if (!orderModel.getTradeType().equals(MainApplication.PAY_WX_SJPAY)) {
                        if (orderModel.getIsAgainPay() == 1) {
                            btn_order_again.setVisibility(View.VISIBLE);
                        }
                    }

                }

                // This label from getName replaces the closed-state label set a few lines earlier.
                tvState.setText(OrderStatusEnum.getName(orderModel.tradeState));
                ivPayType.setVisibility(View.GONE);
                llBanktype.setVisibility(View.GONE);
                pay_top_re.setVisibility(View.GONE);

                if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE)
                        || orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE1)
                        || orderModel.getTradeType().contains(MainApplication.PAY_QQ_TAG)) {
                    wx_title_info.setText(R.string.qq_odd_numbers);
                    iv_pay_img.setImageResource(R.drawable.icon_qq_color);

                    pay_method.setText(R.string.qq_scan_pay);
                } else if (orderModel.getTradeType().startsWith(MainApplication.PAY_ZFB_NATIVE)
                        || orderModel.getTradeType().startsWith(MainApplication.PAY_ALIPAY_WAP)
                        || orderModel.getTradeType().contains(MainApplication.PAY_ALIPAY_TAG)) {
                    iv_pay_img.setImageResource(R.drawable.icon_alipay_color);

                    wx_title_info.setText(R.string.zfb_odd_numbers);
                    pay_method.setText(R.string.zfb_scan_code_pay);
                } else if (orderModel.getTradeType().equals(MainApplication.PAY_ZFB_MICROPAY)) {
                    // Alipay micropay takes its logo from the payment library's Resourcemap
                    // instead of this app's drawables.
                    iv_pay_img.setImageDrawable(getResources().getDrawable(Resourcemap.getDrawable_zfb_logo()));
                    wx_title_info.setText(R.string.zfb_odd_numbers);

                    pay_method.setText(R.string.zfb_code_pay);
                } else if (orderModel.getTradeType().equals(com.switfpass.pay.MainApplication.WX_SACN_TYPE)) {
                    iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);
                    pay_method.setText(R.string.wechat_scan_code_pay);
                } else if (orderModel.getTradeType().equals("pay.weixin.micropay")
                        || orderModel.getTradeType().equals(MainApplication.PAY_WX_SJPAY)) {
                    iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);
                    pay_method.setText(R.string.wechat_car_pay);
                } else if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG)
                        || orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG_NATIVE)
                        || orderModel.getTradeType().contains(MainApplication.PAY_JD_TAG)) {
                    wx_title_info.setText(R.string.tx_pay_jd_order);
                    iv_pay_img.setImageResource(R.drawable.icon_list_jd);

                } else {
                    iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);

                }

                // As in the successful-state path, the trade name or the mapped type name ends up
                // as the final method text.
                if (!TextUtils.isEmpty(orderModel.getTradeName())) {
                    pay_method.setText(orderModel.getTradeName());
                } else {
                    pay_method.setText(Order.TradeTypetoStr.getTradeNameForType(orderModel.getTradeType()));
                }

            }

        } else if (refundModel != null) {
            // For a refund record, totalFee is scaled like an order amount (2500 becomes 25.0) and
            // followed by the currency suffix; the time caption becomes the apply time, and a zero
            // add time leaves the notify-time text unset.
            tvRefundCode.setText(refundModel.refundNo);
            double money = (double) refundModel.totalFee.intValue() / 100;
            tvOrderCode.setText(refundModel.orderNo);
            if (refundModel.orderTime != null)
                tvAddTime.setText(DateUtil.formatTime(refundModel.orderTime.getTime()));
            tvMoney.setText(String.valueOf(money) + getStringById(R.string.pay_yuan));
            tvTitleTime.setText(R.string.apply_time);
            if (refundModel.addTime.getTime() != 0)
                tvNotifyTime.setText(DateUtil.formatTime(refundModel.addTime.getTime()));
            tvState.setText(OrderStatusEnum.getDisplayNameByVaue(refundModel.orderState));
            btnRefund.setText(R.string.audit_through);
        }
    }

    /**
     * 启动此界面的入口方法
     *
     * @param context
     * @param orderModel
     */
    public static void startActivity(Context context, Order orderModel) {
        // The "order" key must match the key setupInitViews reads; Order has to be Serializable
        // for putExtra to accept it.
        Intent it = new Intent();
        it.setClass(context, OrderDetailsActivity.class);
        it.putExtra("order", orderModel);
        context.startActivity(it);
    }

    /**
     * 启动此界面的入口方法
     *
     * @param context
     * @param refundModel
     */
    public static void startActivity(Context context, RefundModel refundModel) {
        // The "refund" key must match the key setupInitViews reads.
        Intent it = new Intent();
        it.setClass(context, OrderDetailsActivity.class);
        it.putExtra("refund", refundModel);
        context.startActivity(it);
    }

    /**
     * Asks the server to confirm the order with the given number; callers pass getOrderNoMch. On
     * success only the confirm button is hidden, and ll_orderAffirm keeps its current visibility;
     * on error the server's message is shown in a DialogInfo.
     */
    private void orderAffirm(String outTradeNo) {
        OrderManager.getInstance().orderAffirm(outTradeNo, new UINotifyListener<Order>() {
            @Override
            public void onError(Object object) {
                super.onError(object);
                // The loading indicator is removed on error as well as after a request finishes,
                // so a failed request does not leave it on screen.
                dismissLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (object != null) {
                            DialogInfo dialogInfo = new DialogInfo(OrderDetailsActivity
                                    .this, getStringById(R.string.public_cozy_prompt), ""
                                    + object.toString(), getStringById(R.string.btnOk), 0,
                                    null, null);
                            DialogHelper.resize(OrderDetailsActivity.this,
                                    dialogInfo);
                            dialogInfo.show();
                        }
                    }
                });

            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading(false, R.string.show_affirm_loading);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                dismissLoading();
            }

            @Override
            public void onSucceed(Order result) {
                super.onSucceed(result);
                dismissLoading();
                if (result != null) {
                    showToastInfo(R.string.show_affirm_succ);
                    order_affirm.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Public View handler; refunds are not supported on this screen, and it only shows a toast
     * saying so.
     */
    public void onRefund(View v) {
        showToastInfo(getStringById(R.string.not_support_refund));
    }

    /**
     * 展示大条码
     *
     * @param view
     */
    public void showBigOneCode(View view) {
        // Opens the enlarged barcode for the merchant order number; on the refund path orderModel
        // is null and the tap does nothing.
        if (orderModel != null) {
            OneDiCodeActivity.startActivity(this, orderModel.getOrderNoMch());
        }

    }

}

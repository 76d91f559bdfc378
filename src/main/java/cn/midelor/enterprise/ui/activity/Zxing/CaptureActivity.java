/*
 * Scans one camera picture for a QR code or barcode and acts on the decoded text according to the
 * payType extra: card write-off, refund lookup, or a micropay charge with or without card
 * vouchers. onCreate reads the extras, derives service once and scans. Each scan decodes the
 * bitmap and then branches. A charge goes through pay; when the order is not settled yet,
 * queryOrder polls it on the main-thread handler until it is paid, fails, or is reversed after the
 * last try. waitDialog, handler, from and paid are shared by these steps and onDestroy, which
 * cancels pending polls and drops the dialog.
 */
package cn.midelor.enterprise.ui.activity.Zxing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import cn.midelor.device.Camera;
import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.QRcodeInfo;
import cn.midelor.enterprise.ui.activity.PayResultActivity;
import cn.midelor.enterprise.ui.activity.RefundOrderDetailsActivity;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.ui.activity.user.VerificationDetails;
import cn.midelor.enterprise.utils.Utils;

/**
 * 扫一扫：从摄像头取一张图片，用 zxing 识别其中的二维码/条形码，再按 payType 处理：
 * 扫码支付（付款码）、带卡券的扫码支付、已有订单重新支付、卡券核销、扫订单号退款；其它类型只显示扫到的文字。
 */
public class CaptureActivity extends TemplateActivity
{
    /** ShowQRcodeActivity 打开时的来源 **/
    private static final String FROM_SHOWQRCODE = "NATIVE.SHOWQRCODE.ACTIVITY";

    /** 未支付时最多再查询的次数（共 4 次查询） **/
    private static final int MAX_QUERY = 3;

    /** 两次查询的间隔 **/
    private static final long QUERY_DELAY = 5000;

    /**
     * Shows the scan status, the decoded text and any error message; showError writes here as well
     * as showing a toast.
     */
    private TextView tvResult;

    /**
     * At most one blocking dialog; showWait replaces it and dismissWait sets it to null, so later
     * dismiss calls do nothing.
     */
    private ProgressDialog waitDialog;

    /**
     * Bound to the main looper so delayed queryOrder retries run on the UI thread; onDestroy
     * removes every pending callback from it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Chooses the branch in scan and, through toMicropay, the service; when it matches no branch
     * only the decoded text is shown.
     */
    private String payType;

    /**
     * Compared with FROM_SHOWQRCODE to decide whether MainApplication.listActivities is finished
     * or cleared.
     */
    private String from;

    /**
     * Amount as text, sent unchanged to doCoverOrder and parsed again for the pay result.
     */
    private String money;

    /**
     * Set only by startActivitys; passed to doCoverOrder so that an existing order is charged.
     */
    private String outTradeNo;

    /**
     * Wallet type of an existing order; for the card-voucher payType it picks the service, with
     * PAY_WX_MICROPAY when it is empty.
     */
    private String tradeType;

    /**
     * Read from the discountAmount extra, 0 when absent, and passed to doCoverOrder.
     */
    private long discount;

    /**
     * Read from the vardOrders extra and sent with the charge only for the card-voucher payType.
     */
    private List<?> cards;

    /** 支付、查询、撤销用的 service **/
    private String service;

    /**
     * Set just before leaving for the pay result, so onDestroy does not clear listActivities
     * again.
     */
    private boolean paid = false;

    public static void startActivity(Context context, String payType)
    {
        // Opens a fresh scan with no source and no amount.
        startActivity(context, payType, null, null);
    }

    public static void startActivity(Context context, String payType, String from, String money)
    {
        Intent it = new Intent();
        it.setClass(context, CaptureActivity.class);
        // from and money may be null; every value travels as an Intent extra that onCreate reads
        // back.
        it.putExtra("payType", payType);
        it.putExtra("from", from);
        it.putExtra("money", money);
        context.startActivity(it);
    }

    /**
     * 重新支付已有订单 outTradeNo
     */
    public static void startActivitys(Context context, String outTradeNo, String money, String tradeType, int flag)
    {
        Intent it = new Intent();
        it.setClass(context, CaptureActivity.class);
        // payType and tradeType both carry tradeType, so onCreate maps it to the service and scan
        // treats the code as a charge.
        it.putExtra("payType", tradeType);
        it.putExtra("tradeType", tradeType);
        it.putExtra("outTradeNo", outTradeNo);
        it.putExtra("money", money);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        titleBar.setTitle(R.string.capture_title);
        tvResult = getViewById(R.id.capture_result);
        // The button lets the user retry after a failed decode or an error without reopening the
        // page.
        getViewById(R.id.capture_scan).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scan();
            }
        });

        Intent it = getIntent();
        payType = it.getStringExtra("payType");
        from = it.getStringExtra("from");
        money = it.getStringExtra("money");
        outTradeNo = it.getStringExtra("outTradeNo");
        tradeType = it.getStringExtra("tradeType");
        discount = it.getLongExtra("discountAmount", 0);
        // Unchecked cast; the list is only forwarded to pay and is never read here.
        cards = (List<?>)it.getSerializableExtra("vardOrders");
        // service is fixed for the life of the page; pay, queryOrder and payReverse all use it, so
        // the query and the reverse go to the same type as the charge.
        if (MainApplication.PAY_TYPE_MICROPAY_VCARD.equals(payType))
        {
            service = toMicropay(TextUtils.isEmpty(tradeType) ? MainApplication.PAY_WX_MICROPAY : tradeType);
        }
        else
        {
            service = toMicropay(payType);
        }
        // Scans at once on open, so the first picture is taken without a tap.
        scan();
    }

    @Override
    protected void onDestroy()
    {
        // Keeps a queued queryOrder retry from running after the page is gone.
        handler.removeCallbacksAndMessages(null);
        // Dismissing here keeps no dialog window attached to a destroyed activity.
        dismissWait();
        if (FROM_SHOWQRCODE.equals(from) && !paid)
        {
            // 没有付款就返回：二维码页面还在，不再需要记住它
            MainApplication.listActivities.clear();
        }
        super.onDestroy();
    }

    /**
     * 取图、识别，再处理识别出的文字
     */
    private void scan()
    {
        // A null bitmap means no picture was obtained; the user can retry with the scan button.
        Bitmap bitmap = Camera.takePicture(this);
        if (bitmap == null)
        {
            tvResult.setText(R.string.capture_no_picture);
            return;
        }
        String code = decode(bitmap);
        if (TextUtils.isEmpty(code))
        {
            tvResult.setText(R.string.capture_no_code);
            return;
        }
        // Trimmed so that surrounding whitespace is not sent as part of the code.
        code = code.trim();
        tvResult.setText(getString(R.string.capture_scanned, code));
        // Branch order matters: write-off and refund are checked before the voucher charge. A
        // plain charge happens only when service is a micropay type, and any other payType stops
        // after showing the text.
        if (MainApplication.PAY_TYPE_WRITE_OFF.equals(payType))
        {
            writeOff(code);
        }
        else if (MainApplication.PAY_TYPE_REFUND.equals(payType))
        {
            toRefund(code);
        }
        else if (MainApplication.PAY_TYPE_MICROPAY_VCARD.equals(payType))
        {
            pay(code, cards);
        }
        else if (isMicropay(service))
        {
            pay(code, null);
        }
    }

    /**
     * 用 zxing 识别图片中的二维码或一维码，识别不出时返回 null
     */
    private String decode(Bitmap bitmap)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One ARGB int per pixel, read row by row with stride w; a 640x480 picture needs 307200
        // ints.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Restricting the formats keeps MultiFormatReader to QR and the listed 1D readers instead
        // of trying every reader.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.ITF));
        // TRY_HARDER spends more time on each image, and only one still picture is decoded per
        // scan.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try
        {
            // decode throws NotFoundException when no code is found, and scan receives null.
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        }
        catch (NotFoundException e)
        {
            return null;
        }
    }

    /**
     * 二维码类型换成同一钱包的付款码类型（付款码由服务端判断钱包）
     */
    private static String toMicropay(String type)
    {
        // Maps a QR type to the micropay type of the same wallet. Example: any type starting with
        // PAY_WX_NATIVE becomes PAY_WX_MICROPAY. A type that matches no rule, including one that
        // is already a micropay type, is returned unchanged, and null stays null.
        if (type == null)
        {
            return null;
        }
        if (type.startsWith(MainApplication.PAY_WX_NATIVE))
        {
            return MainApplication.PAY_WX_MICROPAY;
        }
        if (type.startsWith(MainApplication.PAY_ZFB_NATIVE))
        {
            return MainApplication.PAY_ZFB_MICROPAY;
        }
        if (type.equals(MainApplication.PAY_QQ_NATIVE) || type.equals(MainApplication.PAY_QQ_NATIVE1))
        {
            return MainApplication.PAY_QQ_MICROPAY;
        }
        if (type.equals(MainApplication.PAY_JINGDONG_NATIVE))
        {
            return MainApplication.PAY_JINGDONG;
        }
        return type;
    }

    private static boolean isMicropay(String type)
    {
        // The PAY_WX_MICROPAY check is a prefix match, while the other types need an exact match;
        // null is never a micropay type.
        return type != null
            && (type.startsWith(MainApplication.PAY_WX_MICROPAY) || type.equals(MainApplication.PAY_ZFB_MICROPAY)
                || type.equals(MainApplication.PAY_QQ_MICROPAY) || type.equals(MainApplication.PAY_QQ_PROXY_MICROPAY)
                || type.equals(MainApplication.PAY_JINGDONG));
    }

    /**
     * 扫码支付：已付 -> 支付结果；等待顾客输入密码 -> 查询订单
     */
    private void pay(String code, List<?> vards)
    {
        // The dialog stays up until an error, a settled order or the end of the query chain.
        showWait(R.string.capture_paying);
        OrderManager.getInstance().doCoverOrder(code, money, service, outTradeNo, discount, vards,
            new UINotifyListener<QRcodeInfo>()
            {
                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    // runOnUiThread keeps the dialog and view work on the UI thread, whatever
                    // thread delivers the error.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissWait();
                            String msg = String.valueOf(object);
                            // "<订单号>SPAY"：顾客正在输入密码，查询该订单
                            if (msg.endsWith("SPAY"))
                            {
                                showWait(R.string.capture_confirming);
                                // Example: the error 12345SPAY becomes queryOrder("12345", 0),
                                // which starts the full polling chain.
                                queryOrder(msg.substring(0, msg.length() - "SPAY".length()), 0);
                            }
                            else if ("20".equals(msg))
                            {
                                // Code 20 is shown as the capture_single_limit text instead of the
                                // raw code.
                                showError(getString(R.string.capture_single_limit));
                            }
                            else
                            {
                                showError(msg);
                            }
                        }
                    });
                }

                @Override
                public void onSucceed(QRcodeInfo result)
                {
                    super.onSucceed(result);
                    if (result == null)
                    {
                        return;
                    }
                    // State "2" goes straight to the result; anything else, including a missing
                    // order, is polled by result.orderNo.
                    if (result.order != null && "2".equals(result.order.state))
                    {
                        // The amount on the result page comes from the money extra, parsed with
                        // fallback 0, not from the returned order.
                        result.order.money = Utils.Integer.tryParse(money, 0);
                        toPayResult(result.order);
                    }
                    else
                    {
                        showWait(R.string.capture_confirming);
                        queryOrder(result.orderNo, 0);
                    }
                }
            });
    }

    /**
     * 查询订单；未支付时 5 秒后再查，共查 4 次，仍未支付就撤销
     */
    private void queryOrder(final String orderNo, final int count)
    {
        // count is 0 for the first query, and each unpaid answer schedules count+1 after
        // QUERY_DELAY. Trace: queries run at count 0, 1, 2 and 3 with three 5-second waits between
        // them. An unpaid answer at count 3 calls payReverse, so about 15 s plus request time pass
        // before the reverse.
        OrderManager.getInstance().queryOrderByOrderNo(orderNo, service, new UINotifyListener<Order>()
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
                        dismissWait();
                        // A failed query ends the chain, with no retry and no reverse.
                        showError(String.valueOf(object));
                    }
                });
            }

            @Override
            public void onSucceed(Order result)
            {
                super.onSucceed(result);
                if (result == null)
                {
                    return;
                }
                if ("2".equals(result.state))
                {
                    toPayResult(result);
                }
                else if (count < MAX_QUERY)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            queryOrder(orderNo, count + 1);
                        }
                    }, QUERY_DELAY);
                }
                else
                {
                    payReverse(orderNo);
                }
            }
        });
    }

    /**
     * 撤销订单
     */
    private void payReverse(String orderNo)
    {
        showWait(R.string.capture_reversing);
        // Whatever order comes back, the page shows capture_reversed; errors go through
        // OrderResult.
        OrderManager.getInstance().payReverse(orderNo, service, new OrderResult()
        {
            @Override
            void done(Order order)
            {
                showError(getString(R.string.capture_reversed));
            }
        });
    }

    /**
     * 卡券核销
     */
    private void writeOff(String code)
    {
        showWait(R.string.capture_writing_off);
        OrderManager.getInstance().writeOff(code, new OrderResult()
        {
            @Override
            void done(Order order)
            {
                // VerificationDetails shows the written-off order; finish removes the scanner, so
                // back does not return to it.
                VerificationDetails.startActivity(CaptureActivity.this, order);
                finish();
            }
        });
    }

    /**
     * 退款：查询扫到的订单，打开订单退款页面
     */
    private void toRefund(String code)
    {
        showWait(R.string.public_loading);
        // The scanned text is used as the order number and looked up under
        // MainApplication.merchantId.
        OrderManager.getInstance().queryOrderDetail(code, MainApplication.merchantId, true, new OrderResult()
        {
            @Override
            void done(Order order)
            {
                // The refund continues on the order page; finish removes the scanner from the back
                // stack.
                RefundOrderDetailsActivity.startActivity(CaptureActivity.this, order);
                finish();
            }
        });
    }

    /**
     * 得到订单后交给 done；错误显示在本页
     */
    private abstract class OrderResult extends UINotifyListener<Order>
    {
        /**
         * Called only with a non-null order, after the dialog has been dismissed.
         */
        abstract void done(Order order);

        @Override
        public void onError(final Object object)
        {
            super.onError(object);
            // Errors are shown on the UI thread because the dialog and tvResult are touched.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissWait();
                    showError(String.valueOf(object));
                }
            });
        }

        @Override
        public void onSucceed(Order result)
        {
            super.onSucceed(result);
            if (result != null)
            {
                dismissWait();
                done(result);
            }
        }
    }

    private void toPayResult(Order order)
    {
        // Dismisses the dialog and opens the result. When the page was opened from the QR display
        // page, it also finishes every activity in listActivities and clears the list, so the flow
        // ends on the result. This page is finished last.
        dismissWait();
        // Set before finish, so onDestroy, which runs later, sees paid and skips its own clearing.
        paid = true;
        PayResultActivity.startActivity(this, order);
        if (FROM_SHOWQRCODE.equals(from))
        {
            for (Activity activity : MainApplication.listActivities)
            {
                activity.finish();
            }
            MainApplication.listActivities.clear();
        }
        finish();
    }

    private void showWait(int resId)
    {
        // Any earlier dialog is dismissed first, so dialogs never stack when a new step starts.
        dismissWait();
        waitDialog = new ProgressDialog(this);
        // Not cancelable: the user cannot back out while a charge, query or reverse is running.
        waitDialog.setCancelable(false);
        waitDialog.setMessage(getString(resId));
        waitDialog.show();
    }

    private void dismissWait()
    {
        if (waitDialog != null)
        {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    private void showError(String msg)
    {
        // Keeps the message on the page after the toast is gone.
        tvResult.setText(msg);
        showToastInfo(msg);
    }
}

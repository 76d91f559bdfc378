/*
 * Shows the receipt for a successful payment, built from an Order passed in the launching intent
 * under the key "order". The static startActivity puts the order there. onCreate prepares the
 * image loader, then initView binds the views, reads the order and calls initData, which fills the
 * rows once from the order and from merchant and user values held in MainApplication. Trade type
 * picks the icon and caption, a positive discount amount reveals the discount and card rows, and
 * the merchant order number is drawn as a barcode. The card row opens a dialog listing the order's
 * cards, and the confirm and title bar buttons close the screen.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.enums.OrderStatusEnum;
import cn.midelor.enterprise.bussiness.logica.common.FileManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.ui.widget.WxCardDialog;
import cn.midelor.enterprise.utils.CreateOneDiCodeUtil;
import cn.midelor.enterprise.utils.DateUtil;
import cn.midelor.enterprise.utils.DialogHelper;

import com.switfpass.pay.utils.Util;

import java.util.Date;

import net.tsz.afinal.FinalBitmap;

/**
 * 支付结果
 */
public class PayResultActivity extends TemplateActivity {
    
    /**
     * Image loader for the merchant logo; it is created in onCreate before initView, because
     * initData calls display on it.
     */
    private FinalBitmap finalBitmap;
    
    private TextView tvInfo;
    
    private ImageView iv_code;
    
    private TextView tv_code;
    
    private TextView tvOrderNo;
    
    private TextView body_info;
    
    //商户订单号
    private TextView tv_mch_transNo;
    
    private TextView mch_name;
    
    private TextView tvOrderTime;
    
    private TextView tvOrderState;
    
    //收银员
    private TextView tv_pay_order;
    
    private TextView tvBank;
    
    private TextView tvMoney;
    
    /**
     * line_01 is a divider that initData hides when there is no discount.
     */
    private ImageView ivPayType, line_01;
    
    private ImageView ivPayImg;
    
    /**
     * Loading layout shown while downloadImg fetches an image and hidden again when the image
     * arrives.
     */
    private LinearLayout mLayout;
    
    private LinearLayout llWxusername;
    
    private TextView wx_tvOrderCode;
    
    private LinearLayout lay_mch;
    
    private LinearLayout llPayImg;
    
    private TextView tvWXUserName;
    
    /**
     * Order read from the intent in initView; initData and the card and barcode handlers all read
     * it.
     */
    private Order od;
    
    private LinearLayout logo_lay;
    
    private ImageView logo_title;
    
    private TextView wx_title_info;
    
    private Button confirm;
    
    /**
     * These three rows and the discount text are only shown when the order's discount amount is
     * above zero.
     */
    private LinearLayout money_lay, discount_lay, card_lay;
    
    private TextView tx_receivable;
    
    private TextView tx_discount;
    
    private TextView tx_receiv;
    
    private TextView tx_vcard;
    
    // 支付商户号
    private TextView pay_mchId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache path is optional: if configuring it throws, the error is logged and the screen
        // still builds with the loader's default cache.
        finalBitmap = FinalBitmap.create(this);
        try {
            finalBitmap.configDiskCachePath(Util.getAppCache());
        } catch (Exception e) {
            Log.e("tag_dev", "configDiskCachePath failed ");
        }
        
        // initView must run first, because it creates the views and loads the order that
        // setLister's click handler reads.
        initView();
        
        setLister();
        
    }
    
    private void setLister() {
        // card_lay is only visible when initData found a discount, so this dialog can only be
        // opened for discounted orders.
        card_lay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The dialog gets the order's card list; its cancel callback does nothing, so
                // closing it leaves the receipt unchanged.
                WxCardDialog wxCardDialgo =
                    new WxCardDialog(PayResultActivity.this, od.getWxCardList(), new WxCardDialog.ConfirmListener() {
                        
                        @Override
                        public void cancel() {
                        
                        }
                    });
                // The dialog is resized before show so that it opens at the helper's size.
                DialogHelper.resize(PayResultActivity.this, wxCardDialgo);
                wxCardDialgo.show();
            }
        });
    }
    
    private void initView() {
        setContentView(R.layout.activity_pay_result);
        discount_lay = getViewById(R.id.discount_lay);
        tx_vcard = getViewById(R.id.tx_vcard);
        card_lay = getViewById(R.id.card_lay);
        line_01 = getViewById(R.id.line_01);
        tx_receiv = getViewById(R.id.tx_receiv);
        money_lay = getViewById(R.id.money_lay);
        discount_lay = getViewById(R.id.discount_lay);
        tx_receivable = getViewById(R.id.tx_receivable);
        tx_discount = getViewById(R.id.tx_discount);
        pay_mchId = getViewById(R.id.pay_mchId);
        confirm = getViewById(R.id.confirm);
        iv_code = getViewById(R.id.iv_code);
        tv_code = getViewById(R.id.tv_code);
        tvOrderNo = getViewById(R.id.tv_orderNo);
        tv_mch_transNo = getViewById(R.id.tv_mch_transNo);
        body_info = getViewById(R.id.body_info);
        tvOrderTime = getViewById(R.id.tv_order_time);
        tvOrderState = getViewById(R.id.tv_order_state);
        tvBank = getViewById(R.id.tv_bank);
        tvMoney = getViewById(R.id.tv_money);
        ivPayType = getViewById(R.id.iv_payType);
        ivPayImg = getViewById(R.id.iv_pay_img);
        tvInfo = getViewById(R.id.tv_info);
        tvWXUserName = getViewById(R.id.tv_wxusername);
        
        // The intent must carry a non-null Order under "order", the key written by startActivity,
        // because initData dereferences it immediately.
        od = (Order)getIntent().getSerializableExtra("order");
        
        mLayout = (LinearLayout)this.getViewById(R.id.dialog);
        llPayImg = (LinearLayout)this.getViewById(R.id.ll_pay_img);
        llWxusername = (LinearLayout)this.getViewById(R.id.ll_wxusername);
        
        wx_tvOrderCode = (TextView)this.getViewById(R.id.wx_tvOrderCode);
        
        mch_name = (TextView)this.getViewById(R.id.mch_name);
        
        tv_pay_order = (TextView)this.getViewById(R.id.tv_pay_order);
        
        lay_mch = (LinearLayout)this.getViewById(R.id.lay_mch);
        logo_lay = (LinearLayout)this.getViewById(R.id.logo_lay);
        logo_title = (ImageView)this.getViewById(R.id.logo_title);
        wx_title_info = (TextView)this.getViewById(R.id.wx_title_info);
        // initData runs only after all views are bound, because it writes into nearly every one of
        // them.
        initData(od);
        confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                PayResultActivity.this.finish();
            }
        });
        
    }
    
    private void initData(final Order od) {
        // Values with no order field behind them, such as merchant id, name, logo, body and
        // cashier, come from static fields on MainApplication.
        pay_mchId.setText(MainApplication.merchantId);
        // The barcode and its text appear only when the merchant order number is not judged empty;
        // the transNo row below is filled either way.
        if (!isAbsoluteNullStr(od.getOrderNoMch())) {
            WindowManager wm = this.getWindowManager();
            
            int width = wm.getDefaultDisplay().getWidth();
            // The barcode spans 85% of the screen width at a height of 180, for example a
            // 1080-wide screen gives 918 by 180.
            final int w = (int)(width * 0.85);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_code.setImageBitmap(CreateOneDiCodeUtil.createCode(od.getOrderNoMch(), w, 180));
                }
            });
            tv_code.setText(od.getOrderNoMch());
        }
        tv_mch_transNo.setText(od.getOrderNoMch());
        wx_tvOrderCode.setText(od.getTransactionId());
        tvOrderNo.setText(od.outTradeNo + "");
        tvOrderState.setText(OrderStatusEnum.PAY_SUCCESS.getDisplayName());
        mch_name.setText(MainApplication.mchName);
        // A logo counts as present only if it is non-null, non-empty and not the literal text
        // "null". In that case it replaces the pay-type image area.
        if (!(MainApplication.mchLogo == null || MainApplication.mchLogo.equals("") || MainApplication.mchLogo.equals("null"))) {
            logo_lay.setVisibility(View.VISIBLE);
            llPayImg.setVisibility(View.GONE);
            finalBitmap.display(logo_title, MainApplication.mchLogo);
        }
        // The same empty and "null" checks apply to the body text, with ApiConstant.body as the
        // fallback.
        if (!"".equals(MainApplication.body) && MainApplication.body != null && !MainApplication.body.equals("null")) {
            body_info.setText(MainApplication.body);
        } else {
            body_info.setText(ApiConstant.body);
        }
        
        // getTradeType() must be non-null, since equals and startsWith are called on it here and
        // below.
        if (od.getTradeType().equals("pay.weixin.native")) {
            tvBank.setText(getString(R.string.weChat_pay_type));
        }
        
        // Only when isAdmin is "0" is the cashier row shown, as realName(userId); for any other
        // value the row is hidden.
        if (MainApplication.isAdmin.equals("0")) {
            tv_pay_order.setText(MainApplication.realName + "(" + MainApplication.userId + ")");
        } else {
            lay_mch.setVisibility(View.GONE);
        }
        
        // The chain is checked in order and the first match wins. Each match sets the icon and the
        // order-number caption. The tvBank text set here is always replaced by the block after the
        // chain.
        if (od.getTradeType().equals(MainApplication.PAY_WX_MICROPAY) || od.getTradeType()
            .equals("unified.trade.micropay")) {
            tvBank.setText(this.getStringById(R.string.wechat_car_pay));
        } else if (od.getTradeType().equals(MainApplication.PAY_ZFB_MICROPAY)) {
            ivPayImg.setImageResource(R.drawable.icon_alipay_color);
            tvBank.setText(this.getStringById(R.string.zfb_code_pay));
            wx_title_info.setText(this.getStringById(R.string.zfb_odd_numbers));
        } else if (od.getTradeType().startsWith(MainApplication.PAY_ZFB_NATIVE)) {
            ivPayImg.setImageResource(R.drawable.icon_alipay_color);
            wx_title_info.setText(this.getStringById(R.string.zfb_odd_numbers));
            tvBank.setText(this.getStringById(R.string.zfb_scan_code_pay));
        } else if (od.getTradeType().equals(MainApplication.PAY_QQ_MICROPAY) || od.getTradeType()
            .equals(MainApplication.PAY_QQ_PROXY_MICROPAY)) {
            ivPayImg.setImageResource(R.drawable.icon_qq_color);
            tvBank.setText(this.getStringById(R.string.qq_code_pay));
            wx_title_info.setText(this.getStringById(R.string.qq_odd_numbers));
        } else if (od.getTradeType().equalsIgnoreCase("pay.qq.jspay") || od.getTradeType()
            .equals(MainApplication.PAY_QQ_NATIVE)) {
            wx_title_info.setText(R.string.qq_odd_numbers);
            ivPayImg.setImageResource(R.drawable.icon_qq_color);
            tvBank.setText(R.string.qq_scan_pay);
        } else if (od.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG) || od.getTradeType()
            .equalsIgnoreCase(MainApplication.PAY_JINGDONG_NATIVE)) {
            wx_title_info.setText(R.string.tx_pay_jd_order);
            ivPayImg.setImageResource(R.drawable.icon_list_jd);
        }
        
        // The trade name from the order takes priority. Otherwise the name is derived from the
        // trade type, so this is the final value of tvBank.
        if (!TextUtils.isEmpty(od.getTradeName())) {
            tvBank.setText(od.getTradeName());
            
        } else {
            tvBank.setText(Order.TradeTypetoStr.getTradeNameForType(od.getTradeType()));
        }
        
        // The WeChat user row is hidden in both branches; the name only goes into its text view.
        if (!TextUtils.isEmpty(od.wxUserName)) {
            llWxusername.setVisibility(View.GONE);
            tvWXUserName.setText(od.wxUserName);
        } else {
            llWxusername.setVisibility(View.GONE);
        }
        
        // The displayed time is the device's current time when the screen opens, formatted like
        // 2000-01-01 13:05:09, not a time read from the order.
        tvOrderTime.setText(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        
        // The order amount is divided by 100 for display, for example 1250 becomes 12.5.
        double money = od.money / 100d;
        // With a discount, the receivable row shows the amount actually paid, and tvMoney shows
        // discount plus paid. For example, a discount of 200 and money of 1250 put 1450 into
        // tvMoney before formatting.
        if (od.getDaMoney() > 0) {
            money_lay.setVisibility(View.VISIBLE);
            tx_discount.setVisibility(View.VISIBLE);
            tx_receiv.setText(R.string.tx_real_money);
            discount_lay.setVisibility(View.VISIBLE);
            tx_discount.setText(MainApplication.feeFh + " " + DateUtil.formatMoneyUtils(od.getDaMoney()));
            tx_receivable.setText(MainApplication.feeFh + " " + DateUtil.formatMoneyUtil(money));
            long amountBeforeDiscount = od.getDaMoney() + od.money;
            tvMoney.setText(MainApplication.feeFh + " " + DateUtil.formatMoneyUtils(amountBeforeDiscount));
            card_lay.setVisibility(View.VISIBLE);
            // The card row text is a prefix string, the size of the order's card list, then a
            // suffix string. The list must be non-null whenever there is a discount.
            tx_vcard.setText(getString(R.string.tx_wxcard_use) + od.getWxCardList().size() + getString(R.string.tx_wxcard_use_size));
            
        } else {
            discount_lay.setVisibility(View.GONE);
            tx_discount.setVisibility(View.GONE);
            money_lay.setVisibility(View.GONE);
            line_01.setVisibility(View.GONE);
            card_lay.setVisibility(View.GONE);
            // Without a discount only the paid amount is shown; tvMoney is not written in this
            // branch.
            tx_receivable.setText(MainApplication.feeFh + " " + DateUtil.formatMoneyUtil(money));
        }
    }
    
    private void downloadImg(String path) {
        // The loading layout replaces the pay image while the fetch runs. On success they swap
        // back and the bitmap is shown over the code background. On error only the base handling
        // runs, so the visibility set in onPreExecute stays.
        FileManager.getInstance().loadImg(path, new UINotifyListener<Bitmap>() {
            @Override
            public void onError(Object object) {
                super.onError(object);
            }
            
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                llPayImg.setVisibility(View.GONE);
                mLayout.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onPostExecute() {
                super.onPostExecute();
            }
            
            @Override
            public void onSucceed(Bitmap result) {
                super.onSucceed(result);
                
                mLayout.setVisibility(View.GONE);
                llPayImg.setVisibility(View.VISIBLE);
                
                ivPayImg.setBackgroundResource(R.drawable.n_code_bg);
                ivPayImg.setImageBitmap(result);
            }
        });
    }
    
    @Override
    protected void setupTitleBar() {
        // The right button is hidden, yet both the left and right handlers close the screen; the
        // two layout callbacks do nothing.
        super.setupTitleBar();
        titleBar.setTitle(getStringById(R.string.order_success));
        titleBar.setLeftButtonVisible(true);
        titleBar.setRightButtonVisible(false);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftButtonClick() {
                PayResultActivity.this.finish();
            }
            
            @Override
            public void onRightButtonClick() {
                PayResultActivity.this.finish();
            }

            @Override
            public void onRightLayClick() {
            }

            @Override
            public void onRightButLayClick() {
            }
        });
    }

    public static void startActivity(Context mContext,Order order){
        Intent it = new Intent();
        it.setClass(mContext,PayResultActivity.class);
        // This flag brings an existing instance of this activity in the task to the front instead
        // of stacking a new one.
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The key must stay "order", because initView reads the order back under that name.
        it.putExtra("order",order);
        mContext.startActivity(it);
    }

    /**
     * The null check keeps the full-screen barcode from opening if no order was loaded; it passes
     * the same merchant order number used for the small barcode.
     */
    public void showBigOneCode(View view){
        if(od != null){
            OneDiCodeActivity.startActivity(this,od.getOrderNoMch());
        }
    }
}

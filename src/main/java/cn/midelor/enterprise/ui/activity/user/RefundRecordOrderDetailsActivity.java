/*
 * Shows one refund record on an Android screen. onCreate sets up an image loader with a disk
 * cache, then setupInitViews reads the order passed in the launching intent under "order" and
 * fills the layout's text and image views from it. The cashier and applicant lines depend on
 * static account flags held in MainApplication. The trade type string chooses the order-number
 * label, the payment method text and the payment icon. A refund request path runs from a dialog
 * confirm listener through RefundManager, shows progress with a loading indicator and toasts, and
 * showBigOneCode opens a larger barcode screen.
 */
package cn.midelor.enterprise.ui.activity.user;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.enums.ClientEnum;
import cn.midelor.enterprise.bussiness.logica.refund.RefundManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.RefundModel;
import cn.midelor.enterprise.ui.activity.OneDiCodeActivity;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.ui.widget.RefundDialog;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.utils.CreateOneDiCodeUtil;
import cn.midelor.enterprise.utils.DateUtil;

import com.switfpass.pay.utils.Util;

import net.tsz.afinal.FinalBitmap;

/**
 * 
 * <Description> 退款订单详情<br> 
 *  
 */
@SuppressWarnings("deprecation")
public class RefundRecordOrderDetailsActivity extends TemplateActivity{
    
	private TextView refund_money, body_info, refund_time;
	private TextView refund_status, refund_apply_time, refund_apply_peop, refund_no,pay_mch,pay_method;
	private LinearLayout lay_refund_time,cashierLay;
	private TextView cashierText;
	private LinearLayout logo_lay, ll_pay_top;
	private ImageView iv_code, logo_title;
	private TextView tv_code, tv_transNo, tv_order_no;
	private RelativeLayout pay_top_re;
	private FinalBitmap finalBitmap;
	private Context context;
	private Button btnRefund;
	private TextView tvUser, tvAddTime, tvOrderCode, tvBankTypeTitle, tvMoney, tvState, tvBankType, 
	tvRefund, tvRefundCode, wx_tvOrderCode;
	private TextView tvTitleTime;
	private LinearLayout llRefund, llBanktype,llTransactionId;
	/**
	 * Order read from the "order" extra; when it is null, setupInitViews leaves every
	 * order-related view as the layout defines it.
	 */
	private Order orderModel;
	private LinearLayout lr_wx,llNotifyTime;
	private TextView  tvNotifyTime,tvTransactionId,wx_title_info,pay_mchId,spay_pay_client;
	private ImageView ivPayType,iv_pay_img,iv_pay_image,signatureView;
	private Bitmap bmp;
	/**
	 * Read from the "refund" extra, which the static startActivity below never puts, so it stays
	 * null when the screen is launched through that helper.
	 */
	private RefundModel refundModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The loader must exist before setupInitViews, which uses it to display the merchant logo;
		// a failure to set the cache path is only logged, so the screen still opens.
		finalBitmap = FinalBitmap.create(this);
		try {
			finalBitmap.configDiskCachePath(Util.getAppCache());
		} catch (Exception e) {
			Log.e("appdebug", "configDiskCachePath failed ");
		}
		// setupInitViews calls setContentView itself, so no view lookup can happen before this
		// call.
		setupInitViews();
	}
	
	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		// Only the left button does anything (it closes the screen); the three right-side
		// callbacks are empty.
		titleBar.setLeftButtonVisible(true);
		titleBar.setTitle(R.string.tx_refund_detail);
		titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener(){
			@Override
			public void onRightButtonClick() {
				
			}

			@Override
			public void onRightLayClick() {
				
			}

			@Override
			public void onRightButLayClick() {
				
			}

			@Override
			public void onLeftButtonClick() {
				finish();
			}
		});
		
	}
	
	private void setupInitViews() {
		
		this.context = this;
		// The layout has to be set before the getViewById lookups below, which search it.
		setContentView(R.layout.refund_order_details);
		refund_money = getViewById(R.id.refund_money);
		lay_refund_time = getViewById(R.id.lay_refund_time);
		refund_time = getViewById(R.id.refund_time);
		spay_pay_client = getViewById(R.id.spay_pay_client);
		iv_code = getViewById(R.id.iv_code);
		tv_code = getViewById(R.id.tv_code);
		tv_transNo = getViewById(R.id.tv_transNo);
		logo_lay = getViewById(R.id.logo_lay);
		ll_pay_top = getViewById(R.id.ll_pay_top);
		logo_title = getViewById(R.id.logo_title);
		refund_apply_time = getViewById(R.id.refund_apply_time);
		refund_apply_peop = getViewById(R.id.refund_apply_peop);
		refund_status = getViewById(R.id.refund_status);
		refund_no = getViewById(R.id.refund_no);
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
		iv_pay_image = getViewById(R.id.iv_pay_image);
		llRefund = getViewById(R.id.ll_refund_code);
		tvRefundCode = getViewById(R.id.tv_refund_code);
		wx_tvOrderCode = getViewById(R.id.wx_tvOrderCode);
		pay_top_re = getViewById(R.id.pay_top_re);
		tvBankType = getViewById(R.id.tv_banktype);
		// Both extras are cast directly, so an extra of another Serializable type throws
		// ClassCastException here.
		orderModel = (Order) getIntent().getSerializableExtra("order");
		refundModel = (RefundModel) getIntent().getSerializableExtra("refund");
		llTransactionId = getViewById(R.id.ll_transactionId);
		tvTransactionId = getViewById(R.id.tv_transactionId);
		llNotifyTime = getViewById(R.id.ll_notifytime);
		tvNotifyTime = getViewById(R.id.tv_notifyTime);
		wx_title_info = getViewById(R.id.wx_title_info);
		lr_wx = getViewById(R.id.lr_wx);
		tvTitleTime = getViewById(R.id.tv_titletime);
		signatureView = getViewById(R.id.signature_pic);
		pay_mchId = getViewById(R.id.pay_mchId);
		cashierText = getViewById(R.id.cashierText);
		cashierLay = getViewById(R.id.cashierLay);
		// The cashier row appears only when both isAdmin and isOrderAuth are "0", showing real
		// name with user id in parentheses, e.g. "Name(1001)"; any other combination hides it.
		if(MainApplication.isAdmin.equals("0") && MainApplication.isOrderAuth.equals("0")){
			cashierLay.setVisibility(View.VISIBLE);
			cashierText.setText(MainApplication.realName+"("+MainApplication.userId+")");
		} else {
			cashierLay.setVisibility(View.GONE);
		}
		// All remaining filling depends on the order; without one the method ends after the
		// cashier row.
		if (orderModel != null) {
			pay_mchId.setText(MainApplication.merchantId);
			// A missing client code falls back to the UNKNOW enum entry's client type text.
			if (!isAbsoluteNullStr(orderModel.getClient())) {
				spay_pay_client.setText(ClientEnum.getClienName(orderModel.getClient()));
			} else {
				spay_pay_client.setText(ClientEnum.UNKNOW.clientType);
			}
			if (!isAbsoluteNullStr(orderModel.getOrderNoMch())) {
				// The barcode is 85% of the display width, truncated to int, and 180 high; e.g. a
				// 1080 px wide display gives 918.
				WindowManager wm = this.getWindowManager();  
	   			int driWidth = wm.getDefaultDisplay().getWidth();
	   			int wWidth = (int) (driWidth * 0.85);
	   			iv_code.setImageBitmap(CreateOneDiCodeUtil.createCode(orderModel.getOrderNoMch(), wWidth, 180));
				tv_code.setText(orderModel.getOrderNoMch());
				
			}
			// The merchant logo replaces the top pay banner only when mchLogo is non-null,
			// non-empty and not the literal string "null".
			if (MainApplication.mchLogo != null && !MainApplication.mchLogo.equals("") && !MainApplication.mchLogo.equals("null")) {
				logo_lay.setVisibility(View.VISIBLE);
				ll_pay_top.setVisibility(View.GONE);
				finalBitmap.display(logo_title, MainApplication.mchLogo);
			}
			// Literal-first equals calls are null-safe, so the body is shown only when it is
			// non-null, non-empty and not "null".
			if (!"".equals(orderModel.getBody()) && !"null".equals(orderModel.getBody()) && orderModel.getBody() != null) {
				body_info.setText(orderModel.getBody());
			}
			tv_transNo.setText(orderModel.getOrderNoMch());
			pay_mch.setText(MainApplication.mchName);
			
			llRefund.setVisibility(View.GONE);
			// Total fee is held in hundredths of the display unit; e.g. 1234 becomes 12.34 before
			// formatting with the currency sign feeFh.
			double money = 0;
			money = orderModel.getTotalFee() / 100d;
			
			tvOrderCode.setText(orderModel.outTradeNo);
			wx_tvOrderCode.setText(orderModel.transactionId);
			refund_apply_time.setText(orderModel.getAddTime());
			
			tvMoney.setText(MainApplication.feeFh + DateUtil.formatMoneyUtil(money));
			refund_time.setText(orderModel.getRefundTime());
			// The trade time string is parsed as a long before formatting; if parsing throws, the
			// refund time is shown instead, and a null or empty trade time leaves the field unset.
			try {
				if(orderModel.getTradeTime() != null && !"".equals(orderModel.getTradeTime())){
					tvNotifyTime.setText(DateUtil.formatTime(Long.parseLong( orderModel.getTradeTime())));
				}
			} catch(Exception e) {
				tvNotifyTime.setText(orderModel.getRefundTime());
			}
			// Applicant is the user name with its id when the name is usable; otherwise admin or
			// order-auth accounts with both merchant name and user id see the merchant name with
			// the id; in all other cases the field stays empty.
			if (!"".equals(orderModel.getUserName()) && orderModel.getUserName() != null && !orderModel.getUserName().equals("null")) {
				refund_apply_peop.setText(orderModel.getUserName()+"("+orderModel.getUseId()+")");
			} else if((MainApplication.isAdmin.equals("1")||MainApplication.isOrderAuth.equals("1"))&& !TextUtils.isEmpty(orderModel.getMchName()) && !TextUtils.isEmpty(orderModel.getUseId())) {
				refund_apply_peop.setText(orderModel.getMchName()+"("+orderModel.getUseId()+")");
			}
			// Only a positive refund amount is shown; zero or negative hides the whole refund
			// amount row.
			if (orderModel.getRefundMoney() >0) {
				refund_money.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(orderModel.getRefundMoney()));
			} else {
				this.getViewById(R.id.refund_money_layout).setVisibility(View.GONE);
				
			}
			refund_no.setText(orderModel.getRefundNo());
			// States 1 and 3 both read as accepted and reveal the refund time row; 0 is auditing,
			// 2 is failure, and other values leave status and time row as in the layout.
			switch (orderModel.getRefundState()) {
			case 0:
				refund_status.setText(R.string.refund_auditing);
				break;
			case 1:
				lay_refund_time.setVisibility(View.VISIBLE);
				refund_status.setText(R.string.refund_accepted);
				break;
			case 2:
				refund_status.setText(R.string.refund_failure);
				break;
			case 3:
				lay_refund_time.setVisibility(View.VISIBLE);
				refund_status.setText(R.string.refund_accepted);
				break;
			default:
				break;
			}
			
			// getTradeType is dereferenced without a null check throughout this block, so a null
			// trade type throws NullPointerException.
			tvState.setText(R.string.tv_payment);
				if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE)
						|| orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE1) || orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_WAP)
						|| orderModel.getTradeType().contains(MainApplication.PAY_QQ_TAG)) {
					wx_title_info.setText(R.string.qq_odd_numbers);
					pay_method.setText(R.string.qq_scan_pay);
				} else if (orderModel.getTradeType().startsWith(MainApplication.PAY_ZFB_NATIVE)
						|| orderModel.getTradeType().startsWith(MainApplication.PAY_ALIPAY_WAP)
						|| orderModel.getTradeType().contains(MainApplication.PAY_ALIPAY_TAG)) {
					wx_title_info.setText(R.string.zfb_odd_numbers);
				} else if (orderModel.getTradeType().equals(MainApplication.PAY_ZFB_MICROPAY)) {
					wx_title_info.setText(R.string.zfb_odd_numbers);
				} else if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG)
						|| orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG_NATIVE) 
						|| orderModel.getTradeType().contains(MainApplication.PAY_JD_TAG)) {
					wx_title_info.setText(R.string.tx_pay_jd_order);
					iv_pay_img.setImageResource(R.drawable.icon_list_jd);
				} else if (orderModel.getTradeType().equals(MainApplication.PAY_QQ_MICROPAY)
						|| orderModel.getTradeType().equals(MainApplication.PAY_QQ_PROXY_MICROPAY)
						|| orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_WAP)) {
					wx_title_info.setText(R.string.qq_odd_numbers);
					pay_method.setText(R.string.qq_code_pay);
					iv_pay_img.setImageResource(R.drawable.icon_qq_color);
				}
				// This always replaces any pay_method text set by the branches above: the
				// server-supplied trade name wins, otherwise a name is derived from the trade
				// type.
				if (!TextUtils.isEmpty(orderModel.getTradeName())) {
					pay_method.setText(orderModel.getTradeName());
				} else {
    				pay_method.setText(Order.TradeTypetoStr.getTradeNameForType(orderModel.getTradeType()));
				}
				llNotifyTime.setVisibility(View.VISIBLE);
				// This second chain runs after the first and sets the icon last, so its choice is
				// the one shown; any trade type it does not match gets the WeChat icon.
				if (orderModel.getTradeType().startsWith(MainApplication.PAY_WX_MICROPAY)
						|| orderModel.getTradeType().equals(MainApplication.PAY_WX_SJPAY)) {
					iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);
				} else if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE)
				 		|| orderModel.getTradeType().equals(MainApplication.PAY_QQ_MICROPAY) 
				 		|| orderModel.getTradeType().equals(MainApplication.PAY_QQ_PROXY_MICROPAY)
				 		|| orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_QQ_NATIVE1)
				 		|| orderModel.getTradeType().equals(MainApplication.PAY_QQ_WAP) 
				 		|| orderModel.getTradeType().contains(MainApplication.PAY_QQ_TAG)) {
					iv_pay_img.setImageResource(R.drawable.icon_qq_color);
				} else if (orderModel.getTradeType().startsWith(MainApplication.PAY_ZFB_NATIVE)
						|| orderModel.getTradeType().equals(MainApplication.PAY_ZFB_MICROPAY)
				 		|| orderModel.getTradeType().equals(MainApplication.PAY_ZFB_WAP) 
				 		|| orderModel.getTradeType().contains(MainApplication.PAY_ALIPAY_TAG)) {
					iv_pay_img.setImageResource(R.drawable.icon_alipay_color);
				} else if (orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG)
						|| orderModel.getTradeType().equalsIgnoreCase(MainApplication.PAY_JINGDONG_NATIVE) 
						|| orderModel.getTradeType().contains(MainApplication.PAY_JD_TAG)) {
					iv_pay_img.setImageResource(R.drawable.icon_list_jd);
				} else {
					iv_pay_img.setImageResource(R.drawable.icon_cancel_wechat);
				}
		}
	}
	
	/**
	 * Launches this screen with only the "order" extra, so refundModel is null in screens opened
	 * this way.
	 */
	public static void startActivity(Context context, Order orderModel) {
		Intent it = new Intent();
		it.setClass(context, RefundRecordOrderDetailsActivity.class);
		it.putExtra("order", orderModel);
		context.startActivity(it);
	}
	
	
	/***
     * 退款
     */
	public void onRefund(View v) {
		
	}
	/**
	 * Filled in by the dialog's ok callback just before regisRefund reads it.
	 */
	String refundNum = null;
	
	private RefundDialog.ConfirmListener btnListener = new RefundDialog.ConfirmListener() {

		@Override
		public void ok(int money) {
			// The order's out-trade number is used as the refund reference; ok must store it
			// before calling regisRefund.
			refundNum = orderModel.outTradeNo;
			regisRefund(money);
		}
		
		@Override
		public void cancel() {
			
		}
	};
	
	/**
	 * 申请退款请求 提供商户申请退款请求<br>
	 */
	private void regisRefund(int money) {
		// No transaction id is sent; the request carries the out-trade number, the order's money
		// field and the amount chosen in the dialog.
		String transaction = null;
		RefundManager.getInstant().regisRefund(refundNum, transaction,
				orderModel.money,money, new UINotifyListener<Boolean>() {

					@Override
					public void onError(final Object object) {
						// Loading is dismissed first; a non-null error is shown as a toast posted
						// through runOnUiThread, and a null error shows nothing.
						dismissLoading();
						super.onError(object);
						if (object != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToastInfo(object.toString());
								}
							});
						}
					}

					@Override
					public void onPreExecute() {
						super.onPreExecute();
						// The loading indicator stays until onPostExecute, onSucceed or onError
						// dismisses it.
						showLoading("退款中，请稍候..");
					}

					@Override
					public void onPostExecute() {
						super.onPostExecute();
						dismissLoading();
					}

					@Override
					public void onSucceed(Boolean result) {
						dismissLoading();
						super.onSucceed(result);
						// Only a true result shows the success toast, disables the refund button
						// and closes the screen; false leaves the screen open with no message.
						if (result) {
							showToastInfo("申请退款成功,一般发起退款后1-3工作日将原来返回给顾客,请注意查收");
							btnRefund.setEnabled(false);
							finish();
						}
					}
				});

	}
	
	/**
	 * 显示大的条形码
	 * @param view
	 */
	public void showBigOneCode(View view) {
		// Opens the large barcode screen with orderNoMch, the same value encoded into iv_code;
		// nothing happens when no order was passed.
		if (orderModel != null) {
			OneDiCodeActivity.startActivity(this,  orderModel.getOrderNoMch());
		}
	}
	
}

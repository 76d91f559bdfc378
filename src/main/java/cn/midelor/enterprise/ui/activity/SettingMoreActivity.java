/*
 * Settings screen for a merchant account. It builds a menu of rows, hides rows based on the admin,
 * refund and activity flags held in MainApplication, and checks silently for an app update when it
 * opens. Each row tap in onClick either opens another screen directly or starts a request whose
 * UINotifyListener shows loading and then opens a page with the result. The coupon row runs a
 * chain: checkExitAuth, then loadShopData/searchShopInfo, or a dialog that registers handler under
 * key 5 and calls getShopDataInfo(5). Shared state includes the "login" preferences, the cached
 * upVerInfo and the isAuth and merchantInfo fields.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.account.LocalAccountManager;
import cn.midelor.enterprise.bussiness.logica.shop.PersonalManager;
import cn.midelor.enterprise.bussiness.logica.shop.ShopManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.upgrade.UpgradeManager;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.bussiness.model.GoodsMode;
import cn.midelor.enterprise.bussiness.model.MerchantTempDataModel;
import cn.midelor.enterprise.bussiness.model.ShopModel;
import cn.midelor.enterprise.bussiness.model.UpgradeInfo;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.activity.coupon.CouponActivity;
import cn.midelor.enterprise.ui.activity.marketing.MarketingActivity;
import cn.midelor.enterprise.ui.activity.reward.CashierHistoryActivity;
import cn.midelor.enterprise.ui.activity.shop.ShopAddActivity;
import cn.midelor.enterprise.ui.activity.shop.ShopkeeperActivity;
import cn.midelor.enterprise.ui.activity.user.GoodsNameSetting;
import cn.midelor.enterprise.ui.activity.user.RefundManagerActivity;
import cn.midelor.enterprise.ui.activity.user.ReplactTelActivity;
import cn.midelor.enterprise.ui.activity.user.TuiKuanPwdSettingActivity;
import cn.midelor.enterprise.ui.widget.CommonConfirmDialog;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.ui.widget.LanguageDialogInfo;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.utils.AppHelper;
import cn.midelor.enterprise.utils.CleanManager;
import cn.midelor.enterprise.utils.DialogHelper;
import cn.midelor.enterprise.utils.GlobalConstant;
import cn.midelor.enterprise.utils.HandlerManager;
import cn.midelor.enterprise.utils.Logger;
import cn.midelor.enterprise.utils.NetworkUtils;
import cn.midelor.enterprise.utils.PreferenceUtil;

import java.util.Locale;

/***
 * 设置界面.
 */

public class SettingMoreActivity extends TemplateActivity implements View.OnClickListener
{

    private LayoutInflater inflater;

    private View view;

    private TextView textView1;

    private TextView textView2;
    private LinearLayout write_off;

    private LinearLayout lay_choise;

    /**
     * Update info kept from the silent check in initViews; onCheckVersion reuses it so a found
     * update can be shown again without a new request.
     */
    private UpgradeInfo upVerInfo;
    private ImageView ivNewVersion;

    private TextView tvVersion;

    /**
     * Handle to the "login" preferences file; it is read for the user name and cleared on logout.
     */
    private SharedPreferences sp;

    private Button ll_logout;

    private LinearLayout ll_static_code;

    private TextView tv_debug;

    private LinearLayout bodyLay, empManager;

    private LinearLayout refundLay;

/**
 * Row that opens MarketingActivity; it is hidden for non-admins when
 * MainApplication.isActivityAuth is 0.
 */
private LinearLayout marketingLay;
    private LinearLayout lay_prize;

    private LinearLayout lay_scan;

    private LinearLayout replaceTel;

    private View bodyLay_id;

    private View marketing_id;

    private View refundLay_id;

    private View view_manager, view_last;

    private View ll_shopinfo_id, empManager_id;

 
    private LinearLayout llCoupon;

    private LinearLayout llShopInfo;

	private LinearLayout llChangePwd;
	private View lineChangePwd;
    private View ll_shopinfo;

    /**
     * Set to this activity in initViews and used as the Context for every page start and dialog,
     * so initViews must run before any click handler.
     */
    private Context mContext;

    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        // All right-side callbacks below are left empty, so only the left button acts, and it
        // closes the screen.
        titleBar.setLeftButtonVisible(true);

        titleBar.setTitle(R.string.title_setting);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener()
        {
            @Override
            public void onLeftButtonClick()
            {
                finish();
            }

            @Override
            public void onRightButtonClick()
            {

            }

            @Override
            public void onRightLayClick()
            {

            }

            @Override
            public void onRightButLayClick()
            {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE; this must be assigned before initViews, which reads
        // "user_name" from sp.
        sp = getSharedPreferences("login", 0);
        initViews();

    }



    @Override
    protected void onStop()
    {
        super.onStop();
        // Pairs with the registerHandler(5, handler) call made in the incomplete-profile dialog,
        // so the handler gets no merchant messages after the screen stops.
        HandlerManager.unregisterHandler(5,handler);
    }

    private void initViews()
    {
        // The layout is inflated here rather than in onCreate, so every getViewById call below
        // depends on this line running first.
        setContentView(R.layout.activity_setting_more);
        mContext = this;
        lay_choise = getViewById(R.id.lay_choise);
        lay_choise.setOnClickListener(this);
        marketingLay = getViewById(R.id.marketingLay);
        lay_prize = getViewById(R.id.lay_prize);
        marketingLay.setOnClickListener(this);
        marketing_id = getViewById(R.id.marketing_id);
        lay_prize.setOnClickListener(this);
        view_last = getViewById(R.id.view_last);
        view_manager = getViewById(R.id.view_manager);
        ll_shopinfo_id = getViewById(R.id.ll_shopinfo_id);
        empManager_id = getViewById(R.id.empManager_id);
        refundLay_id = getViewById(R.id.refundLay_id);

        ll_static_code = getViewById(R.id.ll_static_code);
        ll_static_code.setOnClickListener(this);

        lay_scan = getViewById(R.id.lay_scan);
        lay_scan.setOnClickListener(this);
        // 版本号
        tvVersion = getViewById(R.id.tv_version);
        // Shows the version name with a "V" prefix, for example "2.1.0" becomes "V2.1.0".
        tvVersion.setText("V" + AppHelper.getVerName(mContext));

        bodyLay_id = getViewById(R.id.bodyLay_id);

        tv_debug = getViewById(R.id.tv_debug);

        // The label reads "(try-version text)" in debug builds and is empty otherwise, so the blue
        // colour only shows in debug builds.
        tv_debug.setText(GlobalConstant.isDebug ? "(" + getString(R.string.tx_try_version) + ")" : "");
        
        tv_debug.setTextColor(Color.BLUE);
        ll_logout = getViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);
        refundLay = getViewById(R.id.refundLay);
        refundLay.setOnClickListener(this);
        empManager = getViewById(R.id.empManager);
        empManager.setOnClickListener(this);
        replaceTel = getViewById(R.id.replaceTel);
        replaceTel.setOnClickListener(this);

        textView1 = getViewById(R.id.textView1);
        bodyLay = getViewById(R.id.bodyLay);
        bodyLay.setOnClickListener(this);
        write_off = getViewById(R.id.write_off);
        write_off.setOnClickListener(this);
        llCoupon = getViewById(R.id.ll_coupon);
        llCoupon.setOnClickListener(this);

        // A missing key yields "", so the greeting then shows only the welcome string.
        String userNmae = sp.getString("user_name", "");
        textView1.setText(getString(R.string.tx_welcome) + userNmae);

        textView2 = getViewById(R.id.textView2);
        // The merchant name is shown only when it is non-null and not the literal text "null";
        // otherwise textView2 keeps its layout text.
        if (MainApplication.mchName != null && !MainApplication.mchName.equals("null"))
        {
            textView2.setText(MainApplication.mchName);
        }

        llChangePwd = getViewById(R.id.ll_changePwd);
        lineChangePwd = getViewById(R.id.line_changePwd);
        ivNewVersion = getViewById(R.id.iv_newVersion);

        llChangePwd.setOnClickListener(this);
 
        // ll_shopinfo and llShopInfo both point to the same R.id.ll_shopinfo view, so hiding
        // either one hides the same row.
        ll_shopinfo = getViewById(R.id.ll_shopinfo);
        llShopInfo = getViewById(R.id.ll_shopinfo);
        
        // An empty pwd_tag hides both the change-password row and its divider line.
        if ("".equals(MainApplication.pwd_tag))
        {
        	llChangePwd.setVisibility(View.GONE);
        	lineChangePwd.setVisibility(View.GONE);
        }
        
        
        
        llShopInfo.setOnClickListener(this);

        // Silent check: when an update exists it only stores upVerInfo and shows the new-version
        // badge, with no dialog and no "no update" toast.
        checkVersion(true);

        // 0代表否
        int isAdminFlag = MainApplication.isAdmin.equals("0") ? 0 : 1;
        // isAdminFlag is 0 only when isAdmin equals "0"; any other string, such as "1", gives 1,
        // and case 1 changes nothing, so admins see every row as the layout defines it.
        switch (isAdminFlag)
        {
            // Non-admins lose employee management, shop info, goods-name rows and their
            // separators; the refund and marketing rows then depend on their own flags.
            case 0:
                empManager.setVisibility(View.GONE);
                llShopInfo.setVisibility(View.GONE);
                bodyLay.setVisibility(View.GONE);
                
                ll_shopinfo.setVisibility(View.GONE);
                bodyLay_id.setVisibility(View.GONE);
                empManager_id.setVisibility(View.GONE);
                ll_shopinfo_id.setVisibility(View.GONE);

                // 0 代表不是管理员
                if (MainApplication.isRefundAuth.equals("") || !MainApplication.isRefundAuth.equals("1"))
                {
                    // 不能退款
                    refundLay_id.setVisibility(View.GONE);
                    // When refund is not allowed, the refund row is hidden along with the
                    // view_manager and view_last separators.
                    refundLay.setVisibility(View.GONE);
                    view_manager.setVisibility(View.GONE);
                    view_last.setVisibility(View.GONE);
                }
                else
                {
                    // 退款可以看
                    refundLay.setVisibility(View.VISIBLE);
                    // Refund is allowed: the row shows, but its own separator stays hidden.
                    refundLay_id.setVisibility(View.GONE);
                }

                //活动没权限看不到
                if(MainApplication.isActivityAuth == 0){
                	marketingLay.setVisibility(View.GONE);
                	marketing_id.setVisibility(View.GONE);
                }

                break;
            case 1:
                break;
        }
    }

    /**
     * The (View) signature of this and the other public onXxx(View) methods matches the form
     * Android uses for android:onClick handlers declared in layout XML.
     */
    public void onExit(View v)
    {
        showExitDialog(this);
    }

    public void onFeedback(View v)
    {
        FeedbackActivity.startActivity(mContext);
    }

    public void onAboutus(View v)
    {
        AboutUsActivity.startActivity(mContext);
    }

    /**
     * Takes no View and is called from onClick when the ll_changePwd row is tapped.
     */
    public void onChangePwd()
    {
        ChanagePwdActivity.startActivity(mContext);
    }

    /**
     * Network is checked first. A cached upVerInfo opens the upgrade dialog at once; otherwise
     * checkVersion(false) asks the server and shows either the dialog or a "no new version" toast.
     */
    public void onCheckVersion(View v)
    {
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            showToastInfo(R.string.network_exception);
        }
        else if (upVerInfo != null)
        {
            showUpgradeInfoDialog(upVerInfo, new ComDialogListener(upVerInfo));
        }
        else
        {
            checkVersion(false);
        }
    }


    /**
     * language 为空则按系统地区选择帮助页面
     */
    public void onHelpPage(View v)
    {
        // The stored language defaults to "zh_cn", so the country-based branch below runs only
        // when an empty string was saved.
        String language = PreferenceUtil.getString("language", "zh_cn");
        
        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry(); 

        // Only "zh_tw" selects the Taiwan question page; any other non-empty value, including
        // "zh_cn", selects the mainland page.
        if (!TextUtils.isEmpty(language))
        {
            if (language.equals("zh_tw"))
            {
            	ContentTextActivity.startActivity(mContext,  ApiConstant.BASE_URL_PORT
                        + "spay/public/question_zh_tw.html",
                        R.string.title_common_question);
            }
            else
            {
            	ContentTextActivity.startActivity(mContext,  ApiConstant.BASE_URL_PORT
                        + "spay/public/question_zh_cn.html",
                        R.string.title_common_question);
            	
            }
        }
        else
        {

            // With no saved language, a CN locale country gets zh_cn and any other country, for
            // example "TW" or "US", gets zh_tw.
            if (country.equalsIgnoreCase("CN"))
            {
            	ContentTextActivity.startActivity(mContext,  ApiConstant.BASE_URL_PORT
                        + "spay/public/question_zh_cn.html",
                        R.string.title_common_question);
            	
            }
            else
            {
            	ContentTextActivity.startActivity(mContext,  ApiConstant.BASE_URL_PORT
                        + "spay/public/question_zh_tw.html",
                        R.string.title_common_question);
            }
        }
    }

    // 检查更新
    public void checkVersion(final boolean isDisplayIcon)
    {

        // The isDisplayIcon flag decides how a result is shown: true stores it and shows the
        // badge, false shows the dialog right away. A null result means no update.
        UpgradeManager.getInstance().getVersonCode(new UINotifyListener<UpgradeInfo>()
        {

            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                // The loading indicator appears even for the silent check at startup, and both
                // onError and onSucceed dismiss it.
                showLoading(false,
                    R.string.show_new_version_loading);

            }

            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                dismissLoading();

            }

            @Override
            public void onSucceed(UpgradeInfo result)
            {
                super.onSucceed(result);
                dismissLoading();

                if (result != null)
                {
                    if (isDisplayIcon)
                    {
                        upVerInfo = result;
                        ivNewVersion.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // 显示更新的Dialog
                        showUpgradeInfoDialog(result, new ComDialogListener(result));
                    }

                }
                else
                {
                    // When no update is found, a toast appears only on a manual check, so the
                    // startup check stays silent.
                    if (!isDisplayIcon)
                    {
                        showToastInfo(R.string.show_no_version);
                    }
 
                }
            }
        });
    }

    /**
     * Confirm handler for the upgrade prompt. It holds the UpgradeInfo it was built with, so ok()
     * opens UpgradeDailog for that exact version; cancel() does nothing.
     */
    class ComDialogListener implements CommonConfirmDialog.ConfirmListener
    {
        private UpgradeInfo result;

        public ComDialogListener(UpgradeInfo result)
        {
            this.result = result;
        }

        @Override
        public void ok()
        {
            // The UpdateListener's cancel is empty, so dismissing the upgrade dialog leaves this
            // screen unchanged.
            new UpgradeDailog(SettingMoreActivity.this, result, new UpgradeDailog.UpdateListener()
            {
                @Override
                public void cancel()
                {
                }
            }).show();
        }

        @Override
        public void cancel()
        {
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_shopinfo:// 商户信息
              // 直接查询
            {
            	
            	// Merchant data is looked up by MainApplication.phone. Found data goes to
            	// ShopkeeperActivity under "merchantData"; a null result opens that page with no
            	// extras.
            	PersonalManager.getInstance().queryMerchantDataByTel(MainApplication.phone, new UINotifyListener<MerchantTempDataModel>(){
            		
            		@Override
            		public void onPreExecute() {
            			super.onPreExecute();
            			
            			showLoading(false, R.string.geting_data);
            		}
            		@Override
            		public void onError(final Object object) {
            			super.onError(object);
            			if (object != null){ 
            				// String.valueOf turns the error object into the toast text; a null
            				// error shows no toast, but loading is still dismissed.
            				showToastInfo(String.valueOf(object));
            			}
            			
            			dismissLoading();
            		}
            		
            		public void onSucceed(final MerchantTempDataModel result) {
            			super.onSucceed(result);
            			dismissLoading();
            			if (result != null) {
            				Bundle bundle = new Bundle();
            				bundle.putSerializable("merchantData", result);
            				showPage(ShopkeeperActivity.class, bundle);
            			}else{
                			showPage(ShopkeeperActivity.class);
            			}
            			
            		}
            		
            	});

            }
                break;

            case R.id.replaceTel:
                showPage(ReplactTelActivity.class);
                break;

            case R.id.ll_changePwd:// 修改密码
                onChangePwd();
                break;
            // The static code page opens only when serviceType is non-null and contains
            // PAY_WX_SJPAY; otherwise a toast explains that static code payment is not enabled.
            case R.id.ll_static_code:// 静态码牌
                // 没有开通静态码支付时提示
                if (MainApplication.serviceType != null && MainApplication.serviceType.contains(MainApplication.PAY_WX_SJPAY))
                {
                	showPage(StaticCodeActivity.class);
				}else{
					showToastInfo(R.string.show_static_code);
				}
                
                break;
            case R.id.lay_prize:
                showPage(CashierHistoryActivity.class);
                break;
            case R.id.empManager:
                // 操作员管理
                if (MainApplication.isAdmin.equals("1") && MainApplication.remark.equals("1"))
                {
                    showPage(CashierManager.class);
                }
                else
                {

                    showToastInfo(R.string.show_mch_user);
                }

                break;
            case R.id.refundLay: // 退款管理
                // 退款
                if (MainApplication.remark.equals("1"))
                {
                    showPage(RefundManagerActivity.class);
                }
                else
                {
                    showToastInfo(R.string.show_mch_refund);
                }

                break;
            case R.id.bodyLay:
                // Same admin-and-remark gate as employee management. With no MainApplication.body
                // the setting page opens empty; otherwise the current goods name is fetched first.
                if (MainApplication.isAdmin.equals("1") && MainApplication.remark.equals("1"))
                {
                    if (MainApplication.body == null)
                    {
                        showPage(GoodsNameSetting.class);
                    }
                    else
                    {

                        UserManager.queryBody(new UINotifyListener<GoodsMode>()
                        {
                            @Override
                            public void onPreExecute()
                            {
                                super.onPreExecute();
                                showLoading(false, R.string.public_loading);

                            }

                            @Override
                            public void onPostExecute()
                            {
                                super.onPostExecute();
                                // dismissLoading is called here and again in onError and
                                // onSucceed, so the indicator closes whichever callback arrives.
                                dismissLoading();
                            }

                            @Override
                            public void onError(final Object object)
                            {
                                super.onError(object);
                                dismissLoading();
                                if (object != null)
                                {
                                    showToastInfo(object.toString());
                                }
                            }

                            @Override
                            public void onSucceed(final GoodsMode result)
                            {
                                super.onSucceed(result);
                                dismissLoading();
                                if (result != null)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("body", result);
                                    // The fetched GoodsMode goes to GoodsNameSetting under the
                                    // "body" key; a null result opens the page without it.
                                    showPage(GoodsNameSetting.class, bundle);
                                }
                                else
                                {
                                    showPage(GoodsNameSetting.class);
                                }

                            }
                        });

                    }

                }
                else
                {
                    showToastInfo(R.string.show_mch_body);
                }
                break;

                
            case R.id.marketingLay: // 营销管理
                showPage(MarketingActivity.class);
                break;
            case R.id.lay_scan:
                // The same CaptureActivity handles both refund scanning and voucher write-off;
                // only the pay type constant passed differs.
                CaptureActivity.startActivity(this, MainApplication.PAY_TYPE_REFUND);
                break;
            case R.id.ll_coupon:
                // The argument true makes a successful chain end in CouponActivity instead of the
                // shop editing page.
                checkExitAuth(true);
                break;
            case R.id.write_off:
                CaptureActivity.startActivity(this, MainApplication.PAY_TYPE_WRITE_OFF);
                break;

            case R.id.lay_choise:
                LanguageDialogInfo dialog =
                    new LanguageDialogInfo(SettingMoreActivity.this, new LanguageDialogInfo.HandleBtn()
                    {
                        @Override
                        public void handleOkBtn(Boolean lang)
                        {
                            // A true lang selects simplified Chinese and false selects traditional
                            // Chinese.
                            if (lang)
                            {
                                switchLanguage("zh_cn");
                            }
                            else
                            {
                                switchLanguage("zh_tw");
                            }
                            // After switching, this screen closes and MainActivity restarts with
                            // the "SettingActivity" tag, so the new language applies to fresh
                            // screens, and the account manager's onDestory is called.
                            SettingMoreActivity.this.finish();
                            MainActivity.startActivity(SettingMoreActivity.this, "SettingActivity");
                            LocalAccountManager.getInstance().onDestory();
                        }
                    }, new LanguageDialogInfo.HandleBtnCancle()
                    {
                        @Override
                        public void handleCancleBtn()
                        {

                        }
                    });
                // resize is applied before show so the dialog opens at the size DialogHelper sets.
                DialogHelper.resize(this, dialog);
                dialog.show();
                break;
            case R.id.ll_logout:// 退出登录

                // 普通用户退出登录
                DialogHelper.showDialog(getString(R.string.title_dialog),
                    getString(R.string.mgs_logout_tip),
                    R.string.btnCancel,
                    R.string.btnOk,
                    mContext,
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Logout order: open the welcome screen, call onDestory on the account
                            // manager, wipe the "login" preferences through CleanManager and
                            // through sp, then finish this screen.
                            startActivity(new Intent(mContext, WelcomeActivity.class));
                            LocalAccountManager.getInstance().onDestory();

                            
                            CleanManager.cleanSharedPreference(SettingMoreActivity.this, "login");

                            SharedPreferences.Editor editor = sp.edit();
                            // sp points to the same "login" file that CleanManager cleans, so both
                            // steps empty the stored login data.
                            editor.clear();
                            editor.commit();
                            finish();
                        }
                    }).show();
                break;

            default:
                break;
        }
    }

    /**
     * Receives messages whose obj must be a MerchantTempDataModel and opens ShopkeeperActivity
     * with its merchantType. It is registered under key 5 only from the incomplete-profile dialog
     * and unregistered in onStop.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            MerchantTempDataModel dataModel = (MerchantTempDataModel)msg.obj;
            Integer merchantType = dataModel.getMerchantType();

            Intent intent = new Intent(SettingMoreActivity.this, ShopkeeperActivity.class);
            intent.putExtra("merchantType", merchantType);
            startActivity(intent);
        }
    };

    /**
     * Checks whether the merchant profile is complete (existAuth type 1) before shop-based
     * features. A userId of 0 returns at once with no message. The isCoupon flag is passed on to
     * searchShopInfo.
     */
    private void checkExitAuth(final boolean isCoupon)
    {
        if (MainApplication.userId == 0)
        {
            return;
        }
        UserManager.existAuth(MainApplication.userId, 1, new UINotifyListener<Integer>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                showLoading(false, "资料未完善检查中...");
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
            public void onSucceed(final Integer result)
            {
                super.onSucceed(result);

                // Result codes: -4 timeout toast; 2 profile complete, so shop data is loaded; 3
                // profile incomplete, so a prompt is shown; 11 check failed toast; anything else
                // only closes loading.
                switch (result)
                {
                    case -4:// 连接超时
                        showToastInfo("连接超时，请稍微再试!");
                        break;
                    case 2:// 已维护，加载后继续关闭加载框
                        // No break here on purpose: case 2 falls through into default so
                        // dismissMyLoading runs after the shop load starts.
                        loadShopData(isCoupon);
                    default:
                        dismissMyLoading();
                        break;
                    case 3:// 未维护
                    {
                        DialogInfo dialogInfo =
                            new DialogInfo(SettingMoreActivity.this,
                                getResources().getString(R.string.title_prompt),
                                "商户信息资料尚未完善，请先完善资料!",
                                "确定",
                                0,
                                new DialogInfo.HandleBtn()
                                {
                                    @Override
                                    public void handleOkBtn()
                                    {// 将消息注册到队列中，再查询商户资料
                                        // The handler is registered under key 5 before querying,
                                        // and the same 5 is passed as the load type to
                                        // getShopDataInfo.
                                        HandlerManager.registerHandler(5, handler);
                                        getShopDataInfo(5);
                                    }

                                    @Override
                                    public void handleCancleBtn()
                                    {

                                    }
                                },
                                null);
                        DialogHelper.resize(SettingMoreActivity.this, dialogInfo);
                        dialogInfo.show();
                        
                        
                        break;
                    }
                    case 11:
                        showToastInfo("资料未完善检查失败，请稍微再试!!");
                        break;
                }
            }
        });
    }

    MerchantTempDataModel merchantInfo = null;

    /**
     * Starts a merchant-data query by userId with the given loadType. onSucceed stores its result
     * in merchantInfo, and the method returns whatever merchantInfo holds when the call returns.
     */
    private MerchantTempDataModel getShopDataInfo(final int loadType)
    {

        PersonalManager.queryMerchantData(String.valueOf(MainApplication.userId),
            new UINotifyListener<MerchantTempDataModel>()
            {
                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    showLoading(false, R.string.public_loading);

                }

                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    if (object != null)
                    {
                        showToastInfo(object.toString());
                    }
                    // Both the error and success paths close loading with dismissMyLoading, the
                    // same call checkExitAuth and searchShopInfo use.
                    dismissMyLoading();
                }

                public void onSucceed(final MerchantTempDataModel result)
                {
                    super.onSucceed(result);
                    dismissMyLoading();
                    merchantInfo = result;

                }
            }, loadType);

        return merchantInfo;
    }

    private void loadShopData(boolean isCoupon)
    {
        searchShopInfo(isCoupon);
    }

    /**
     * Runs existAuth with type 2 and turns the answer into the isAuth flag: 4 sets false, 5 sets
     * true, and any other code leaves the previous value.
     */
    public void existAuth()
    {
        UserManager.existAuth(MainApplication.userId, 2, new UINotifyListener<Integer>()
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
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
            }

            @Override
            public void onSucceed(final Integer result)
            {
                super.onSucceed(result);
                dismissMyLoading();
                switch (result)
                {
                    case 4:
                        isAuth = false;
                        break;
                    case 5:
                        isAuth = true;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts false and changes only through existAuth(); searchShopInfo copies its current value
     * into the "isAuth" extra for ShopAddActivity.
     */
    boolean isAuth = false;

    private void searchShopInfo(final boolean isCoupon)
    {
        // Looks up the merchant's shop. A null result means no shop is stored yet and leads to
        // shop creation; a shop is cached in LocalAccountManager and opened for coupons or
        // editing.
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
                dismissMyLoading();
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
                showLoading(getString(R.string.public_loading));
            }

            @Override
            public void onSucceed(final ShopModel result)
            {
                super.onSucceed(result);
                dismissMyLoading();
                try
                {
                    // 如果店铺信息为空，则跳转到店铺信息维护
                    if (result == null)
                    {// 跳到店铺非维护界面
                        showToastInfo("店铺信息不完善，请先完善店铺信息！");
                        // Merchant data is requested with load type 3 while ShopAddActivity opens
                        // with only the isAuth flag and no shop model.
                        getShopDataInfo(3);
                        Bundle data = new Bundle();
                        data.putBoolean("isAuth", isAuth);
                        showPage(ShopAddActivity.class, data);
                    }
                    else
                    {
                        ShopModel shopModel = result;
                        // The found shop is stored in LocalAccountManager.shopModel before any
                        // page opens, so screens started from here can read it there.
                        LocalAccountManager.getInstance().shopModel = shopModel;
                        if (isCoupon)
                        {
                            CouponActivity.startActivity(mContext, shopModel);
                        }
                        else
                        {
                            Intent it = new Intent();
                            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            Bundle data = new Bundle();
                            data.putBoolean("isAuth", isAuth);
                            data.putSerializable("shopModel", shopModel);
                            // For editing, both the isAuth flag and the current ShopModel go to
                            // ShopAddActivity under "isAuth" and "shopModel".
                            showPage(ShopAddActivity.class, data);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception while opening the next page is logged through both
                    // printStackTrace and Logger, and it does not leave this method.
                    e.printStackTrace();
                    Logger.d(e);
                }

            }
        });
    }

    public void changeRefundPwd(View view)
    {// 退款密码修改
        TuiKuanPwdSettingActivity.startActivity(mContext);
    }

    @Override
    protected boolean isLoginRequired()
    {
        // Overrides the TemplateActivity hook to return false for this screen.
        return false;
    }
}

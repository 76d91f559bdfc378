/*
 * Builds the settings screen. onCreate loads the "login" preferences and calls initViews, which
 * inflates the layout, makes this activity the click listener for each row and hides rows
 * according to role flags kept as static fields on MainApplication. onClick sends each row to
 * another screen, either directly or after an asynchronous request whose UINotifyListener shows a
 * loading indicator in onPreExecute and picks the next page in onSucceed or onError. The coupon
 * row runs a chain: checkExitAuth checks whether the merchant data is complete, then
 * searchShopInfo fetches the shop and opens the coupon or shop-add screen. When the data is
 * incomplete, the handler field is registered with HandlerManager under key 5 to receive the
 * reloaded merchant data, and onStop unregisters it. A version check runs silently at startup and
 * caches any update so that the version row can show it without a second request.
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
import cn.midelor.enterprise.utils.AppHelper;
import cn.midelor.enterprise.utils.CleanManager;
import cn.midelor.enterprise.utils.DialogHelper;
import cn.midelor.enterprise.utils.GlobalConstant;
import cn.midelor.enterprise.utils.HandlerManager;
import cn.midelor.enterprise.utils.Logger;
import cn.midelor.enterprise.utils.NetworkUtils;

/**
 * 用户中心
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener
{
    private View view;

    private Button ll_logout;

    private LinearLayout llChangePwd, llShopInfo;

    private LinearLayout empManager, refundLay, bodyLay, marketingLay;

    private LayoutInflater inflater;

    private LinearLayout lay_choise;

    private ImageView ivNewVersion;

    /**
     * Preferences file "login", opened in initViews' caller onCreate; read for the saved user name
     * and emptied on logout.
     */
    private SharedPreferences sp;

    /**
     * Update info cached by the silent startup check; it stays null until a newer version is
     * reported, and while it is set onCheckVersion shows the dialog without a new request.
     */
    private UpgradeInfo upVerInfo;

    private TextView textView1, tvVersion, textView2, tv_debug;

    private LinearLayout lay_prize, lay_scan;

    private LinearLayout write_off;

    private LinearLayout ll_static_code;

    private LinearLayout replaceTel;

    private View view_last, view_manager;

    /**
     * Set to this in initViews and used as the Context for starting other screens, so it is null
     * until initViews has run.
     */
    private Context mContext;

    private View lineChangePwd;

    /**
     * ll_shopinfo and llShopInfo are both looked up from R.id.ll_shopinfo and so refer to the same
     * row; the views with an _id suffix are hidden together with their matching rows for non-admin
     * users.
     */
    private View marketing_id, empManager_id, refundLay_id, bodyLay_id, ll_shopinfo_id, ll_shopinfo;

    private LinearLayout llCoupon;

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there;
     * it receives merchant data posted through HandlerManager under key 5 after the
     * incomplete-data dialog registers it.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Expects msg.obj to hold a MerchantTempDataModel; its merchantType is handed to
            // ShopkeeperActivity as the "merchantType" extra.
            MerchantTempDataModel dataModel = (MerchantTempDataModel) msg.obj;
            Integer merchantType = dataModel.getMerchantType();
            Intent intent = new Intent(SettingActivity.this, ShopkeeperActivity.class);
            intent.putExtra("merchantType", merchantType);
            startActivity(intent);
        }
    };

    /**
     * Filled by the success callback in getShopDataInfo; it stays null until such a query
     * succeeds.
     */
    MerchantTempDataModel merchantInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE; this must run before initViews, which reads user_name
        // from sp.
        sp = getSharedPreferences("login", 0);
        initViews();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The handler is registered only when the user confirms the incomplete-data dialog;
        // removing it here stops key 5 messages from opening ShopkeeperActivity while this screen
        // is stopped.
        HandlerManager.unregisterHandler(5, handler);
    }

    private void initViews()
    {
        // The layout has to be set before any getViewById lookup below, or every lookup would find
        // nothing.
        setContentView(R.layout.activity_setting);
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

        tvVersion = getViewById(R.id.tv_version);
        // The row shows the app's version name with a "V" prefix, for example "V" plus "2.1" gives
        // "V2.1".
        tvVersion.setText("V" + AppHelper.getVerName(mContext));
        bodyLay_id = getViewById(R.id.bodyLay_id);
        tv_debug = getViewById(R.id.tv_debug);
        // The trial-version label appears in blue only when GlobalConstant.isDebug is set;
        // otherwise the text is empty.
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

        // 显示顾客信息
        String userNmae = sp.getString("user_name", "");
        // The greeting joins the welcome string with the saved user_name, which is an empty string
        // if none was stored.
        textView1.setText(getString(R.string.tx_welcome) + userNmae);
        textView2 = getViewById(R.id.textView2);

        // Admins ("1") see the merchant name unless it is null or the literal text "null"; other
        // users see realName when it is non-empty; in any other case textView2 keeps its layout
        // text.
        if (MainApplication.isAdmin.equals("1"))
        {
            if (MainApplication.mchName != null && !MainApplication.mchName.equals("null"))
            {
                textView2.setText(MainApplication.mchName);
            }
        }
        else
        {
            if (!TextUtils.isEmpty(MainApplication.realName))
            {
                textView2.setText(MainApplication.realName);
            }
        }
        llChangePwd = getViewById(R.id.ll_changePwd);
        lineChangePwd = getViewById(R.id.line_changePwd);
        ivNewVersion = getViewById(R.id.iv_newVersion);
        llChangePwd.setOnClickListener(this);
        ll_shopinfo = getViewById(R.id.ll_shopinfo);

        // Same view as ll_shopinfo above, fetched a second time under the field that gets the
        // click listener.
        llShopInfo = getViewById(R.id.ll_shopinfo);

        // An empty pwd_tag hides both the change-password row and its line beneath it.
        if ("".equals(MainApplication.pwd_tag))
        {
            llChangePwd.setVisibility(View.GONE);
            lineChangePwd.setVisibility(View.GONE);
        }

        llShopInfo.setOnClickListener(this);

        // Silent mode: a found update only caches upVerInfo and shows the new-version icon, and
        // finding none shows no toast.
        checkVersion(true);
        // Only isAdmin "0" takes this branch, which hides employee management, shop info and
        // goods-name rows with their companions; refund and marketing rows then depend on their
        // own flags.
        if (MainApplication.isAdmin.equals("0"))
        {
            empManager.setVisibility(View.GONE);

            llShopInfo.setVisibility(View.GONE);

            bodyLay.setVisibility(View.GONE);

            ll_shopinfo.setVisibility(View.GONE);
            bodyLay_id.setVisibility(View.GONE);
            empManager_id.setVisibility(View.GONE);
            ll_shopinfo_id.setVisibility(View.GONE);

            // Refund row shows only when isRefundAuth is "1"; otherwise the row and the
            // view_manager and view_last views are hidden too.
            if (!MainApplication.isRefundAuth.equals("") && MainApplication.isRefundAuth.equals("1"))
            {
                refundLay.setVisibility(View.VISIBLE);
                refundLay_id.setVisibility(View.GONE);
            }
            else
            {
                refundLay_id.setVisibility(View.GONE);
                refundLay.setVisibility(View.GONE);
                view_manager.setVisibility(View.GONE);
                view_last.setVisibility(View.GONE);
            }

            // isActivityAuth 0 hides the marketing row and its companion; any other value leaves
            // them as laid out.
            if (MainApplication.isActivityAuth == 0)
            {
                marketingLay.setVisibility(View.GONE);
                marketing_id.setVisibility(View.GONE);
            }

        }
        else
        {
            // Any isAdmin value other than "0" shows the refund row; whether a tap opens the
            // refund screen is still decided by remark in onClick.
            refundLay.setVisibility(View.VISIBLE);
        }

    }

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
     * Takes no View and is reached from onClick for the ll_changePwd row.
     */
    public void onChangePwd()
    {
        ChanagePwdActivity.startActivity(mContext);
    }

    /**
     * Offline, only a network toast is shown; online, a cached upVerInfo opens the dialog at once,
     * otherwise checkVersion(false) asks the server and shows the dialog or a "no new version"
     * toast.
     */
    public void onCheckVersion(View v)
    {
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            showToastInfo(R.string.network_exception);
        }
        else
        {
            // 如果当前有新版本信息
            if (upVerInfo != null)
            {
                showUpgradeInfoDialog(upVerInfo, new ComDialogListener(upVerInfo));
            }
            else
            {
                checkVersion(false);
            }
        }
    }

    public void onHelpPage(View v)
    {
        // The help page URL is BASE_URL_PORT followed by "spay/question?tel=" and the company
        // phone string resource, shown under the common-question title.
        ContentTextActivity.startActivity(mContext, ApiConstant.BASE_URL_PORT + "spay/question?tel=" + getString(R.string.qustion_company_phone),
                R.string.title_common_question);
    }

    /**
     * 版本检测
     * 
     * @param isDisplayIcon
     */
    public void checkVersion(final boolean isDisplayIcon)
    {
        // isDisplayIcon selects the mode: true caches the result and shows the icon, false shows
        // the upgrade dialog at once; errors only dismiss the loader and show no message in either
        // mode.
        UpgradeManager.getInstance().getVersonCode(new UINotifyListener<UpgradeInfo>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                // The loading indicator is shown in both modes, including the silent check made
                // from initViews.
                showLoading(false, R.string.show_new_version_loading);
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
                // A null result means no newer version; only the explicit check (isDisplayIcon
                // false) reports that with a toast.
                if (result != null)
                {
                    if (isDisplayIcon)
                    {
                        // upVerInfo is only set in icon mode; an explicit check shows its dialog
                        // without caching the result.
                        upVerInfo = result;
                        ivNewVersion.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        showUpgradeInfoDialog(result, new ComDialogListener(result));
                    }
                }
                else
                {
                    if (!isDisplayIcon)
                        showToastInfo(R.string.show_no_version);
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // Each case runs on the main thread; asynchronous cases only start a request here and
        // choose the page later in their callbacks.
        switch (view.getId())
        {
        //完善商户资料信息
            case R.id.ll_shopinfo:
                // Looks up merchant data by MainApplication.phone; a found record is passed to
                // ShopkeeperActivity as the "merchantData" serializable, otherwise the page opens
                // with no extras.
                PersonalManager.getInstance().queryMerchantDataByTel(MainApplication.phone, new UINotifyListener<MerchantTempDataModel>()
                {

                    @Override
                    public void onPreExecute()
                    {
                        super.onPreExecute();
                        showLoading(false, R.string.geting_data);
                    }

                    @Override
                    public void onError(Object object)
                    {
                        super.onError(object);
                        // A non-null error object is shown as a toast through String.valueOf
                        // before the loader is dismissed.
                        if (object != null)
                        {
                            showToastInfo(String.valueOf(object));
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onSucceed(MerchantTempDataModel result)
                    {
                        super.onSucceed(result);
                        dismissLoading();
                        if (result != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("merchantData", result);
                            showPage(ShopkeeperActivity.class, bundle);
                        }
                        else
                        {
                            showPage(ShopkeeperActivity.class);
                        }
                    }
                });

                break;
            case R.id.replaceTel:
                showPage(ReplactTelActivity.class);
                break;
            case R.id.ll_changePwd:
                onChangePwd();
                break;
            case R.id.ll_static_code:
                showPage(StaticCodeActivity.class);
                break;
            case R.id.lay_prize:
                showPage(CashierHistoryActivity.class);
                break;
            case R.id.empManager:
                // Requires both isAdmin "1" and remark "1"; any other combination shows the
                // merchant-user toast instead.
                if (MainApplication.isAdmin.equals("1") && MainApplication.remark.equals("1"))
                {
                    showPage(CashierManager.class);
                }
                else
                {
                    showToastInfo(R.string.show_mch_user);
                }
                break;
            case R.id.refundLay:
                // Only remark is checked here, so an admin whose remark is not "1" gets the refund
                // toast even though the row is visible.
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
                // Same admin and remark check as employee management; when MainApplication.body is
                // null the goods-name page opens at once, without a request.
                if (MainApplication.isAdmin.equals("1") && MainApplication.remark.equals("1"))
                {
                    if (MainApplication.body == null)
                        showPage(GoodsNameSetting.class);
                    else
                    {
                        // The loader is dismissed in onPostExecute as well as in each outcome
                        // callback; a non-null result reaches GoodsNameSetting as the "body"
                        // serializable.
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
                            public void onSucceed(GoodsMode result)
                            {
                                super.onSucceed(result);
                                dismissLoading();
                                if (result != null)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("body", result);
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
            case R.id.marketingLay:
                showPage(MarketingActivity.class);
                break;
            case R.id.lay_scan:
                // Both scan rows open CaptureActivity and differ only in the pay-type constant:
                // refund here, write-off below.
                CaptureActivity.startActivity(SettingActivity.this, MainApplication.PAY_TYPE_REFUND);
                break;
            case R.id.ll_coupon:
                // The coupon screen opens only after checkExitAuth and searchShopInfo succeed;
                // when MainApplication.userId is 0 the tap does nothing.
                checkExitAuth(true);
                break;
            case R.id.write_off:
                CaptureActivity.startActivity(SettingActivity.this, MainApplication.PAY_TYPE_WRITE_OFF);
                break;
            case R.id.lay_choise:
                final LanguageDialogInfo dialog =
                    new LanguageDialogInfo(SettingActivity.this, new LanguageDialogInfo.HandleBtn()
                {
                    @Override
                    public void handleOkBtn(Boolean lang)
                    {
                        // true selects "zh_cn", false selects "zh_tw"; the screen then finishes,
                        // MainActivity is started with the "SettingActivity" tag and
                        // LocalAccountManager's onDestory runs.
                        if (lang)
                        {
                            switchLanguage("zh_cn");
                        }
                        else
                        {
                            switchLanguage("zh_tw");
                        }
                        finish();
                        MainActivity.startActivity(SettingActivity.this, "SettingActivity");
                        LocalAccountManager.getInstance().onDestory();
                    }
                }, new LanguageDialogInfo.HandleBtnCancle()
                {

                    // Cancelling leaves the language unchanged and this screen open.
                    @Override
                    public void handleCancleBtn()
                    {

                    }

                });
                DialogHelper.resize(SettingActivity.this, dialog);
                dialog.show();
                break;

            case R.id.ll_logout:
                // Confirming logout opens WelcomeActivity, tears down LocalAccountManager and
                // clears the "login" preferences through CleanManager and then through sp's
                // editor.
                DialogHelper.showDialog(getString(R.string.title_dialog), getString(R.string.mgs_logout_tip), R.string.btnCancel, R.string.btnOk,
                    mContext, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            startActivity(new Intent(mContext, WelcomeActivity.class));
                            LocalAccountManager.getInstance().onDestory();
                            CleanManager.cleanSharedPreference(SettingActivity.this, "login");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.clear();
                            // commit() writes synchronously, so the cleared preferences are stored
                            // before finish() closes the screen.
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
     * Makes the completeness request (type 1) only for a non-zero userId; isCoupon is passed on to
     * searchShopInfo so that the same chain can end at the coupon screen or the shop-add screen.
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
                public void onSucceed(Integer result)
                {
                    super.onSucceed(result);
                    // Codes handled: 3 asks the user to complete the data, 11 and -4 show failure
                    // and timeout toasts, 2 continues to the shop lookup, and any other code only
                    // dismisses the loader.
                    switch (result)
                    {
                        case 3:
                            DialogInfo dialogInfo =
                                new DialogInfo(SettingActivity.this, getResources().getString(R.string.title_prompt),
                                    "商户信息资料尚未完善，请先完善资料!",
                                    "确定", 0, new DialogInfo.HandleBtn()
                                    {
                                        @Override
                                        public void handleOkBtn()
                                        {
                                            // 重新加载资料信息注册handler接收数据
                                            HandlerManager.registerHandler(5, handler);
                                            // The same key 5 goes to registerHandler and, through
                                            // getShopDataInfo, as queryMerchantData's last
                                            // argument, so the reloaded data reaches the handler
                                            // field and opens ShopkeeperActivity.
                                            getShopDataInfo(5);
                                        }

                                        @Override
                                        public void handleCancleBtn()
                                        {

                                        }

                                    }, null);
                            DialogHelper.resize(SettingActivity.this, dialogInfo);
                            dialogInfo.show();
                            break;
                        case 11:
                            showToastInfo("资料未完善检查失败，请稍微再试!!");

                            break;
                        case -4:
                            showToastInfo("连接超时，请稍微再试!");
                            break;
                        case 2:
                            loadShopData(isCoupon);
                            // 继续执行 default，关闭加载框
                        default:
                            dismissMyLoading();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Queries merchant data by the string form of userId, passing handleFlag through to
     * PersonalManager; a successful result is stored in merchantInfo.
     */
    private MerchantTempDataModel getShopDataInfo(final int handleFlag)
    {
        PersonalManager.queryMerchantData(String.valueOf(MainApplication.userId), new UINotifyListener<MerchantTempDataModel>()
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
     * Delegates to searchShopInfo with the same isCoupon flag.
     */
    private void loadShopData(boolean isCoupon)
    {
        searchShopInfo(isCoupon);
    }

    /**
     * Set only by existAuth: code 4 gives false, 5 gives true, any other code keeps the previous
     * value; searchShopInfo passes it to ShopAddActivity as "isAuth".
     */
    boolean isAuth = false;

    /**
     * Makes the type 2 request of the same existAuth call that checkExitAuth uses with type 1, and
     * stores the answer in isAuth instead of opening a page.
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
            public void onSucceed(Integer result)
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
                }
            }
        });
    }

    /**
     * Searches shops with 0 and two nulls; a null result means the shop data is incomplete, and a
     * found shop is stored on LocalAccountManager.shopModel for other screens before the next page
     * opens.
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
                dismissMyLoading();
            }

            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
            }

            public void onPreExecute()
            {
                super.onPreExecute();
                showLoading(getString(R.string.public_loading));
            }

            @Override
            public void onSucceed(ShopModel result)
            {
                super.onSucceed(result);
                dismissMyLoading();
                try
                {
                    if (result == null)
                    {
                        // With no shop, a merchant-data query is started with flag 3 and
                        // ShopAddActivity opens with only isAuth, so the user can create the shop.
                        showToastInfo("店铺信息不完善，请先完善店铺信息！");
                        getShopDataInfo(3);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isAuth", isAuth);
                        showPage(ShopAddActivity.class, bundle);
                    }
                    else
                    {
                        ShopModel shopModel = result;
                        LocalAccountManager.getInstance().shopModel = shopModel;
                        // With a shop, coupon mode opens CouponActivity for it; otherwise
                        // ShopAddActivity gets both isAuth and the shop as "shopModel".
                        if (isCoupon)
                        {
                            CouponActivity.startActivity(mContext, shopModel);
                        }
                        else
                        {
                            Intent it = new Intent();
                            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAuth", isAuth);
                            bundle.putSerializable("shopModel", shopModel);
                            showPage(ShopAddActivity.class, bundle);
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

    /**
     * Opens the refund-password setting screen, which is separate from the login-password change
     * reached through onChangePwd.
     */
    public void changeRefundPwd(View view)
    {
        TuiKuanPwdSettingActivity.startActivity(mContext);
    }

    @Override
    protected boolean isLoginRequired()
    {
        return false;
    }

    /**
     * Keeps the UpgradeInfo that the confirm dialog was shown for; ok() opens UpgradeDailog with
     * that same info, and cancelling either dialog does nothing.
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
            UpgradeDailog ug = new UpgradeDailog(SettingActivity.this, result, new UpgradeDailog.UpdateListener()
            {

                @Override
                public void cancel()
                {

                }
            });

            ug.show();
        }

        @Override
        public void cancel()
        {

        }
    }
}

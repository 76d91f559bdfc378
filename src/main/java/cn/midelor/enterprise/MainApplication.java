/*
 * Sets up process-wide state when the app starts and keeps it in static fields that other code
 * reads and writes. onCreate starts the push SDK and the error handler, opens the ORM database
 * helper, then runs initConfig. initConfig copies the loaded Config into ApiConstant, registers a
 * connectivity receiver and requests shop data when the local tables are empty. The city database
 * is copied from assets on first use; initCityList groups its cities on a background thread and
 * then has a main-thread Handler notify each registered EventHandler. onTerminate undoes the
 * receiver and helper setup, and exit() tears down the managers and may end the process.
 */
package cn.midelor.enterprise;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.midelor.enterprise.broadcast.NetworkStateReceiver;
import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.shop.PersonalManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.City;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.bussiness.model.ShopBankBaseInfo;
import cn.midelor.enterprise.bussiness.model.ShopBaseDataInfo;
import cn.midelor.enterprise.io.database.CityDB;
import cn.midelor.enterprise.io.database.DatabaseHelper;
import cn.midelor.enterprise.io.database.access.ShopBankDataDB;
import cn.midelor.enterprise.io.database.access.ShopBaseDataDB;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.service.HearbateService;
import cn.midelor.enterprise.utils.AppHelper;
import cn.midelor.enterprise.utils.Config;
import cn.midelor.enterprise.utils.ErrorHandler;
import cn.midelor.enterprise.utils.GlobalConstant;
import cn.midelor.enterprise.utils.Logger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application {
	/**
	 * 商户ID
	 */
	public static String merchantId = "";
	/**
	 * 备注信息
	 */
	public static String remark = "";
	/**
	 * 用户账户ID
	 */
	public static long userId = 0;
	/**
	 * 用户真实姓名
	 */
	public static String realName = "";
	/**
	 * 用户账号名
	 */
	public static String userName;
	/**
	 * 用户密码
	 */
	public static String pwd_tag;
	/**
	 * 商户名称
	 */
	public static String mchName = "";
	/**
	 * 商户Logo
	 */
	public static String mchLogo = "";
	/**
	 * 商户渠道信息
	 */
	public static String channelId = "";
	/**
	 * Set in the constructor, so it stays null only until the framework builds the Application;
	 * getContext() returns this same reference.
	 */
	public static MainApplication instance;
	public static List<Activity> listActivities = new ArrayList<Activity>();
	public static List<Activity> updatePwdActivities = new ArrayList<Activity>();
	/**
	 * Written by MyLocationListener on each location callback and null until the first one
	 * arrives.
	 */
	public static String cityStr = null;
	/**
	 * 注册用户  标识
	 */
	public static boolean isRegisterUser = false;
	/**
	 * 店员使用
	 */
	public static String shopID = "";
	public static int roleID = 0;
	public static boolean IsNative = false;

	/**
	 * 是否退款
	 */
	public static boolean isRefund = false;

	/**
	 * 商户联系电话
	 */
	public static String phone = "";

	/**
	 * 是否是主账户
	 */
	public static String isAdmin = "";
	/**
	 * 是否有权限查看交易流水
	 */
	public static String isOrderAuth = "";
	/**
	 * 是否有权限查看退款流水
	 */
	public static String isRefundAuth = "";
	/**
	 * 是否有权查看所有商户交易
	 */
	public static Integer isTotalAuth = 0;

	/**
	 * 微信公众号方法类型：协议类调用
	 */
	public static String body = "";

	/**
	 * 是否有活动权限 1：有 0：无
	 */
	public static Integer isActivityAuth = 0;

	/*------------------------payType----------------------------*/
	/**
	 * 微信刷卡接口数据
	 */
	public static String PAY_WX_MICROPAY = "pay.weixin.micropay";
	/**
	 * 支付宝刷卡数据
	 */
	public static String PAY_ZFB_MICROPAY = "pay.alipay.micropay";
	/**
	 * QQ钱包刷卡数据
	 */
	public static String PAY_QQ_MICROPAY = "pay.qq.micropay";
	/**
	 * 微信native
	 */
	public static String PAY_WX_NATIVE = "pay.weixin.native";

	/**
	 * 支付宝native
	 */
	public static String PAY_ZFB_NATIVE = "pay.alipay.native";

	/**
	 * 支付宝 native
	 */
	public static String PAY_ZFB_NATIVE1 = "pay.alipay.nativev2";

	/**
	 * qq native
	 */
	public static String PAY_QQ_NATIVE = "pay.tenpay.native";

	/**
	 * qq native
	 */
	public static String PAY_QQ_NATIVE1 = "pay.qq.jspay";

	/**
	 * 微信扫商家
	 */
	public static String PAY_WX_SJPAY = "pay.weixin.jspay";

	/**
	 * 支付宝查询数据
	 */
	public static String PAY_ZFB_QUERY = "unified.trade.query";
	/**
	 * 微信查询数据
	 */
	public static String PAY_WX_QUERY = "trade.single.query";

	/*-------------QQ代扫接口------------*/
	public static String PAY_QQ_PROXY_MICROPAY = "pay.qq.proxy.micropay";

	/**
	 * 支付宝wap
	 */
	public static String PAY_ALIPAY_WAP = "pay.alipay.wappay";

	/*----------------------------------*/

	/**
	 * 支付类型标识
	 */
	public static String PAY_ALIPAY_TAG = "alipay";
	public static String PAY_WEIXIN_TAG = "weixin";
	public static String PAY_QQ_TAG = "qq";
	/**
	 * 京东钱包
	 */
	public static String PAY_JD_TAG = "jdpay";

	/**
	 * 国际刷卡
	 */
	public static String PAY_WX_MIC_INTL = "pay.weixin.micropay.intl";

	/**
	 * 国际native
	 */
	public static String PAY_WX_NATIVE_INTL = "pay.weixin.native.intl";

	/**
	 * 1:标识国际支付
	 * 2:标识国内支付
	 */
	public static String serviceType = "";
	/**
	 * 微信卡券核销
	 */
	public static String PAY_TYPE_WRITE_OFF = "pay.weixin.writeoff";

	/**
	 * 微信开通离线会员卡
	 */
	public static String PAY_TYPE_NITINE = "pay.weixin.vard";

	/**
	 * 微信离线刷卡统一下单
	 */
	public static String PAY_TYPE_MICROPAY_VCARD = "pay.weixin.micropay.vard";

	//京东刷卡
	public static String PAY_JINGDONG = "pay.jdpay.micropay";

	//京东native
	public static String PAY_JINGDONG_NATIVE = "pay.jdpay.native";

	public static String PAY_ZFB_WAP = "pay.alipay.wappayv2";

	//申请退款
	public static String PAY_TYPE_REFUND = "pay.scan.refund";

	public static String signKey = "";

	public static String CLIENT = "SPAY_AND";

	/**
	 * QQ WAP支付
	 */
	public static String PAY_QQ_WAP = "pay.tenpay.wappay";

	/**
	 * 费率增加配置
	 */
	public static String feeType = "";
	public static String feeFh = "";

	public static MainApplication getContext() {
		return instance;
	}

	public MainApplication() {
		instance = this;
	}

	public BDLocationListener myListener;

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	private ImageLoader imageLoader;

	NetworkStateReceiver networkStateReceiver;

	/**
	 * Reverses the setup: it unregisters the receiver that initConfig registered, releases the ORM
	 * helper (helper becomes null), and sets destroyed so getHelper can report use after teardown.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterReceiver(networkStateReceiver);
		releaseHelper();
		destroyed = true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("PushManager", "initializing sdk...");
		PushManager.getInstance().initialize(getApplicationContext());
		ErrorHandler.getInstance().delete();
		ErrorHandler errorHanlder = ErrorHandler.getInstance();
		errorHanlder.init(this);

		// The helper is fetched only once; created records that onCreate got this far, which
		// getHelper uses to choose its exception message.
		if (helper == null) {
			helper = getHelperInternal(this);
			created = true;
		}
		// initConfig guards itself with isInitOK, so a repeat call does nothing until destory()
		// clears the flag.
		initConfig();
	}

	/**
	 * Callbacks for the objects in mListeners; onCityComplite is invoked from mHandler on the main
	 * thread after the city list is built.
	 */
	public interface EventHandler {
		void onNetChange();

		void onCityComplite();
	}

	/**
	 * Shared and unsynchronized. mHandler walks it with a for-each loop, so add and remove
	 * listeners on the main thread and never from inside onCityComplite, or the loop throws
	 * ConcurrentModificationException.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	/**
	 * Set at the end of initConfig's setup and cleared by destory(), which lets the whole setup
	 * run again.
	 */
	private boolean isInitOK = false;
	private WeakReference<Activity> lastActivityRef = null;

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public LocationClient mLocationClient = null;//定位类

	//校验是否已登录
	public boolean needLogin = false;

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(128);
				sb.append(location.getCity());
				cityStr = sb.toString();
				//截取 汉字+市
				if (cityStr != null && !cityStr.equals("")) {
					// Keeps only the text before the last 市, so 深圳市 becomes 深圳; any characters
					// after that last 市 are dropped as well.
					if (cityStr.contains("市")) {
						cityStr = cityStr.substring(0, cityStr.lastIndexOf("市"));
					}
				}
			}
		}

		/**
		 * POI results are ignored; only onReceiveLocation updates cityStr.
		 */
		@Override
		public void onReceivePoi(BDLocation poi) {
		}
	}

	/**
	 * Each call builds a new client and registers MyLocationListener on it; the 3000 ms scan span
	 * asks for repeated fixes, which update cityStr until stopListener() stops the client.
	 */
	private void locate() {
		mLocationClient = new LocationClient(this.getApplicationContext()); //声明LocationClient类
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener); //注册监听函数
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(3000); //设置发起定位请求的间隔时间为3000ms
		option.disableCache(false); //不禁用缓存定位
		option.setPriority(2); //设置定位优先级

		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();

	}

	/**
	 * created is set once the helper is obtained in onCreate, and destroyed after it is released
	 * in onTerminate; getHelper reads both flags when helper is null.
	 */
	private volatile boolean created = false;
	private volatile boolean destroyed = false;
	private volatile DatabaseHelper helper;

	/**
	 * Loaded once in initConfig and null before that.
	 */
	protected Config config;

	private void initConfig() {
		if (!isInitOK) {
			config = Config.readConfig(this);
			Log.i("hehui", "readConfig end");
			// A failure to get the cache directory is only logged, so the configuration below
			// still runs.
			try {
				Log.i("hehui", "getAppCacheDir satrt");
				AppHelper.getAppCacheDir();
				Log.i("hehui", "getAppCacheDir end");
			} catch (Exception e) {
				Logger.i(e);
				Log.i("hehui", "getAppCacheDir error " + e);
			}

			// Copies the Config values into static ApiConstant fields.
			ApiConstant.bankType = config.getBankType();
			ApiConstant.body = config.getBody();
			ApiConstant.APK_NAME = config.getAppName();
			ApiConstant.IP = config.getServerAddr();
			ApiConstant.PORT = config.getServerPort();
			ApiConstant.PAYGATEWAY = config.getPayGateway();
			ApiConstant.bankCode = config.getBankCode();
			ApiConstant.wxCardUrl = config.getWxCardUrl();
			ApiConstant.redPack = config.getRedPack();
			ApiConstant.appKey = config.getAppKey();
			ApiConstant.Channel = config.getChannel();

			Log.i("hehui", "ApiConstant.redPack-->" + ApiConstant.redPack);

			ApiConstant.BASE_URL_PORT = ApiConstant.IP;
			ApiConstant.NOTIFY_URL = ApiConstant.BASE_URL_PORT + "order/notify";
			ApiConstant.RETURN_URL = ApiConstant.BASE_URL_PORT + "order/returnUrl?orderNo=";
			ApiConstant.DOWNLOAD_APP_URL = ApiConstant.PAYGATEWAY;
			Log.i("hehui", "ApiConstant.DOWNLOAD_APP_URL-->" + ApiConstant.DOWNLOAD_APP_URL + ",ApiConstant.APK_NAME-->" + ApiConstant.APK_NAME);
			ApiConstant.DO_CFT_GET_UUID_URL = ApiConstant.BASE_URL_PORT + "/swiftUuidPro/uuid/findUuid.action?url=";

			/** 是否是用户扫描产生二维码 */
			ApiConstant.isLocaltionQRcode = config.isCreateLocaltionQRcode();
			ApiConstant.pad = config.getClientType();
			GlobalConstant.isDebug = config.isDebug();
			//设置是否海外刷卡
			ApiConstant.ISOVERSEASY = config.isOverseasPay();

			// Unregistered in onTerminate. Because destory() clears isInitOK, a second run of
			// initConfig registers a new receiver and overwrites this reference.
			networkStateReceiver = new NetworkStateReceiver();
			registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			isInitOK = true;

			// Both local tables are queried. Type 1 is requested when the shop base table is null
			// or empty, type 2 when the bank table is; both requests can run.
			List<ShopBaseDataInfo> mList = ShopBaseDataDB.getInstance().query();
			List<ShopBankBaseInfo> bankList = ShopBankDataDB.getInstance().query();

			if (mList == null || mList.size() == 0) {
				loadShoBaseData("1");
			}
			if (bankList == null || bankList.size() == 0) {

				loadShoBaseData("2");
			}
		}
	}

	/**
	 * 加载商户基础数据
	 *
	 * @param type
	 */
	private void loadShoBaseData(final String type) {
		// The listener only calls the super methods, so nothing here acts on the result or the
		// error.
		PersonalManager.getShopAction_baseData(type, new UINotifyListener<Boolean>() {
			@Override
			public void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			public void onError(final Object object) {
				super.onError(object);

			}

			@Override
			public void onSucceed(final Boolean result) {
				super.onSucceed(result);
			}
		});
	}

	//退出程序
	public void exit() {
		// Managers are destroyed and isInitOK is cleared before the heartbeat service is stopped.
		BaseManager.destoryAll();
		destory();
		// Only on SDK versions above 8 is the heartbeat stopped and the process ended. Otherwise
		// exit() just clears managers and resets isInitOK.
		if (AppHelper.getAndroidSDKVersion() > 8) {
			Intent it = new Intent();
			it.setClass(MainApplication.getContext(), HearbateService.class);
			stopService(it);
			System.exit(0);
		}
	}

	public void filterResponse(RequestResult response) {
	}

	public SharedPreferences getApplicationPreferences() {
		return getSharedPreferences("prefs", MODE_PRIVATE);
	}

	/**
	 * Returns the helper set in onCreate. When helper is null, the exception message depends on
	 * the flags: onCreate has not run yet, onTerminate has already run, or neither applies.
	 */
	public DatabaseHelper getHelper() {
		if (helper == null) {
			if (!created) {
				throw new IllegalStateException("A call has not been made to onCreate() yet so the helper is null");
			} else if (destroyed) {
				throw new IllegalStateException("A call to onDestroy has already been made "
						+ "and the helper cannot be used after that point");
			} else {
				throw new IllegalStateException("Helper is null for some unknown reason");
			}
		} else {
			return helper;
		}
	}

	/**
	 * Overridable so a subclass can supply the helper. OpenHelperManager keeps a usage count, and
	 * releaseHelper() decrements it.
	 */
	protected DatabaseHelper getHelperInternal(Context context) {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	protected void releaseHelper() {
		OpenHelperManager.releaseHelper();
		helper = null;
	}

	public static final String LANG_CODE_EN_US = "en_us";
	public static final String LANG_CODE_ZH_CN = "zh_cn";
	public static final String LANG_CODE_ZH_TW = "zh_tw";

	public void destory() {
		isInitOK = false;
	}

	private CityDB mCityDB;

	/**
	 * Opens the database lazily, once. It is synchronized so that two first calls arriving
	 * together cannot both copy the asset.
	 */
	public synchronized CityDB getCityDB() {
		if (mCityDB == null) {
			mCityDB = openCityDB();
		}
		return mCityDB;
	}

	private CityDB openCityDB() {
		// On standard devices getDataDirectory() is "/data", giving
		// "/data/data/cn.midelor.enterprise/city.db".
		String path = "/data" + Environment.getDataDirectory().getAbsolutePath() +
				File.separator + "cn.midelor.enterprise" +
				File.separator + "city.db";

		File db = new File(path);
		Log.i("hehui", "openCityDB()-->" + path);
		// The asset is copied only when the file is missing; an existing file is reused as it is.
		if (!db.exists()) {
			// 数据库不存在时从assets复制
			try {
				InputStream is = getAssets().open("city.db");
				FileOutputStream fos = new FileOutputStream(db);
				int len = -1;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					fos.flush();
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A copy failure drops the partial file, so the next start copies again, and ends
				// the process rather than returning a CityDB.
				db.delete();
				System.exit(0);
			}
		}
		return new CityDB(this, path);
	}

	// 存放数据
	private List<City> mCityList;
	// 存放排序后的首字母表
	private List<String> mSections;
	// 存放首字母与对应的城市列表
	private Map<String, List<City>> mMap;
	// 存放首字母在列表中的位置
	private List<Integer> mPositions;
	// 存放存在的汉语拼音首字母和与之对应的列表位置
	private Map<String, Integer> mIndexer;
	// 首字母是否为英文字母
	private static final String FORMAT = "^[a-z,A-Z].*$";
	// 城市列表加载完成
	private static final int CITY_LIST_SCUESS = 0;

	public boolean isCityListComplite() {
		return isCityListComplite;
	}

	private boolean isCityListComplite;
	public List<City> getCityList() {
		return mCityList;
	}

	public List<String> getSections() {
		return mSections;
	}

	public Map<String, List<City>> getMap() {
		return mMap;
	}

	public Map<String, Integer> getIndexer() {
		return mIndexer;
	}

	public List<Integer> getPositions() {
		return mPositions;
	}

	/**
	 * Replaces all five containers with empty ones and opens the city DB on the calling thread,
	 * then fills the containers on a worker thread. Until isCityListComplite becomes true, the
	 * getters return collections that may be only partly filled.
	 */
	private void initCityList() {

		mCityList = new ArrayList<City>();
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<City>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		mCityDB = openCityDB();
		// 后台加载城市列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared on the worker thread; mHandler sets it back on the main thread after
				// prepareCityList returns.
				isCityListComplite = false;
				prepareCityList();
				mHandler.sendEmptyMessage(CITY_LIST_SCUESS);
			}
		}).start();
	}

	/**
	 * Groups cities by their getFirstPY value when it starts with a letter, and under # otherwise.
	 * It then sorts the keys and records where each group starts in a flat list. For example, one
	 * # city, three A cities and two B cities give sections [#, A, B] and positions 0, 1 and 4. It
	 * always returns true.
	 */
	private boolean prepareCityList() {
		mCityList = mCityDB.getAllCity();
		for (City city : mCityList) {
			String firstName = city.getFirstPY();
			if (firstName.matches(FORMAT)) {
				// mSections doubles as the set of keys already in mMap, so get() finds the list
				// here; contains() scans the list once for each city.
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(city);
				} else {
					mSections.add(firstName);
					List<City> list = new ArrayList<City>();
					list.add(city);
					mMap.put(firstName, list);
				}
			} else {
				if (mSections.contains("#")) {
					mMap.get("#").add(city);
				} else {
					mSections.add("#");
					List<City> list = new ArrayList<City>();
					list.add(city);
					mMap.put("#", list);
				}
			}
		}
		// Uses String natural order, so # (code 35) comes before letters and uppercase comes
		// before lowercase.
		Collections.sort(mSections);
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			position += mMap.get(mSections.get(i)).size();// 累加每个首字母下的城市个数
		}
		return true;
	}

	/**
	 * Only a started client is stopped and dropped; a client that was created but never started
	 * stays referenced.
	 */
	public void stopListener() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * Application, which is the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by the initCityList worker after prepareCityList returns; it sets the flag
			// and then calls onCityComplite on every listener.
			case CITY_LIST_SCUESS:
				isCityListComplite = true;
				if (mListeners.size() > 0) {
					for (EventHandler handler : mListeners) {
						handler.onCityComplite();
					}
				}

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Held weakly so that storing the last Activity does not keep it alive; callers must check
	 * get() for null.
	 */
	public void setLastActivityRef(WeakReference<Activity> lastActivityRef) {
		this.lastActivityRef = lastActivityRef;
	}

	public WeakReference<Activity> getLastActivityRef() {
		return this.lastActivityRef;
	}
}

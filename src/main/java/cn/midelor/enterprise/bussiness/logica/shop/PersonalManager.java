package cn.midelor.enterprise.bussiness.logica.shop;

import android.util.Log;

import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.bussiness.model.ShopBankBaseInfo;
import cn.midelor.enterprise.bussiness.model.ShopBaseDataInfo;
import cn.midelor.enterprise.io.database.access.ShopBankDataDB;
import cn.midelor.enterprise.io.database.access.ShopBaseDataDB;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户资料相关逻辑业务处理类
 */
public class PersonalManager extends BaseManager {
    private static final String TAG = PersonalManager.class.getSimpleName();

    /** 商户基础数据接口（type "1" 行业，"2" 银行） **/

    private static final String BASE_DATA = "spay/mch/getBaseData";

    private static PersonalManager instance;

    public static synchronized PersonalManager getInstance() {
        if (instance == null) {
            instance = new PersonalManager();
        }
        return instance;
    }

    private PersonalManager() {
    }

    /**
     * 取得商户基础数据并替换本地表：type "1" 存入 ShopBaseDataDB，"2" 存入 ShopBankDataDB。
     * 不需登录；网络不可用时只以 onError 报告并返回 false。
     */
    public static void getShopAction_baseData(final String type, final UINotifyListener<Boolean> listener) {
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", type);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + BASE_DATA, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return false;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是数据数组的 JSON 字符串
                                String message = result.data.getString("message");
                                Gson gson = new Gson();
                                if ("2".equals(type)) {
                                    List<ShopBankBaseInfo> list = gson.fromJson(message,
                                            new TypeToken<List<ShopBankBaseInfo>>() {
                                            }.getType());
                                    ShopBankDataDB.getInstance().replace(list);
                                } else {
                                    List<ShopBaseDataInfo> list = gson.fromJson(message,
                                            new TypeToken<List<ShopBaseDataInfo>>() {
                                            }.getType());
                                    ShopBaseDataDB.getInstance().replace(list);
                                }
                                return true;
                            default:
                                listener.onError(result.data.getString("message"));
                                return false;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getShopAction_baseData() failed " + e.getMessage());
                    listener.onError("基础数据加载失败，请稍后再试!");
                    return false;
                }
                return false;
            }
        }, listener);
    }
}

/*
 * Sends the app's user and merchant account requests (registration, cashier management, phone and
 * password changes, permission checks, product name, agent contact and feedback) to the server.
 * Each public static method wraps its work in an Executable that ThreadHelper.executeWithCallback
 * runs together with the caller's UINotifyListener. Inside, the method builds a JSONObject body,
 * posts it with NetHelper.httpsPost, parses the string field "result" of the reply as an int, and
 * turns that into the value returned from execute. Static fields on MainApplication are shared
 * state: register writes merchantId, phone, channelId, remark and isAdmin; the cashier, product
 * name and feedback calls read merchantId, phone, userId and signKey. Where a request is signed, a
 * string map mirrors the JSON fields and is passed with signKey to SignUtil.createSign.
 */
package cn.midelor.enterprise.bussiness.logica.user;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.ApplyInfo;
import cn.midelor.enterprise.bussiness.model.GoodsMode;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.bussiness.model.UserModel;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;
import cn.midelor.enterprise.utils.SignUtil;
import cn.midelor.enterprise.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关逻辑业务处理类
 */
public class UserManager {
    /**
     * Log tag used by the Log.e and Log.i calls in replasePhone, checkData and existAuth; the sign
     * logging elsewhere uses the literal tag "devlog" instead.
     */
    private static final String TAG = UserManager.class.getCanonicalName();
    
    /** 注册接口 **/
    
    private static String registerUrl = ApiConstant.BASE_URL_PORT + "spay/user/spayRegis";
    
    /** 设置密码接口 **/
    
    private static String chackData = ApiConstant.BASE_URL_PORT + "spay/user/setPasswordForPhone";
    
    /** 修改密码接口**/
    
    private static String updatePwd = ApiConstant.BASE_URL_PORT + "employee/updatePwd";
    
    /** 获取注册验证码接口 **/
    
    private static String registerCode = ApiConstant.BASE_URL_PORT + "spay/user/getAuthCode";
    
    /** 保存或修改商品名称接口 **/
    
    private static String bodyAdd = ApiConstant.BASE_URL_PORT + "spay/mch/saveUpBusName";
    
    /** 查询商品名称接口 **/
    
    private static String bodyQuery = ApiConstant.BASE_URL_PORT + "spay/mch/getBusName";
    
    /** 查询权限 **/
    
    private static String authorize = ApiConstant.BASE_URL_PORT + "employee/checkin_user";
    
    /** 获取代理商电话 **/
    
    private static String getAgentTel = ApiConstant.BASE_URL_PORT + "employee/getAgentPhone";
    
    /**
     * One endpoint serves both new and existing cashiers; cashierAdd adds an "id" field only when
     * the model's id is non-zero.
     */
    private static String cashierAdd = ApiConstant.BASE_URL_PORT + "spay/user/saveOrUpdateSpayUser";
    
    /**
     * Unlike its neighbours this URL has package visibility rather than private; within this class
     * only queryCashier posts to it.
     */
    static String cashierQuery = ApiConstant.BASE_URL_PORT + "spay/user/queryPageCashier";
    
    /**
     * Endpoint used by cashierDelete, which sends the cashier id and the current merchant id.
     */
    private static String cashierDelete = ApiConstant.BASE_URL_PORT + "spay/user/deleteSpayUser";
    
    /**
     * Endpoint used by replasePhone, which sends the old number, the new number, the password and
     * the SMS code.
     */
    private static String replacePhone = ApiConstant.BASE_URL_PORT + "spay/user/updatePhone";
    
    /** 提交申请信息 **/
    
    private static String addApply = ApiConstant.BASE_URL_PORT + "agentApplyContact/AgentApplyContactAction_doAdd";
    
    /**
     * Registers a merchant account; on server code 200 it fills a UserModel with the merchant id
     * and phone from the reply and also stores them, with channelCode, in MainApplication globals.
     */
    public static void register(final String telNum, final String password, final String commit_password,
            final String channelCode, final String code, final UINotifyListener<UserModel> listener)
    {
        // Whatever execute returns (a UserModel or null) is the value handed to the helper along
        // with the listener.
        ThreadHelper.executeWithCallback(new Executable<UserModel>()
        {
            @Override
            public UserModel execute()
            {
                UserModel userModel;
                try
                {
                    // Field names are the server's: the SMS code goes as "phoneCode" and the
                    // confirmation password as "repPassword"; this request is not signed.
                    JSONObject json = new JSONObject();
                    json.put("telephone", telNum);
                    json.put("phoneCode", code);
                    json.put("password", password);
                    json.put("repPassword", commit_password);
                    json.put("channelId", channelCode);
                    
                    // The reply is checked in three stages: transport error via hasError, then a
                    // null data object, then the numeric "result" code.
                    RequestResult result = NetHelper.httpsPost(registerUrl, json);
                    // The listener is attached to the result before hasError is checked, so the
                    // result object has it when it reports its own error.
                    result.setNotifyListener(listener);
                    userModel = new UserModel();
                    // When hasError is true, nothing below runs and execute falls through to the
                    // final return null without calling onError here.
                    if (!result.hasError())
                    {
                        // A reply with no data yields null, again without an onError call.
                        if (result.data == null)
                        {
                            return null;
                        }
                        // "result" arrives as a string and is parsed with Integer.parseInt; a
                        // non-numeric value raises NumberFormatException, which the JSONException
                        // handler below does not catch.
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode)
                        {
                            // Only 200 counts as success; every other code goes to the default
                            // branch.
                            case 200:
                                // channelId is stored only after the server accepts the
                                // registration, so a failed attempt leaves the previous value in
                                // place.
                                MainApplication.channelId = channelCode;
                                // "message" holds a JSON object encoded as a string, so it is
                                // parsed a second time to reach mchId, remark and phone.
                                JSONObject jsonObject = new JSONObject(result.data.getString("message"));
                                userModel.merchantId = jsonObject.optString("mchId", "");
                                // The merchant id is read into the model first and then copied, so
                                // the model and MainApplication.merchantId always hold the same
                                // string; a missing mchId gives "" for both.
                                MainApplication.merchantId = userModel.merchantId;
                                MainApplication.remark = jsonObject.optString("remark", "");
                                MainApplication.phone = jsonObject.optString("phone", "");
                                // Registration always marks the current user as admin with the
                                // string "1".
                                MainApplication.isAdmin = "1";
                                userModel.setPhone(MainApplication.phone);
                                return userModel;
                            default:
                                // For non-200 codes the server's "message" text is shown as the
                                // error and null is returned.
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Any JSON failure, whether building the body or reading the reply, reports
                    // the fixed message and returns null.
                    listener.onError("注册失败，请稍后在试!!");
                    return null;
                }
                return null;
            }
        }, listener);
        
    }
    
    /**
     * Loads one page of cashiers for the current merchant, 10 per page, and returns the list with
     * the total page count stored on its first element.
     */
    public static void queryCashier(final int page, final UINotifyListener<List<UserModel>> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<List<UserModel>>()
        {
            @Override
            public List<UserModel> execute()
            {
                List<UserModel> list;
                try
                {
                    JSONObject json = new JSONObject();
                    // The JSON body carries typed values (page as int), while params holds the
                    // same three fields as strings because createSign takes a Map<String, String>.
                    Map<String, String> params = new HashMap<String, String>();
                    json.put("mchId", MainApplication.merchantId);
                    json.put("page", page);
                    json.put("pageSize", 10);
                    params.put("mchId", MainApplication.merchantId);
                    params.put("page", page + "");
                    params.put("pageSize", "10");
                    // The sign field is added only when MainApplication.signKey is neither null
                    // nor empty; otherwise the request goes out unsigned.
                    if (MainApplication.signKey != null && !"".equals(MainApplication.signKey))
                    {
                        json.put("sign", SignUtil.getInstance().createSign(params, MainApplication.signKey));
                    }
                    RequestResult result = NetHelper.httpsPost(cashierQuery, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError())
                    {
                        if (result.data == null)
                        {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode)
                        {
                            case 200:
                                JSONObject pageObject = new JSONObject(result.data.getString("message"));
                                // pageCount is read with getInt, so a missing field throws
                                // JSONException and ends in the generic error message.
                                int pageCount = pageObject.getInt("pageCount");
                                
                                Gson gson = new Gson();
                                // Gson maps the "data" array straight onto UserModel objects, so
                                // the server's field names must match UserModel's fields.
                                list =
                                    gson.fromJson(pageObject.getString("data"),
                                        new TypeToken<List<UserModel>>()
                                        {
                                        }.getType());
                                // 总页数记录在第一条数据上
                                if (list.size() > 0)
                                {
                                    // There is no separate page-count return value, so it rides on
                                    // element 0; for example pageCount 3 with ten cashiers gives
                                    // list.get(0).getPageCount() == 3. An empty list carries no
                                    // page count at all.
                                    UserModel userModel = list.get(0);
                                    userModel.setPageCount(pageCount);
                                    list.set(0, userModel);
                                }
                                
                                return list;
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                }
                catch (JSONException e)
                {
                    listener.onError("收银员列表加载失败，请稍后在试!");
                    return null;
                }
                return null;
            }
            
        }, listener);
    }
    
    /**
     * Deletes the cashier with the given id under the current merchant; returns true only on
     * server code 200.
     */
    public static void cashierDelete(final long userId, final UINotifyListener<Boolean> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                try
                {
                    JSONObject json = new JSONObject();
                    Map<String, String> params = new HashMap<String, String>();
                    // The id is sent as a decimal string in both the body and the signing map, so
                    // both sign the same text, e.g. 42 becomes "42".
                    json.put("id", userId + "");
                    params.put("id", userId + "");
                    json.put("mchId", MainApplication.merchantId);
                    params.put("mchId", MainApplication.merchantId);
                    if (MainApplication.signKey != null && !"".equals(MainApplication.signKey))
                    {
                        json.put("sign", SignUtil.getInstance().createSign(params, MainApplication.signKey));
                        Log.i("devlog", "sign-->" + SignUtil.getInstance().createSign(params, MainApplication.signKey));
                    }
                    RequestResult result = NetHelper.httpsPost(cashierDelete, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError())
                    {
                        if (result.data == null)
                        {
                            // A missing data object returns false without an onError call, unlike
                            // the non-200 case below.
                            return false;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode)
                        {
                            case 200:
                                return true;
                            default:
                                listener.onError(result.data.getString("message"));
                                // break, not return, so a non-200 code reaches the final return
                                // false after onError has shown the server's message.
                                break;
                        }
                    }
                    
                }
                catch (JSONException e)
                {
                    listener.onError("添加收银员失败，请稍后在试!");
                    return false;
                }
                return false;
            }
            
        }, listener);
    }
    
    /**
     * Creates or updates a cashier from the given UserModel: the user's fields and permission
     * flags are sent with the current merchant id, and server code 200 returns true.
     */
    public static void cashierAdd(final UserModel userModel, final UINotifyListener<Boolean> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                try
                {
                    JSONObject json = new JSONObject();
                    Map<String, String> params = new HashMap<String, String>();
                    // Every field goes into both json and params with identical values, which
                    // keeps the signature in step with the body; isTotalAuth and isActivityAuth
                    // are turned into strings by concatenating "".
                    json.put("phone", userModel.getPhone());
                    json.put("realname", userModel.getRealname());
                    json.put("deptname", userModel.getDeptname());
                    json.put("mchId", MainApplication.merchantId);
                    json.put("isRefundAuth", userModel.getIsRefundAuth());
                    json.put("isOrderAuth", userModel.getIsOrderAuth());
                    json.put("enabled", userModel.getEnabled());
                    json.put("isTotalAuth", userModel.getIsTotalAuth() + "");
                    json.put("isActivityAuth", userModel.getIsActivityAuth() + "");
                    params.put("phone", userModel.getPhone());
                    params.put("realname", userModel.getRealname());
                    params.put("deptname", userModel.getDeptname());
                    params.put("mchId", MainApplication.merchantId);
                    params.put("isRefundAuth", userModel.getIsRefundAuth());
                    params.put("isOrderAuth", userModel.getIsOrderAuth());
                    params.put("enabled", userModel.getEnabled());
                    params.put("isTotalAuth", userModel.getIsTotalAuth() + "");
                    params.put("isActivityAuth", userModel.getIsActivityAuth() + "");
                    // With an id of 0 the request carries no id field; any other id is sent as a
                    // string in both the body and the signature.
                    if (userModel.getId() != 0)
                    {
                        json.put("id", userModel.getId() + "");
                        params.put("id", userModel.getId() + "");
                    }
                    // Signing happens after the optional id is added, so a present id is part of
                    // the signature.
                    if (MainApplication.signKey != null && !"".equals(MainApplication.signKey))
                    {
                        json.put("sign", SignUtil.getInstance().createSign(params, MainApplication.signKey));
                        Log.i("devlog", "sign-->" + SignUtil.getInstance().createSign(params, MainApplication.signKey));
                    }
                    
                    RequestResult result = NetHelper.httpsPost(cashierAdd, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError())
                    {
                        if (result.data == null)
                        {
                            return false;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode)
                        {
                            case 200:
                                return true;
                            // As in cashierDelete, the error message is shown and control falls
                            // through to return false.
                            default:
                                listener.onError(result.data.getString("message"));
                                break;
                        }
                    }
                }
                catch (JSONException e)
                {
                    listener.onError("添加收银员失败，请稍后在试!");
                    return false;
                }
                return false;
                
            }
            
        }, listener);
        
    }
    
    /**
     * Looks up an agent phone for a city; returns the string read from the reply, or null when
     * anything other than a successful reply arrives.
     */
    public static void getAgentPhone(final String city, final UINotifyListener<String> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<String>()
        {
            @Override
            public String execute()
            {
                // Starts as null and stays null on every path except the one success case, so
                // callers get null for transport errors, missing data, other codes and JSON
                // failures.
                String agentPhone = null;
                try
                {
                    JSONObject json = new JSONObject();
                    // The client type and the city are the only fields; the request is not signed.
                    json.put("clientType ", ApiConstant.SPAY_SUB);
                    json.put("city", city);
                    RequestResult result = NetHelper.httpsPost(getAgentTel, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError())
                    {
                        if (result.data == null)
                        {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        // Success needs both result.resultCode == 0 and a parsed "result" of 0;
                        // this endpoint treats 0, not 200, as success.
                        if (result.resultCode == 0)
                        {
                            switch (resCode)
                            {
                                case 0:
                                    // The returned value is taken from the reply's "city" field.
                                    agentPhone = result.data.getString("city");
                                    
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    
                }
                catch (JSONException e)
                {
                    // After onError the method still reaches return agentPhone, which is null on
                    // this path.
                    listener.onError("注册失败，请稍后在试!!");
                }
                return agentPhone;
            }
        }, listener);
    }
    
    /**
     * Submits an agent application built from ApplyInfo (name, phone, city as address, company)
     * and returns a tri-state Boolean.
     */
    public static void addApply(final ApplyInfo applyInfo, final UINotifyListener<Boolean> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                // null means the outcome was not classified: a transport error, missing data, an
                // unknown code or a JSON failure; true and false are set only for codes 0 and 9.
                Boolean success = null;
                try
                {
                    JSONObject json = new JSONObject();
                    json.put("clientType ", ApiConstant.SPAY_SUB);
                    json.put("agentContactName", applyInfo.getName());
                    json.put("agentContactPhone", applyInfo.getPhone());
                    json.put("agentContactAddress", applyInfo.getCity());
                    json.put("agentContactCompany", applyInfo.getCompany());
                    RequestResult result = NetHelper.httpsPost(addApply, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError())
                    {
                        if (result.data == null)
                        {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        // A non-zero resultCode with a readable data object reports a generic
                        // failure and leaves success as null.
                        if (result.resultCode == 0)
                        {
                            switch (resCode)
                            {
                                case 0:
                                    success = true;
                                    break;
                                // Code 9 is the only code that yields false, together with the
                                // fixed server-error message.
                                case 9:
                                    listener.onError("服务器内部错误，请稍后在试!");
                                    success = false;
                                    break;
                                default:
                                    // Any other code leaves success null and calls no onError.
                                    break;
                            }
                        }
                        else
                        {
                            listener.onError("请求失败，请稍后在试!!");
                        }
                        
                    }
                    
                }
                catch (JSONException e)
                {
                    listener.onError("注册失败，请稍后在试!!");
                }
                return success;
                
            }
            
        }, listener);
        
    }
    
    /**
     * Copies login reply fields into a UserModel and into MainApplication.userId and userName,
     * then calls initRole once userType has been set.
     */
    private static void paseJson(String json, UserModel userModel)
        throws JSONException
    {
        JSONObject jsonObject = new JSONObject(json);
        // The same userId text feeds three places: Long.parseLong throws NumberFormatException on
        // non-numeric text, while Utils.Integer.tryParse falls back to 0, so "abc" would stop at
        // this line before uId is set.
        userModel.id = Long.parseLong(jsonObject.optString("userId", "0"));
        userModel.uId = Utils.Integer.tryParse(jsonObject.optString("userId", "0"), 0);
        MainApplication.userId = Long.parseLong(jsonObject.optString("userId", "0"));
        userModel.name = jsonObject.optString("userName", "");
        MainApplication.userName = jsonObject.optString("userName", "");
        userModel.pwd = jsonObject.optString("pwd", "");
        userModel.merId = Utils.Integer.tryParse(jsonObject.optString("merId", "0"), 0);
        // getString, not optString, so a missing "userType" throws JSONException to the caller; a
        // present but unparsable value becomes 103 through tryParse.
        userModel.userType = Utils.Integer.tryParse(jsonObject.getString("userType"), 103);
        userModel.merchantId = jsonObject.optString("merchantId", "");
        userModel.merchantName = jsonObject.optString("merchantName", "");
        // initRole runs last so it sees the parsed userType and the other fields already filled
        // in.
        userModel.initRole();
        
    }
    
    /**
     * Moves the account from oldPhone to newPhone after checking the password and SMS code;
     * returns true only on server code 200.
     */
    public static void replasePhone(final String oldPhone, final String newPhone, final String pwd, final String code,
            final UINotifyListener<Boolean> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            
            @Override
            public Boolean execute()
            {
                // The JSONObject is built outside the try, but the put calls are inside it, so
                // their JSONException is handled below.
                JSONObject json = new JSONObject();
                try
                {
                    json.put("phoneCode", code);
                    json.put("telephone", oldPhone);
                    json.put("newTelephone", newPhone);
                    json.put("password", pwd);
                    RequestResult result = NetHelper.httpsPost(replacePhone, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError())
                    {
                        if (result.data == null)
                        {
                            return false;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode)
                        {
                            case 200:
                                return true;
                            default:
                                listener.onError(result.data.getString("message"));
                                break;
                        }
                    }
                    
                }
                catch (JSONException e)
                {
                    // A JSON failure is only logged; the listener gets no onError and the caller
                    // just receives false.
                    Log.e(TAG, "check Data failed ");
                    return false;
                }
                return false;
            }
            
        }, listener);
        
    }
    
    /**
     * Sets the account password for the phone in userModel using its SMS code and merchant id;
     * returns true on server code 200.
     */
    public static void checkData(final UserModel userModel, final UINotifyListener<Boolean> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                JSONObject json = new JSONObject();
                try
                {
                    json.put("telephone", userModel.getPhone());
                    // Both password and repPassword are filled from the same getIDNumber value, so
                    // the two always match.
                    json.put("password", userModel.getIDNumber());
                    json.put("repPassword", userModel.getIDNumber());
                    json.put("phoneCode", userModel.getCode());
                    json.put("mchId", userModel.getMchId());
                    RequestResult result = NetHelper.httpsPost(chackData, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError())
                    {
                        if (result.data == null)
                        {
                            return false;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode)
                        {
                            case 200:
                                return true;
                            default:
                                // Unlike the other methods, the error text is produced through the
                                // result object's returnErrorMessage rather than by calling
                                // listener.onError directly.
                                result.returnErrorMessage();
                                break;
                        }
                    }
                    
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "check Data failed ");
                    return false;
                }
                // Reached when the result has a transport error or a non-200 code.
                return false;
            }
            
        }, listener);
    }
    
    /**
     * Asks the server whether the user has the permission named by dataType and returns an Integer
     * code instead of a Boolean.
     */
    public static void existAuth(final Long userId, final int dataType, final UINotifyListener<Integer> listener)
    {
        // This method never calls setNotifyListener; it maps the three network failures to
        // listener errors itself.
        ThreadHelper.executeWithCallback(new Executable<Integer>()
        {
            @Override
            public Integer execute()
            {
                JSONObject json = new JSONObject();
                try
                {
                    // Stays 0 when the reply has no data object, so a missing body cannot be told
                    // apart from a server "result" of 0.
                    int resCode = 0;
                    json.put("clientType ", ApiConstant.SPAY);
                    json.put("userId", String.valueOf(userId));
                    json.put("dataType", String.valueOf(dataType));
                    // The full request body is logged before posting.
                    Log.i(TAG, "existAuth() json -->" + json.toString());
                    RequestResult result = NetHelper.httpsPost(authorize, json);
                    
                    // For each network failure the RequestResult constant itself is returned, so
                    // callers compare against those constants.
                    switch (result.resultCode)
                    {
                        /** 网络连接不可用 **/
                        case RequestResult.RESULT_NO_NETWORK:
                            listener.onError("网络连接不可用，请检查你网络连接!");
                            return RequestResult.RESULT_NO_NETWORK;
                        /** 请求服务连接超时 **/
                        case RequestResult.RESULT_CONNECT_TIMEOUT:
                            listener.onError("请求服务连接超时，请稍候再试!");
                            return RequestResult.RESULT_CONNECT_TIMEOUT;
                        /** 请求连接超时 **/
                        case RequestResult.RESULT_READ_TIMEOUT:
                            listener.onError("请求连接超时，请稍候再试!");
                            return RequestResult.RESULT_READ_TIMEOUT;
                        default:
                            // Any other resultCode, success or not, falls here and the server's
                            // "result" is returned as is when data exists.
                            if (result.data != null)
                            {
                                resCode = Integer.parseInt(result.data.getString("result"));
                            }
                            
                            break;
                            
                    }
                    return resCode;
                    
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "existAuth() failed " + e.getMessage());
                }
                // Reached only after a JSONException; the fixed value 11 is returned and the
                // listener gets no error.
                return 11;
            }
            
        }, listener);
    }
    
    /**
     * Fetches the merchant's saved product name, status and template name into a GoodsMode;
     * returns null on any failure.
     */
    public static void queryBody(final UINotifyListener<GoodsMode> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<GoodsMode>()
        {
            // execute declares throws Exception and has no catch, so a JSONException here leaves
            // execute and is handled by the helper rather than by an error message in this method.
            @Override
            public GoodsMode execute()
                throws Exception
            {
                JSONObject json = new JSONObject();
                Map<String, String> map = new HashMap<String, String>();
                json.put("mchId", MainApplication.merchantId);
                json.put("phone", MainApplication.phone);
                map.put("mchId", MainApplication.merchantId);
                map.put("phone", MainApplication.phone);
                // Built before the request but returned only on code 200; every other path returns
                // null.
                GoodsMode goodsMode = new GoodsMode();
                if (MainApplication.signKey != null && !"".equals(MainApplication.signKey))
                {
                    json.put("sign", SignUtil.getInstance().createSign(map, MainApplication.signKey));
                }
                RequestResult result = NetHelper.httpsPost(bodyQuery, json);
                result.setNotifyListener(listener);
                
                if (!result.hasError())
                {
                    if (result.data == null)
                    {
                        return null;
                    }
                    int resCode = Integer.parseInt(result.data.getString("result"));
                    switch (resCode)
                    {
                        case 200:
                            // As in register, "message" is a JSON string parsed again; each
                            // missing field becomes "".
                            JSONObject jsonObject = new JSONObject(result.data.getString("message"));
                            goodsMode.setBody(jsonObject.optString("tradeName", ""));
                            goodsMode.setStatus(jsonObject.optString("status", ""));
                            goodsMode.setTmpName(jsonObject.optString("tmpName", ""));
                            return goodsMode;
                        default:
                            listener.onError(result.data.getString("message"));
                            return null;
                    }
                }
                return null;
            }
            
        }, listener);
    }
    
    /**
     * Saves or replaces the merchant's product name with body; returns true on server code 200.
     */
    public static void updateOrAddBody(final String body, final UINotifyListener<Boolean> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            @Override
            public Boolean execute()
                throws Exception
            {
                JSONObject json = new JSONObject();
                Map<String, String> map = new HashMap<String, String>();
                // The name, merchant id and phone go into both json and map so the signature
                // covers the same values the server receives.
                json.put("mchId", MainApplication.merchantId);
                json.put("name", body);
                json.put("phone", MainApplication.phone);
                map.put("mchId", MainApplication.merchantId);
                map.put("name", body);
                map.put("phone", MainApplication.phone);
                // Only signed when signKey is set; an empty or null key sends the three fields
                // unsigned.
                if (MainApplication.signKey != null && !"".equals(MainApplication.signKey))
                {
                    json.put("sign", SignUtil.getInstance().createSign(map, MainApplication.signKey));
                    Log.i("devlog", "sign-->" + SignUtil.getInstance().createSign(map, MainApplication.signKey));
                }
                RequestResult result = NetHelper.httpsPost(bodyAdd, json);
                result.setNotifyListener(listener);
                if (!result.hasError())
                {
                    if (result.data == null)
                    {
                        return false;
                    }
                    int resCode = Integer.parseInt(result.data.getString("result"));
                    switch (resCode)
                    {
                        case 200:
                            return true;
                        default:
                            listener.onError(result.data.getString("message"));
                            return false;
                    }
                }
                return false;
            }
            
        }, listener);
    }
    
    /**
     * Requests an SMS verification code for telNumber; dataType is sent under the key "key" to
     * choose which kind of code is sent.
     */
    public static void getRegisterCode(final String telNumber, final String dataType,
            final UINotifyListener<Integer> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<Integer>()
        {
            @Override
            public Integer execute()
                throws Exception
            {
                JSONObject json = new JSONObject();
                json.put("telephone", telNumber);
                json.put("key", dataType);
                RequestResult result = NetHelper.httpsPost(registerCode, json);
                result.setNotifyListener(listener);
                // 0 表示成功，2 表示失败
                if (!result.hasError())
                {
                    // A missing data object gives the failure code without any onError call.
                    if (result.data == null)
                    {
                        return 2;
                    }
                    int resCode = Integer.parseInt(result.data.getString("result"));
                    switch (resCode)
                    {
                        case 200:
                            return 0;
                        default:
                            // For a non-200 code the server's message is shown before returning
                            // the failure code.
                            listener.onError(result.data.getString("message"));
                            return 2;
                    }
                    
                }
                return 2;
            }
            
        }, listener);
        
    }
    
    /**
     * Changes the password for the given user id; only server code 0 returns true.
     */
    public static void updatePdw(final String newPwd, final String userId, final UINotifyListener<Boolean> listener)
    {
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            @Override
            public Boolean execute()
                throws Exception
            {
                JSONObject json = new JSONObject();
                json.put("clientType ", ApiConstant.SPAY);
                json.put("password", newPwd);
                // userId is passed through as a String, unlike existAuth, which converts a Long
                // with String.valueOf.
                json.put("userId", userId);
                RequestResult result = NetHelper.httpsPost(updatePwd, json);
                result.setNotifyListener(listener);
                if (!result.hasError())
                {
                    // Unlike most methods here, a missing data object also shows a failure
                    // message.
                    if (result.data == null)
                    {
                        listener.onError("修改密码失败!");
                        return false;
                    }
                    int code = Integer.parseInt(result.data.getString("result"));
                    switch (code)
                    {
                    /** 重置密码成功 **/
                        case 0:
                            listener.onError("重置密码成功!");
                            return true;
                        
                        /** 重置密码失败 **/
                        case 1:
                            listener.onError("修改密码失败!");
                            return false;
                        // Codes 0, 1 and -4 each get a message; any other code leaves the switch
                        // silently and reaches return false.
                        case -4:
                            listener.onError("连接超时，请稍微再试!");
                            return false;
                        
                    }
                }
                return false;
            }
        }, listener);
        
    }
    
    /** 意见反馈接口 **/
    
    private static String feedback = ApiConstant.BASE_URL_PORT + "spay/user/feedback";
    
    /**
     * 提交意见反馈。200 返回 true，其他返回 false（onError 带服务器的提示）
     */
    public static void feedback(final String content, final UINotifyListener<Boolean> listener)
    {
        // The feedback URL field is declared further down than the methods, but static fields are
        // initialised when the class loads, so it is set before any call reaches this point.
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            @Override
            public Boolean execute()
                throws Exception
            {
                JSONObject json = new JSONObject();
                json.put("mchId", MainApplication.merchantId);
                // userId is the global MainApplication.userId turned into a decimal string; mchId
                // likewise comes from the global merchant id rather than from a parameter.
                json.put("userId", String.valueOf(MainApplication.userId));
                json.put("content", content);
                // Sent unsigned: no sign field is added even when signKey is set.
                RequestResult result = NetHelper.httpsPost(feedback, json);
                result.setNotifyListener(listener);
                if (!result.hasError())
                {
                    if (result.data == null)
                    {
                        // No data object returns false without any onError call, unlike the
                        // non-200 path described above.
                        return false;
                    }
                    int resCode = Integer.parseInt(result.data.getString("result"));
                    switch (resCode)
                    {
                        case 200:
                            return true;
                        default:
                            listener.onError(result.data.getString("message"));
                            return false;
                    }
                }
                return false;
            }
            
        }, listener);
    }
    
}

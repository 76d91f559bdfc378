/*
 * Wraps the outcome of one request: a transport code (0 when a reply arrived, a negative constant
 * for each network failure) plus the server's JSON reply. A listener registered through
 * setNotifyListener receives error text. hasError checks the code and, on failure, reports through
 * returnErrorMessage, which maps each negative code to a fixed message or falls back to the
 * reply's message field.
 */
package cn.midelor.enterprise.bussiness.model;

import org.json.JSONObject;

import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;

/**
 * 一次网络请求的结果：resultCode 为传输层结果（0 成功，负数为网络错误），data 为服务端应答
 */
public class RequestResult {
    /** 网络连接不可用 **/
    public static final int RESULT_NO_NETWORK = -1;

    /** 服务器错误 **/
    public static final int RESULT_SERVER_ERROR = -2;

    /** 请求服务连接超时 **/
    public static final int RESULT_CONNECT_TIMEOUT = -3;

    /** 请求读取超时 **/
    public static final int RESULT_READ_TIMEOUT = -4;

    /**
     * Stays 0 unless the transport layer sets a negative constant; 0 only means a reply was
     * parsed, not that the server accepted the request.
     */
    public int resultCode = 0;

    /**
     * Parsed server reply; NetHelper sets it only after a 200 response whose body parses as JSON.
     */
    public JSONObject data;

    private UINotifyListener<?> listener;

    public void setNotifyListener(UINotifyListener<?> listener) {
        this.listener = listener;
    }

    /**
     * 有传输错误时把错误告诉监听者并返回 true
     */
    public boolean hasError() {
        if (resultCode == 0) {
            return false;
        }
        returnErrorMessage();
        return true;
    }

    /**
     * 把错误信息告诉监听者：传输错误给出对应提示，否则给出服务端的 message
     */
    public void returnErrorMessage() {
        // Without a listener, errors are dropped silently, so register one before calling hasError
        // if the error should be shown.
        if (listener == null) {
            return;
        }
        switch (resultCode) {
            case RESULT_NO_NETWORK:
                listener.onError("网络连接不可用，请检查你网络连接!");
                break;
            case RESULT_CONNECT_TIMEOUT:
                listener.onError("请求服务连接超时，请稍候再试!");
                break;
            case RESULT_READ_TIMEOUT:
                listener.onError("请求连接超时，请稍候再试!");
                break;
            case RESULT_SERVER_ERROR:
                listener.onError("服务器异常，请稍候再试!");
                break;
            default:
                // Reached for 0 or any unlisted code, e.g. when called directly after the server
                // reports a failure; with no data or no message key the listener receives null.
                listener.onError(data == null ? null : data.optString("message", null));
                break;
        }
    }
}

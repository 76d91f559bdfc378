/*
 * Sends a JSON body by POST and turns the outcome into a RequestResult. One static session cookie
 * is shared by all requests: it is attached when present and replaced by any Set-Cookie on a 200
 * reply, so concurrent requests share one session and can overwrite it. Transport failures map to
 * RequestResult's negative codes instead of being thrown, and a reply whose result is "401" marks
 * the application as needing a new login.
 */
package cn.midelor.enterprise.io.net;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.model.RequestResult;

/**
 * 网络请求：以 JSON 提交，应答解析为 JSONObject；会话由服务端的 Cookie 维持
 */
public class NetHelper {
    private static final String TAG = NetHelper.class.getSimpleName();

    /**
     * Allows 10 seconds to connect; READ_TIMEOUT allows 30 seconds of silence while waiting for
     * reply data.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 30000;

    /** 会话过期时服务端返回的 result **/
    private static final String SESSION_EXPIRED = "401";

    /**
     * Holds only the name=value part of the last Set-Cookie, e.g. "SID=abc; Path=/" is stored as
     * "SID=abc".
     */
    private static String sessionCookie;

    public static String getSession() {
        return sessionCookie;
    }

    public static void setSession(String cookie) {
        sessionCookie = cookie;
    }

    /**
     * Never throws for network or parse errors; callers check hasError on the returned result.
     */
    public static RequestResult httpsPost(String url, JSONObject json) {
        RequestResult result = new RequestResult();
        HttpURLConnection conn = null;
        // Records whether the body was fully written, so a later timeout is reported as a read
        // timeout rather than a connect timeout.
        boolean sent = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (sessionCookie != null) {
                conn.setRequestProperty("Cookie", sessionCookie);
            }
            OutputStream out = conn.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            sent = true;
            // Any status other than 200, including 201 or a redirect, becomes RESULT_SERVER_ERROR
            // with data left null and the cookie unchanged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result.resultCode = RequestResult.RESULT_SERVER_ERROR;
                return result;
            }
            // getHeaderField returns only the last value when several Set-Cookie headers are sent.
            String cookie = conn.getHeaderField("Set-Cookie");
            if (cookie != null) {
                sessionCookie = cookie.split(";")[0];
            }
            String body = read(conn.getInputStream());
            Log.i(TAG, url + " <-- " + body);
            result.data = new JSONObject(body);
            // A "401" result still returns normally with data filled; setting the login flag is
            // the only extra effect.
            if (SESSION_EXPIRED.equals(result.data.optString("result"))) {
                MainApplication.getContext().setNeedLogin(true);
            }
        } catch (SocketTimeoutException e) {
            result.resultCode = sent ? RequestResult.RESULT_READ_TIMEOUT : RequestResult.RESULT_CONNECT_TIMEOUT;
        } catch (ConnectException e) {
            result.resultCode = RequestResult.RESULT_NO_NETWORK;
        } catch (UnknownHostException e) {
            result.resultCode = RequestResult.RESULT_NO_NETWORK;
        } catch (IOException e) {
            // Catch order matters: SocketTimeoutException, ConnectException and
            // UnknownHostException are IOExceptions, so they must come before this general catch.
            result.resultCode = RequestResult.RESULT_SERVER_ERROR;
        } catch (JSONException e) {
            result.resultCode = RequestResult.RESULT_SERVER_ERROR;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early non-200 return, so the connection is
                // always released.
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads to the end of the stream in 4 KB chunks and decodes the whole body as UTF-8 at once,
     * so a multi-byte character split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int len;
        while ((len = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, len);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}

package com.switfpass.pay.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.switfpass.pay.bean.OrderBena;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.handle.PayHandlerManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the pay SDK's pay entry (com.switfpass.pay, the maker's own SDK, which can't be had;
 * the real SDK opens its own pay screen and talks to the maker's gateway). The stand-in plays the
 * SDK's pay flow without a screen: on a worker thread it POSTs the order as JSON to the gateway of
 * the backend stand-in, at the origin of msg's notifyUrl + "spay/gateway/pay", and the customer
 * pays there. The reply {"result":"200","message":"{tokenId,service,outTradeNo,money,state}"}
 * becomes an OrderBena sent through PayHandlerManager to the handler under key 0 as what 1; on
 * any failure it sends what 0 and shows a Toast with the gateway's message.
 */
public class PayPlugin {
    private static final String TAG = "PayPlugin";

    /** 网关路径（相对 notifyUrl 的 origin） **/
    private static final String GATEWAY_PATH = "spay/gateway/pay";

    /** 结果发给这个 key 下登记的 Handler **/
    private static final int HANDLER_KEY = 0;

    public static void pay(Context context, final RequestMsg msg) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderBena order = doPay(msg);
                    PayHandlerManager.notifyMessage(HANDLER_KEY, 1, order);
                } catch (Exception e) {
                    Log.e(TAG, "pay failed: " + e);
                    PayHandlerManager.notifyMessage(HANDLER_KEY, 0, null);
                    final String text = e.getMessage() == null ? "支付失败" : e.getMessage();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }, "PayPlugin").start();
    }

    /**
     * 向网关下单并支付，失败时抛出带提示文字的异常
     */
    private static OrderBena doPay(RequestMsg msg) throws Exception {
        if (msg.getNotifyUrl() == null || msg.getNotifyUrl().length() == 0) {
            throw new Exception("支付网关地址未知（缺少 notifyUrl）");
        }
        URL notify = new URL(msg.getNotifyUrl());
        URL gateway = new URL(notify, "/" + GATEWAY_PATH);

        JSONObject json = new JSONObject();
        json.put("mchId", msg.getMchId());
        json.put("money", Math.round(msg.getMoney()));
        json.put("body", msg.getBody());
        json.put("outTradeNo", msg.getOutTradeNo());
        json.put("notifyUrl", msg.getNotifyUrl());
        json.put("sign", msg.getSign());
        json.put("tokenId", msg.getTokenId());
        json.put("service", msg.getServerType());

        HttpURLConnection conn = (HttpURLConnection) gateway.openConnection();
        String reply;
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("支付网关错误 HTTP " + code);
            }
            reply = read(conn.getInputStream());
        } catch (java.io.IOException e) {
            throw new Exception("连接支付网关失败", e);
        } finally {
            conn.disconnect();
        }

        JSONObject result = new JSONObject(reply);
        if (!"200".equals(result.optString("result"))) {
            throw new Exception(result.optString("message", "支付失败"));
        }
        JSONObject message = new JSONObject(result.getString("message"));
        OrderBena order = new OrderBena();
        order.setTokenId(message.optString("tokenId", null));
        order.setService(message.optString("service", null));
        order.setOutTradeNo(message.optString("outTradeNo", null));
        order.setMoney(message.optLong("money"));
        order.setState(message.optString("state", null));
        return order;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}

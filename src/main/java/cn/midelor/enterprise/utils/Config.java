/*
 * Loads config.properties from assets once into a Properties object and exposes typed getters over
 * it. Every getter reads through getString, which trims values. getBoolean and getBankType then
 * convert that trimmed text.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 应用配置，读取 assets/config.properties（UTF-8）
 * <p>
 * 由 MainApplication.initConfig 读取一次后复制到 ApiConstant / GlobalConstant。
 * 字符串配置项缺省时为 ""，不会返回 null；bankType 缺省或为空时为 null。
 */
public class Config {
    private static final String TAG = "Config";

    /** 配置文件（assets 下） **/
    public static final String CONFIG_FILE = "config.properties";

    /**
     * Holds the loaded key-value pairs; it is never null, though it may be empty.
     */
    private final Properties properties;

    private Config(Properties properties) {
        this.properties = properties;
    }

    /**
     * 读取配置，文件不存在或读取失败时得到一个全部取缺省值的 Config，不返回 null
     */
    public static Config readConfig(Context context) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            // A UTF-8 Reader is used because Properties.load on a raw stream assumes ISO-8859-1
            // and would garble Chinese text.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The error is only logged, not rethrown.
            Log.e(TAG, "read " + CONFIG_FILE + " failed: " + e);
        } finally {
            // in stays null when open fails, so only a stream that was actually opened is closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return new Config(properties);
    }

    private String getString(String name) {
        String value = properties.getProperty(name);
        // Values are trimmed, so " 8080 " reads as "8080".
        return value == null ? "" : value.trim();
    }

    private boolean getBoolean(String name) {
        // parseBoolean accepts only "true" in any letter case; "1", "yes" or a missing key all
        // give false.
        return Boolean.parseBoolean(getString(name));
    }

    /**
     * 银行类型：1 隐藏注册等，3 设备自带扫码头；未配置时为 null
     */
    public Integer getBankType() {
        String value = getString("bankType");
        if (value.length() == 0) {
            return null;
        }
        try {
            // Trimming first lets " 3 " parse to 3; text like "abc" is logged and returns null.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad bankType: " + value);
            return null;
        }
    }

    /** 默认商品描述 **/
    public String getBody() {
        return getString("body");
    }

    /** 升级安装包文件名 **/
    public String getAppName() {
        return getString("appName");
    }

    /** 服务地址（含协议，以 "/" 结尾） **/
    public String getServerAddr() {
        return getString("serverAddr");
    }

    /** 服务端口 **/
    public String getServerPort() {
        return getString("serverPort");
    }

    /** 支付网关地址，同时作为安装包下载地址 **/
    public String getPayGateway() {
        return getString("payGateway");
    }

    /** 银行编码 **/
    public String getBankCode() {
        return getString("bankCode");
    }

    /** 微信卡券地址 **/
    public String getWxCardUrl() {
        return getString("wxCardUrl");
    }

    /** 红包开关 **/
    public String getRedPack() {
        return getString("redPack");
    }

    /** MTA 统计 appKey **/
    public String getAppKey() {
        return getString("appKey");
    }

    /** 安装渠道 **/
    public String getChannel() {
        return getString("channel");
    }

    /** 是否本地生成二维码 **/
    public boolean isCreateLocaltionQRcode() {
        return getBoolean("createLocaltionQRcode");
    }

    /** 客户端类型 **/
    public String getClientType() {
        return getString("clientType");
    }

    /** 是否试用（调试）版 **/
    public boolean isDebug() {
        return getBoolean("debug");
    }

    /** 是否海外刷卡 **/
    public boolean isOverseasPay() {
        return getBoolean("overseasPay");
    }
}

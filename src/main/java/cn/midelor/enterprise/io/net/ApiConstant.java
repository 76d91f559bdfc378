/*
 * Process-wide mutable static settings: server address and port, gateway and callback URLs,
 * download and card addresses, and client flags. Most fields start empty and are filled at
 * startup, so code that reads them earlier sees empty strings or false. bankType starts as null,
 * so unboxing it before it is set throws.
 */
package cn.midelor.enterprise.io.net;

/**
 * 接口常量，大部分由 MainApplication.initConfig 从配置文件写入
 */
public class ApiConstant {
    public static String IP = "";

    public static String PORT = "";

    public static String BASE_URL_PORT = "";

    public static String PAYGATEWAY = "";

    public static String NOTIFY_URL = "";

    public static String RETURN_URL = "";

    public static String DOWNLOAD_APP_URL = "";

    public static String DO_CFT_GET_UUID_URL = "";

    public static String APK_NAME = "";

    public static Integer bankType;

    public static String bankCode = "";

    public static String body = "";

    public static String wxCardUrl = "";

    public static String redPack = "";

    public static String appKey = "";

    public static String Channel = "";

    public static boolean isLocaltionQRcode = false;

    public static String pad = "";

    public static boolean ISOVERSEASY = false;

    /** 离线状态 **/
    public static boolean OFFLINE = false;

    /** 临时用户（未完善资料的商户） **/
    public static boolean TEMP_USER = false;

    /** 客户端类型 **/
    public static String SPAY = "SPAY_AND";

    public static String SPAY_SUB = "SPAY_AND_SUB";
}

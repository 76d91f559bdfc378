package cn.midelor.enterprise.utils;

/**
 * 全局常量，由 MainApplication.initConfig 按配置写入
 */
public class GlobalConstant {
    /** 试用（调试）版，来自 config.properties 的 debug **/
    public static boolean isDebug = false;
}

/*
 * Declares the app's custom push service permission string as a constant.
 */
package cn.midelor.enterprise;

public final class Manifest {
    public static final class permission {
        public static final String enterprise = "getui.permission.GetuiService.cn.midelor.enterprise";
    }
}

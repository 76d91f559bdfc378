package cn.midelor.enterprise;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

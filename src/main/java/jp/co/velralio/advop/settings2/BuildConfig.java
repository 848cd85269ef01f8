package jp.co.velralio.advop.settings2;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}

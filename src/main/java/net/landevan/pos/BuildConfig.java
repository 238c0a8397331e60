package net.landevan.pos;

public final class BuildConfig {
    public static final String APPLICATION_ID = "net.landevan.pos";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "d1";
    public static final int VERSION_CODE = 4835;
    public static final String VERSION_NAME = "20260710.1";
}

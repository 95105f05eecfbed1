package com.renvirix.RenvirixV2App;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.renvirix.motorcycle";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "motorcycle";
    public final static int VERSION_CODE = 131;
    public final static String VERSION_NAME = "1.3.1";
}

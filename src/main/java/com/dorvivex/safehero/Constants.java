/*
 * Collects app-wide constants: the database name, directories and files under a folder named by
 * APP_NAME on external storage, the server base URL, a config key, the charset and third-party app
 * identifiers. Each path is built once at class load from
 * Environment.getExternalStorageDirectory(), so it keeps the storage directory seen at that
 * moment.
 */
package com.dorvivex.safehero;

import android.os.Environment;

import java.io.File;

/**
 * 定义常量
 *
 */
public class Constants {
    /**
     * APP_NAME is also the folder name, so every directory below has the form <external
     * storage>/safehero/<name>/.
     */
    public static final String APP_NAME = "safehero";

    /** 数据库名称 **/
    public static final String DATABASE_NAME = "safehero.db";

    /** sd根目录 **/
    public static final String APP_DIR = Environment
            .getExternalStorageDirectory() + File.separator + APP_NAME + File.separator;
    /** 配置文件，cookie **/
    public static final String DEFAULT_SAVE_IMAGE_DIR = APP_DIR + "image"
            + File.separator;
    public static final String DEFAULT_DOWNLOAD_DIR = APP_DIR + File.separator
            + "download" + File.separator;
    public static final String DATA_DIR = APP_DIR + "data" + File.separator;
    public static final String APP_CONFIG_PATH = APP_DIR + "config.properties";
    public static final String USER_COOKIE_PATH = APP_DIR + "user.cookie";

    /**
     * The "safehero.server" system property, when set, replaces the default URL; it is read only
     * once, at class initialisation.
     */
    public static final String BASE_SERVICE_URL = System.getProperty("safehero.server", "http://203.0.113.10/shx2/");// 得到BaseServiceUrl
    public static final String CACHE_DIR = APP_DIR + "cache" + File.separator;
    /** 配置文件参数key **/
    public static final String CONF_KEY_GUIDE_ENABLE = "guide_enable";

    /** 字符集 **/
    public static final String CHARSET_UTF8 = "UTF-8";

    //appKey
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    //应用的回调页
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    // WEB授权类型
    public static final String SCOPE =
            "";

    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}

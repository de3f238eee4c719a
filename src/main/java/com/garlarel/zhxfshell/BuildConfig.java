package com.garlarel.zhxfshell;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrorex.zhxf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "officialtaptap";
  public static final int VERSION_CODE = 99;
  public static final String VERSION_NAME = "1.0.8.9";
  /** Starting web URL. */
  public static final String WEB_START_URL = "https://game-cdn.example/172-zhxf/app/web_shell/Release/officialtaptap/web-mobile/index_4.6.3.0.html";

/** Remote shell configuration URL. */
  public static final String WEB_SHELL_CONFIG_URL = "https://game-cdn.example/172-zhxf/app/web_shell/Release/officialtaptap/webshellConfig.json";

  public static final boolean WEB_SHELL_FIXED_ENTRY = false;

/** Android Gecko renderer flag. */
  public static final boolean WEB_RENDERER_GECKO = true;

  public static final String WEB_SHELL_CONFIG_KEY = "20606";
/** SDK client identifier. */
  public static final String SDK_CLIENT_ID = "YOUR_SDK_CLIENT_ID";

/** SDK login methods. */
  public static final String SDK_LOGIN_WAY = "sms_code,weixin,douyin";

}

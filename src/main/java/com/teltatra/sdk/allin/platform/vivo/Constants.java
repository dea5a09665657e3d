/*
 * Shared values for the vivo platform: the properties key read for the app id, and the result
 * codes passed to PlatformCallback for init, login, pay and exit.
 */
package com.teltatra.sdk.allin.platform.vivo;

public class Constants {
    public static final String PARAMS_VIVO_APP_ID = "vivo_app_id";

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_CANCEL = 10001;
    public static final int CODE_LOGIN_FAILURE = 10200;
    public static final int CODE_REAL_NAME_FAILURE = 10201;
    public static final int CODE_ORDER_INFO_ERROR = 10202;
    public static final int CODE_PAY_FAILURE = 10203;
    public static final int CODE_EXIT_APP_FAILURE = 10204;
}

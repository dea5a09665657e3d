/*
 * Shared values for the quick-jump module: a log tag, the action names of reported events, a web
 * view request code, and result codes. A result of 1 means success.
 */
package com.teltatra.sdk.allin.plugin.quickjump.data;

public class Constants {

    public static final String TAG = "quick_jump";

    /**
     * QuickJumpConfigBean.isSuccess compares the response result against this value.
     */
    public static final int ERROR_CODE_SUCCESS = 1;

    public static final String ACTION_ALLIN_SDK_KWAIJUMP_CALL = "allin_sdk_kwaijump_call";
    public static final String ACTION_ALLIN_SDK_KWAIJUMP_CALLBACK = "allin_sdk_kwaijump_callback";
    public static final String ACTION_ALLIN_SDK_KWAIJUMP_DIALOG_SHOW = "allin_sdk_kwaijump_dialog_show";
    public static final String ACTION_ALLIN_SDK_KWAIJUMP_DIALOG_CLICK = "allin_sdk_kwaijump_dialog_click";
    public static final String ACTION_ALLIN_SDK_KWAIJUMP_DIALOG_CLOSE = "allin_sdk_kwaijump_dialog_close";

    public static final int REQUEST_CODE_WEB_VIEW = 20100;

    /**
     * The error codes run consecutively from 20100 to 20109, one per kind of failure.
     */
    public static final int ERROR_CODE_ERROR = 20100;
    public static final int ERROR_CODE_JUMP_TYPE_UNSUPPORT = 20101;
    public static final int ERROR_CODE_JUMP_LINK_EMPTY = 20102;
    public static final int ERROR_CODE_USER_CANCEL = 20103;
    public static final int ERROR_CODE_JUMP_LINK_OPEN_ERROR = 20104;
    public static final int ERROR_CODE_CONFIG_ERROR = 20105;
    public static final int ERROR_CODE_KEY_NO_FOUND = 20106;
    public static final int ERROR_CODE_NOT_INSTALL_APP = 20107;
    public static final int ERROR_CODE_INVALID_PARAMS = 20108;
    public static final int ERROR_CODE_PICTURE_DOWNLOAD_ERROR = 20109;

    public static final int SERVER_SUCCESS = 1;
}

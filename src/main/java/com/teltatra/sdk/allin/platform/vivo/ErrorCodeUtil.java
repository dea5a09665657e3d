/*
 * Turns a vivo pay result code into a readable message for the pay failure callback, always
 * keeping the numeric code in the output.
 */
package com.teltatra.sdk.allin.platform.vivo;

public class ErrorCodeUtil {


    /**
     * 支付错误码
     *
     * @param code VivoPayCallback回调参数
     * @return 错误信息
     */
    public static String getPayErrorMessage(int code) {

        String message;
        switch (code) {
            case -1:
                message = "取消支付";
                break;
            case -2:
                message = "其他支付错误";
                break;
            case -3:
                message = "支付参数不全";
                break;
            case -4:
                message = "支付结果超时";
                break;
            case -5:
                message = "非足额支付";
                break;
            case -6:
                message = "支付渠道异常";
                break;
            case -7:
                message = "收银台初始化失败";
                break;
            case -8:
                message = "实名认证失败";
                break;
            case -9:
                message = "重复下单";
                break;
            case -10:
                message = "服务端返回异常";
                break;
            case -11:
                message = "安全服务插件版本不支持";
                break;
            // Any code outside -1 to -11, including 0 and positive values, gets the generic
            // message here.
            default:
                message = "其他错误";
                break;
        }
        // The code is printed with %s, so -9 gives "code:-9  msg:" followed by the duplicate-order
        // text, with two spaces before msg.
        return String.format("code:%s  msg:%s", code, message);
    }
}

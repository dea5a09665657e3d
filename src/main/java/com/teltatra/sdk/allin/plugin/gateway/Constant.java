/*
 * Integer error codes, numbered 20020 to 20038, for zone, server-list, role-list, cache, CDN and
 * result-to-JSON failures, held as public static final ints with no behaviour.
 */
package com.teltatra.sdk.allin.plugin.gateway;

/**
 * The codes are not declared in numeric order, so scan the whole list before choosing a value for
 * a new code.
 */
public class Constant {

    // getAllZoneList接口cache数据为空错误
    public static final int CACHE_ALL_ZONE_INFO_NULL_ERROR = 20029;
    /**
     * 20020 is the lowest code here, and 20026 and 20030 are not assigned in this class.
     */
    public static final int ZONE_INFO_NULL = 20020;
    // zoneId不正确
    public static final int ZONE_ID_INCORRECT = 20021;
    // 同时请求多次ServerList接口
    public static final int SERVER_LIST_DUPLICATE_REQUEST = 20022;
    // ServerList接口无数据
    public static final int SERVER_LIST_NO_DATA = 20023;
    // ServerList接口数据解析错误
    public static final int SERVER_LIST_PARSE_ERROR = 20024;
    /**
     * Declared without a note, next to the server-list codes 20022 to 20024.
     */
    public static final int ZONE_INFO_PARSE_ERROR = 20025;
    // cache数据为空错误
    public static final int CACHE_ZONE_INFO_NULL_ERROR = 20028;
    // 请求角色信息失败
    public static final int REQUEST_ROLE_LIST_ERROR = 20027;
    // 请求AllZoneList接口解析失败
    public static final int ALL_ZONE_LIST_PARSE_ERROR = 20032;
    // 请求AllServerList接口cache数据为空错误
    public static final int CACHE_ALL_SERVER_LIST_NULL_ERROR = 20033;
    // 请求AllServerList接口解析失败
    public static final int ALL_SERVER_LIST_PARSE_ERROR = 20034;
    // cache数据为空错误
    public static final int CACHE_ALL_ZONE_LIST_NULL_ERROR = 20031;
    // 请求EntireZoneList接口解析失败
    public static final int ENTIRE_ZONE_LIST_PARSE_ERROR = 20036;
    // 请求EntireZoneList接口cache数据为空错误
    public static final int CACHE_ENTIRE_ZONE_LIST_NULL_ERROR = 20035;
    // 获取到的CDN数据处理失败
    public static final int PROCESSING_CND_DATA_ERROR = 20037;
    // 将结果转为json抛出的异常
    public static final int RESULT_JSON_PUT_EXCEPTION = 20038;

}

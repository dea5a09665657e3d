/*
 * Keeps per-day display state for photo-jump rules in a named key-value store: a shown flag and an
 * exposure count for each cache key built from the jump key and rule name. Constructing an
 * instance compares the stored date with today and wipes the whole store on a new day, so counts
 * restart daily. A single instance that lives past midnight does not reset until another one is
 * constructed.
 */
package com.teltatra.sdk.allin.plugin.quickjump.model;

import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describe: 功能叠图的数据模型类
 */
public class PhotosModel {
    /**
     * 本地存储文件
     */
    private static final String KV_FILE_QUICK_JUMP_PHOTO = "sp_quick_jump_photos";
    /**
     * 当日缓存时间的key
     */
    private static final String KEY_DATE = "cache_date";
    private static final String KEY_SUFFIX_TODAY_SHOW = "_today_show";
    private static final String KEY_SUFFIX_EXPOSURE = "_exposure";


    public PhotosModel() {
        // Runs on every construction, so creating the model is what triggers the daily reset.
        clearCache();
    }

    /**
     * 设置第x张的展示状态
     *
     * @param cacheKey     当张的key
     * @param isShowed     是否已经展示了
     */
    public void setTodayPhotoShowStatus(String cacheKey, boolean isShowed) {
        MMKVUtils.saveBoolean(KV_FILE_QUICK_JUMP_PHOTO, cacheKey + KEY_SUFFIX_TODAY_SHOW, isShowed);
    }

    /**
     * 返回当天第x张是否展示过的状态
     *
     * @param cacheKey          当张的key
     */
    public boolean getTodayPhotoShowStatus(String cacheKey) {
        return MMKVUtils.getBoolean(KV_FILE_QUICK_JUMP_PHOTO, cacheKey + KEY_SUFFIX_TODAY_SHOW, false);
    }

    /**
     * 曝光次数加一
     */
    public void increaseExposureCount(String cacheKey) {
        int count = getExposureCount(cacheKey);
        count++;
        MMKVUtils.saveInt(KV_FILE_QUICK_JUMP_PHOTO, cacheKey + KEY_SUFFIX_EXPOSURE, count);
    }

    /**
     * 返回当张的曝光次数
     * @param cacheKey      当张的key
     */
    public int getExposureCount(String cacheKey) {
        // An unseen key reads as 1, so the first increaseExposureCount stores 2.
        return MMKVUtils.getInt(KV_FILE_QUICK_JUMP_PHOTO, cacheKey + KEY_SUFFIX_EXPOSURE, 1);
    }

    /**
     * 根据规则组合缓存的key
     */
    public String buildUpCacheKey(String jumpKey, QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean ruleBean) {
        // Example: jump key "home" with rule name "r1" gives "home_r1", which is stored as
        // "home_r1_today_show" and "home_r1_exposure".
        return jumpKey + "_" + ruleBean.getJump_rule_name();
    }

    /**
     * 判断是否跨天，进入新的一天，删除缓存记录
     */
    private void clearCache() {
        String todayStr = getTodayStr();
        String cacheDate = MMKVUtils.getString(KV_FILE_QUICK_JUMP_PHOTO, KEY_DATE, "");
        // A missing date reads as the default, which differs from today's date, so first use also
        // clears the store and records the date.
        if (!todayStr.equals(cacheDate)) {
            // 新的一天，清空旧数据
            MMKVUtils.clearAll(KV_FILE_QUICK_JUMP_PHOTO);
            // The date is written after clearAll, since clearing would otherwise remove it too.
            MMKVUtils.saveString(KV_FILE_QUICK_JUMP_PHOTO, KEY_DATE, todayStr);
        }
    }


    /**
     * 返回今日日期字符串
     */
    private String getTodayStr() {
        // Uses the device's default time zone, so the day boundary is local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }
}

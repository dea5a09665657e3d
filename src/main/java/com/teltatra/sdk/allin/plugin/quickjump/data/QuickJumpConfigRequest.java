/*
 * Declares the GET request for the game's quick jump config: app id and channel plus the player's
 * server id, role level and zone id are sent as query values, all as strings.
 */
package com.teltatra.sdk.allin.plugin.quickjump.data;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;

/** The quick jumps configured for the game, answered as a QuickJumpConfigBean. */
public interface QuickJumpConfigRequest {

    /**
     * The host is a plain argument, so every caller supplies it.
     */
    @GET("/rest/quickjump/config")
    KwaiCall<QuickJumpConfigBean> requestGameJumpConfig(String host, @Query("app_id") String appId,
                                                        @Query("channel") String channel,
                                                        @Query("server_id") String serverId,
                                                        @Query("role_level") String roleLevel,
                                                        @Query("zone_id") String zoneId);
}

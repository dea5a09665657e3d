package com.teltatra.sdk.allin.plugin.gateway.listener;

/**
 * Values the game gives at call time, by key: "getServerListPageSize" (an Integer, 0 keeps the page
 * size), "getGameHost", "getGameId" and "getGameToken" (Strings).
 */
public interface IDynamicParameterListener {
    Object getParams(String key);
}

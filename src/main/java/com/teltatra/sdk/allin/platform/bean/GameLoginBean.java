package com.teltatra.sdk.allin.platform.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK user that the login server answers for the channel account: its game id and token. */
public class GameLoginBean {
    private final String gameId;
    private final String gameToken;

    public GameLoginBean(String gameId, String gameToken) {
        this.gameId = gameId;
        this.gameToken = gameToken;
    }

    public String getGameId() {
        return gameId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("gameToken", gameToken);
        } catch (JSONException ignored) {
            // string values never fail
        }
        return json;
    }
}

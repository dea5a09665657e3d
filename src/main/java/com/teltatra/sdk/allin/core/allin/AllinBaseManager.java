package com.teltatra.sdk.allin.core.allin;

import android.content.Context;

/** Holds the application context that the SDK saves when the game's Application starts. */
public class AllinBaseManager {
    private Context context;

    private static class Holder {
        private static final AllinBaseManager INSTANCE = new AllinBaseManager();
    }

    public static AllinBaseManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}

package com.teltatra.sdk.allin.comp.tools_mock.common;

public class Constants {
    /** the float ball's and the panel's buttons' colour (ARGB) */
    public static final int COLOR_BUTTON_BG = 0xFF2D8CF0;
}

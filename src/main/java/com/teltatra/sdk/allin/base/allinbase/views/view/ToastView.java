/*
 * Builds a toast page for KwaiFrameView from a layout looked up by name and puts the params'
 * message into its toast_message view. The overrides supply the group id, view id, background and
 * gravity; WelToastView changes only the view id and gravity.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;

/** The queued toast: the "message" of its params in the middle of the screen, touches pass through. */
public class ToastView extends KwaiFrameView {

    public ToastView(Bundle params) {
        super(params);
    }

    @Override
    protected String groupId() {
        return "allin_toast";
    }

    @Override
    protected String viewId() {
        return "toast_view";
    }

    @Override
    protected int backgroundColor() {
        return -1;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    /**
     * Empty override: the toast takes no action on back.
     */
    @Override
    protected void onBackPressed() {
    }

    @Override
    protected void initView() {
        TextView message = getRootView().findViewById(ResUtil.getId(getActivity(), "toast_message"));
        // getString gives null when the bundle has no message, and the TextView then shows empty
        // text.
        message.setText(getParams().getString("message"));
    }

    @Override
    protected View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(
                ResUtil.getLayout(getActivity(), "allin_teltatra_global_toast_layout"), null);
    }
}

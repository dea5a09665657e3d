/*
 * Shows the privacy protocol dialog. initView binds the inflated layout's views by resource name,
 * fills the description from PrivacyModel, and wires the positive, negative and back actions to
 * one OnPrivacyViewClickListener. The dialog's width depends on orientation and screen shape. A
 * lifecycle listener registered in initView re-sizes the root and the description container on
 * each configuration change, until onDetached removes it. setPositiveText and setSingleButton are
 * chained before display, while the click listener is read at click time and can be set at any
 * point.
 */
package com.teltatra.sdk.allin.plugin.privacy_cn.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleListenerImpl;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.ScreenUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.plugin.privacy_cn.PrivacyModel;
import com.teltatra.sdk.allin.plugin.privacy_cn.UrlLink;
import com.teltatra.sdk.allin.plugin.privacy_cn.interfaces.OnPrivacyViewClickListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyProtocolView extends KwaiFrameView{

    protected TextView mTitleTV;
    protected TextView mPositiveTV, mNegativeTV;
    protected TextView mDescTV;
    private ViewGroup mRootLayout, mContainerLayout;
    /**
     * Kept so that text given before initView can be applied once the button exists.
     */
    private String mPositiveText;
    /**
     * Read only in initView, so setSingleButton has an effect only when it is called before the
     * views are bound.
     */
    private boolean mGoneNegative = false;

    private OnPrivacyViewClickListener mOnPrivacyClickListener;
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    public PrivacyProtocolView(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void initView() {
        View baseRootView = getRootView();
        mContainerLayout = baseRootView.findViewById(ResUtil.getId(getActivity(), "sv_container"));
        mTitleTV = baseRootView.findViewById(ResUtil.getId(getActivity(), "tv_title"));
        mNegativeTV = baseRootView.findViewById(ResUtil.getId(getActivity(), "tv_negative"));
        mPositiveTV = baseRootView.findViewById(ResUtil.getId(getActivity(), "tv_positive"));
        // Applies text given to setPositiveText before the views existed; empty or null text keeps
        // the label from the layout.
        if (!TextUtils.isEmpty(mPositiveText)) {
            mPositiveTV.setText(mPositiveText);
        }
        mRootLayout = baseRootView.findViewById(ResUtil.getId(getActivity(), "ll_root"));
        // The width follows the orientation current at bind time; refreshViewSize updates it on
        // later configuration changes.
        mRootLayout.setLayoutParams(new LinearLayout.LayoutParams(getRootViewWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        mDescTV = baseRootView.findViewById(ResUtil.getId(getActivity(), "tv_desc"));

        if (mGoneNegative) {
            mNegativeTV.setVisibility(View.GONE);
        }
        // Both buttons check for a null listener when clicked, so a click before
        // setOnPrivacyViewClickListener does nothing.
        mNegativeTV.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (mOnPrivacyClickListener != null) {
                    mOnPrivacyClickListener.negative();
                }
            }
        });
        mPositiveTV.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (mOnPrivacyClickListener != null) {
                    mOnPrivacyClickListener.positive();
                }
            }
        });
        // Registered here and removed in onDetached, so configuration changes stop reaching this
        // view once it is detached.
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                refreshViewSize(newConfig);
            }
        };
        ActivityLifeCycleManager.ins().addActivityLifeCycleListener(activityLifeCycleListener);

        String protocolContent = PrivacyModel.getInstance().getProtocolContent();
        // Null or empty content from the model falls back to the model's default text.
        setDescText(TextUtils.isEmpty(protocolContent) ? PrivacyModel.getInstance().getDefaultProtocolContent() : protocolContent);
    }

    @Override
    protected View onCreateRootView() {
        // The layout, like the ids and dimens in this class, is looked up by name through ResUtil
        // rather than through generated R constants.
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_privacy_cn_protocol_view"), null);
    }

    @Override
    protected int backgroundColor() {
        return Color.parseColor("#88000000");
    }

    @Override
    protected String groupId(){
        return "privacy";
    }

    @Override
    protected String viewId() {
        return "privacy_protocol_view";
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        if (activityLifeCycleListener != null){
            ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(activityLifeCycleListener);
        }
    }

    @Override
    protected void onBackPressed() {
        if (mOnPrivacyClickListener != null) {
            mOnPrivacyClickListener.cancel();
        }
    }

    /**
     * Takes the orientation from the passed configuration, or, when it is null, from whether the
     * display is wider than it is tall. Landscape width comes from getRootViewWidth, and portrait
     * uses the portrait width dimen. The description height uses the matching text-height dimen.
     * Returns early if the root is not bound yet.
     */
    private void refreshViewSize(Configuration configuration) {
        if (mRootLayout == null) {
            return;
        }
        boolean isLandscape;
        int displayedWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        int displayedHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
        if (configuration == null) {
            isLandscape = displayedWidth > displayedHeight;
        } else {
            isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        int width;
        int descHeight;
        if (isLandscape) {
            width = getRootViewWidth();
            descHeight =  getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(),"allin_teltatra_privacy_cn_landscape_text_height"));
        } else {
            width = getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(),"allin_teltatra_privacy_cn_portrait_view_width"));
            descHeight =  getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(),"allin_teltatra_privacy_cn_portrait_text_height"));
        }
        // Edits the existing layout params in place and then invalidates the root.
        mRootLayout.getLayoutParams().width = width;
        mContainerLayout.getLayoutParams().height  = descHeight;
        mRootLayout.invalidate();
    }

    /**
     * Portrait always uses the portrait width dimen. In landscape, height divided by width is
     * rounded to two places, half up, and a result of 0.80 or more uses 74% of the screen width;
     * otherwise the landscape dimen applies. For 2000x1590 the ratio 0.795 rounds to 0.80, giving
     * 1480 px. For 2400x1080 the ratio is 0.45, so the dimen is used. A zero width makes the
     * division throw ArithmeticException.
     */
    private int getRootViewWidth() {
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_privacy_cn_portrait_view_width"));
        }
        // Index 0 is used as the width and index 1 as the height.
        int[] wh = ScreenUtils.getScreenSize(getActivity());
        int width = wh[0];
        int height = wh[1];
        BigDecimal bdWidth = new BigDecimal(width);
        BigDecimal bdHeight = new BigDecimal(height);
        // Near-square landscape screens use a fraction of the screen width
        if (bdHeight.divide(bdWidth, 2, RoundingMode.HALF_UP).doubleValue() >= 0.8){
            return (int)(width * 0.74);
        }
        return getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_privacy_cn_landscape_view_width"));
    }

    /**
     * Renders the cleaned HTML into the description. The blank-paragraph pattern also removes an
     * empty <p></p>, because its group may repeat zero times. Links are handled by UrlLink and
     * drawn in a fixed link color.
     */
    private void setDescText(String text){
        // Underlined spans are converted first, while the raw span markup is still intact. Right
        // alignment is rewritten as end. Paragraphs holding only &nbsp; are dropped so they do not
        // render as blank lines.
        String txt = replaceSpanWithUnderline(text)
                .replaceAll("text-align: right;","text-align: end;")
                .replaceAll("<p>(\\s*&nbsp;\\s*)*</p>","");
        mDescTV.setText(Html.fromHtml(txt));
        mDescTV.setMovementMethod(new UrlLink(getActivity()));
        mDescTV.setLinkTextColor(Color.parseColor("#F84A0B"));
    }

    // Html.fromHtml ignores text-decoration styles, so underlined spans become <u> tags
    private String replaceSpanWithUnderline(String html) {
        // Matches, ignoring case, a span whose style holds "text-decoration:", optional spaces and
        // "underline;" with the semicolon required. It captures the text up to the first </span>.
        // For <span style="text-decoration: underline;">Terms</span> the output is <u>Terms</u>,
        // and other spans are left unchanged.
        Pattern pattern = Pattern.compile("<span[^>]*style=\"[^\"]*text-decoration:\\s*underline;[^\"]*\"[^>]*>(.*?)</span>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String match = matcher.group(1);
            // quoteReplacement keeps any $ or \ in the captured text literal, so they are not read
            // as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement("<u>" + match + "</u>"));

        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Stores the text and, if the button already exists, shows it at once, so the call works
     * before or after initView. Empty text leaves the label unchanged. Returns this for chaining.
     */
    public PrivacyProtocolView setPositiveText(String text) {
        mPositiveText = text;
        if (mPositiveTV != null && !TextUtils.isEmpty(text)) {
            mPositiveTV.setText(mPositiveText);
        }
        return this;
    }

    /**
     * Hides the negative button, but only if called before initView runs.
     */
    public PrivacyProtocolView setSingleButton() {
        this.mGoneNegative = true;
        return this;
    }

    public void setOnPrivacyViewClickListener(OnPrivacyViewClickListener listener) {
        this.mOnPrivacyClickListener = listener;
    }

}

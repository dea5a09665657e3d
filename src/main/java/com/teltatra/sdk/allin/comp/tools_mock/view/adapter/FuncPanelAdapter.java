/*
 * The adapter builds a fixed two-cell list once and keeps it. The ApiMonitorFunction whose switch
 * the cells show is the instance held here. getView colours each cell from that state. A click
 * hands the adapter, view, position and function to the listener, which does the work.
 */
package com.teltatra.sdk.allin.comp.tools_mock.view.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.comp.tools_mock.common.Constants;
import com.teltatra.sdk.allin.comp.tools_mock.func.ApiMonitorFunction;
import com.teltatra.sdk.allin.comp.tools_mock.func.BaseFunction;
import com.teltatra.sdk.allin.comp.tools_mock.func.CrashTestFunction;

import java.util.Arrays;
import java.util.List;

/** 功能面板的功能格子：API检测开关（关闭时灰色）和测试崩溃；点击交给ItemChildClickListener。 */
public class FuncPanelAdapter extends BaseAdapter {
    /**
     * Arrays.asList gives a fixed-size list, so cells cannot be added or removed after
     * construction.
     */
    private final List<BaseFunction> mFunctions = Arrays.asList(new ApiMonitorFunction(), new CrashTestFunction());
    private ItemChildClickListener<BaseFunction> mItemChildClickListener;

    public void setItemChildClickListener(ItemChildClickListener<BaseFunction> listener) {
        mItemChildClickListener = listener;
    }

    @Override
    public int getCount() {
        return mFunctions.size();
    }

    @Override
    public BaseFunction getItem(int position) {
        return mFunctions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout is looked up by name through ResUtil, and its root must be a TextView for the
        // cast to hold.
        TextView item = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayout(parent.getContext(), "allin_teltatra_game_layout_func_panel_item"), parent, false));
        final BaseFunction function = mFunctions.get(position);
        // Any function other than the API switch counts as on; the switch is on only while
        // enabled, and after changeSwitchEnable turns it off the cell binds gray.
        boolean on = !(function instanceof ApiMonitorFunction) || ((ApiMonitorFunction) function).isSwitchEnable();
        item.setText(function.getFuncName());
        item.setBackgroundColor(on ? Constants.COLOR_BUTTON_BG : Color.GRAY);
        // A new listener on every bind, so a recycled view clicks with its current position and
        // function.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (mItemChildClickListener != null) {
                    mItemChildClickListener.onChildViewClick(FuncPanelAdapter.this, v, position, function);
                }
            }
        });
        return item;
    }
}

/*
 * Holds the panel's log lines in order of arrival. add and clear both call notifyDataSetChanged so
 * the attached list redraws. getView reuses a recycled row when one is given.
 */
package com.teltatra.sdk.allin.comp.tools_mock.view.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 面板日志，新的在后；只在UI线程修改。 */
public class DebugLogAdapter extends BaseAdapter {
    private final List<String> mLogs = new ArrayList<>();

    public void add(String log) {
        mLogs.add(log);
        notifyDataSetChanged();
    }

    public void clear() {
        mLogs.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLogs.size();
    }

    @Override
    public String getItem(int position) {
        return mLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when the list is cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row this adapter makes is a TextView, so a recycled row can be cast back; the
        // style is reapplied on each bind.
        TextView line = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
        line.setTextColor(Color.WHITE);
        line.setTextSize(12);
        line.setText(mLogs.get(position));
        return line;
    }
}

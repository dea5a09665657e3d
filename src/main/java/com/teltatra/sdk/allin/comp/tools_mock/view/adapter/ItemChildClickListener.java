package com.teltatra.sdk.allin.comp.tools_mock.view.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/** A click on a view inside an adapter's item. */
public interface ItemChildClickListener<T> {
    void onChildViewClick(BaseAdapter adapter, View childView, int pos, T itemData);
}

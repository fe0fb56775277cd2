/*
 * Shows a generic list as a popup, one text row per element. The popup content and the row layout
 * are looked up by name through WecanUtil at runtime. Each row's text comes from the element's
 * toString. The click listener is attached straight to the ListView, so it receives the row
 * position and can index the caller's list.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class SpinerPopWindow<T> extends PopupWindow {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; the adapter reads it on each count and row request.
     */
    private List<T> list;

    public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        init(clickListener);
    }

    private void init(AdapterView.OnItemClickListener clickListener) {
        // getIdentifier yields 0 when no layout with this name exists in the app package, and
        // inflating 0 then fails.
        int layout = WecanUtil.getLayout(context, "spiner_window_layout");
        View view = inflater.inflate(layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events and close on back press; the transparent
        // drawable lets the content layout supply all visible styling.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView listView = view.findViewById(WecanUtil.getID(context, "listview"));
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(clickListener);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A null view means no recycled row is available, so a new one is inflated and its
            // TextView is cached in a tagged holder; recycled rows reuse that holder and skip
            // findViewById.
            if (view == null) {
                holder = new ViewHolder();
                int layout = WecanUtil.getLayout(context, "spiner_item_layout");
                view = inflater.inflate(layout, null);
                holder.tvName = view.findViewById(WecanUtil.getID(context, "tv_name"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A null element would throw here, because toString is called on it directly.
            holder.tvName.setText(getItem(i).toString());
            return view;
        }
    }

    private class ViewHolder {
        private TextView tvName;
    }
}

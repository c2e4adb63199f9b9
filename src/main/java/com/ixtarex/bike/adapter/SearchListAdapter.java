/*
 * Shows POI search results as rows with a title and a snippet. A recycled row is reused when the
 * list view passes one; otherwise item_search is inflated.
 */
package com.ixtarex.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ixtarex.bike.R;

import java.util.ArrayList;

/**
 * POI search result row: title and snippet.
 */
public class SearchListAdapter extends BaseAdapter {

    /**
     * Held by reference and expected to be non-null, since getCount calls size() on it directly.
     */
    private ArrayList<PoiItem> list;
    private LayoutInflater inflater;

    public SearchListAdapter(Context context, ArrayList<PoiItem> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are only good until the result list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, parent, false);
        }
        PoiItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.search_item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.search_item_snippet)).setText(item.getSnippet());
        return convertView;
    }
}

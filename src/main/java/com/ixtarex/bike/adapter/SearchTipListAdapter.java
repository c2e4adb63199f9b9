/*
 * Shows tips as rows, with the name on the first line and district plus address on the second.
 * getCount treats a null list as empty, so the list view asks for no rows and getView is not
 * reached while the list is null.
 */
package com.ixtarex.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.ixtarex.bike.R;

import java.util.List;

/**
 * Input-tip and search-history row: name, then district and address. The list may be null
 * (no history yet); getItem returns the Tip itself.
 */
public class SearchTipListAdapter extends BaseAdapter {

    private List<Tip> list;
    private LayoutInflater inflater;

    public SearchTipListAdapter(Context context, List<Tip> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Dereferences the list directly, which is only safe for positions below a non-zero
        // getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_tip, parent, false);
        }
        Tip tip = list.get(position);
        // Null parts become empty strings so the join never prints "null". The two parts are
        // joined with no separator, so district "A District" and address "B Road" show as "A
        // DistrictB Road", and a null address leaves only the district.
        String district = tip.getDistrict() == null ? "" : tip.getDistrict();
        String address = tip.getAddress() == null ? "" : tip.getAddress();
        ((TextView) convertView.findViewById(R.id.search_tip_item_name)).setText(tip.getName());
        ((TextView) convertView.findViewById(R.id.search_tip_item_address)).setText(district + address);
        return convertView;
    }
}

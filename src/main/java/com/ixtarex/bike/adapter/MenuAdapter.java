/*
 * Shared adapter for icon-and-label cells: the public constructor uses the default cell layout,
 * and subclasses pass their own layout through the protected constructor. getView inflates that
 * layout only when no recycled view is given. It then looks up the two fixed view ids and fills
 * them from the MenuModel at that position, so every layout passed in needs both ids or the casts
 * and setters fail.
 */
package com.ixtarex.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.model.MenuModel;

import java.util.ArrayList;

/**
 * Side-menu grid cell: icon and label of a MenuModel. MenuNewAdapter and ShareAdapter show the
 * same two fields in their own row layouts.
 */
public class MenuAdapter extends BaseAdapter {

    private ArrayList<MenuModel> list;
    private LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime, so every cell it creates uses this one layout.
     */
    private int layoutId;

    public MenuAdapter(Context context, ArrayList<MenuModel> list) {
        this(context, list, R.layout.item_menu);
    }

    /** The row layout must hold menu_item_icon (ImageView) and menu_item_name (TextView). */
    protected MenuAdapter(Context context, ArrayList<MenuModel> list, int layoutId) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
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
        // Ids are positions and do not follow an item if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        MenuModel item = list.get(position);
        ((ImageView) convertView.findViewById(R.id.menu_item_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.menu_item_name)).setText(item.getName());
        return convertView;
    }
}

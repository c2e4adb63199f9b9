package com.ixtarex.bike.adapter;

import android.content.Context;

import com.ixtarex.bike.R;
import com.ixtarex.bike.model.MenuModel;

import java.util.ArrayList;

/**
 * Side-menu list row: icon, label and an arrow.
 */
public class MenuNewAdapter extends MenuAdapter {

    public MenuNewAdapter(Context context, ArrayList<MenuModel> list) {
        super(context, list, R.layout.item_menu_new);
    }
}

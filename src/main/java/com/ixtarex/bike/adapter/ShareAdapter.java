package com.ixtarex.bike.adapter;

import android.content.Context;

import com.ixtarex.bike.R;
import com.ixtarex.bike.model.MenuModel;

import java.util.ArrayList;

/**
 * Share-dialog grid cell (wechat, circle, weibo): icon and label.
 */
public class ShareAdapter extends MenuAdapter {

    public ShareAdapter(Context context, ArrayList<MenuModel> list) {
        super(context, list, R.layout.item_share);
    }
}

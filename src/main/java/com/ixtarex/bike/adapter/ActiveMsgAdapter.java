/*
 * Binds banner items to list rows: getView reuses a recycled row or inflates one, fills in the
 * title and creation time, and asks the adapter's ImageLoader for the small picture. The bitmap
 * arrives later through a callback, so the image view is cleared and tagged with the picture
 * address first, and the callback draws only while that tag still matches. A click on the whole
 * row starts WebViewActivity2 with the item's page address in the "url" extra.
 */
package com.ixtarex.bike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.modelold.AppData;
import com.ixtarex.bike.module.WebViewActivity2;
import com.ixtarex.bike.util.ImageLoader;

import java.util.ArrayList;

/**
 * 活动中心 row: a banner's picture, title and time; tapping it opens the banner's page, as the
 * banner pager (ActivitiesPopupWindow) does.
 */
public class ActiveMsgAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference, so changes to it show up only after
     * notifyDataSetChanged.
     */
    private ArrayList<AppData.BannerItem> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public ActiveMsgAdapter(Context context, ArrayList<AppData.BannerItem> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        // One loader per adapter serves the picture request of every row.
        this.imageLoader = new ImageLoader(context);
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
        // The position is used as the id, so an id does not stay with its item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_active_msg, parent, false);
        }
        final AppData.BannerItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.active_msg_item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.active_msg_item_time)).setText(item.getCreateTime());
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.active_msg_item_img);
        // The tag tells a recycled row's late bitmap from the one it now shows.
        imageView.setTag(item.getSmallPicicture());
        // Clearing the image first keeps a recycled row from showing the previous item's picture
        // until the new bitmap comes in.
        imageView.setImageDrawable(null);
        imageLoader.loadImage(item.getSmallPicicture(), item.getSmallPicicture(), new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoad(String key, Bitmap bitmap) {
                if (key.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        // The listener is set again on every bind. Without this, a recycled row would open the
        // page of the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity2.class);
                intent.putExtra("url", item.getHtmlUrl());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}

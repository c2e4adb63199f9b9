/*
 * Shows a full-screen popup that pages through promotional images in a ViewPager, with a
 * RadioGroup of small dots as the page indicator. Both setBannerItems, which reads
 * Constants.bannerItems, and setActive, which takes the caller's list, rebuild the pages and the
 * dots together, one dot per item in the same order, so page i always matches dot i. Each image
 * loads asynchronously through the ImageLoader. Each image view's tag holds its item's HTML URL,
 * which the shared click listener opens in WebViewActivity2.
 */
package com.ixtarex.bike.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixtarex.bike.R;
import com.ixtarex.bike.adapter.ImageAdapter;
import com.ixtarex.bike.model.ActiveInfo;
import com.ixtarex.bike.modelold.AppData;
import com.ixtarex.bike.module.WebViewActivity2;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.ImageLoader;

import java.util.ArrayList;

public class ActivitiesPopupWindow extends PopupWindow {
    private final String TAG = "ActivitiesPopupWindow";

    private RadioGroup group;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader = new ImageLoader(context);

    public ActivitiesPopupWindow(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);// 获取填充器
        View contentView = inflater.inflate(R.layout.pop_activities,null);
        init(contentView);
    }

    public void init(View contentView){
        setContentView(contentView);//添加布局
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        group = contentView.findViewById(R.id.activities_group);
        viewPager = contentView.findViewById(R.id.activities_viewPager);

        contentView.findViewById(R.id.ble_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the indicator in step with swipes: page i checks the dot at child index i,
                // which holds only because setBannerItems and setActive build both lists in the
                // same loop.
                group.check(group.getChildAt(i).getId());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Requests the item's small picture, passing its URL as both source and tag; the callback
     * applies the bitmap only if the returned tag still equals that URL, and then hides the tip
     * view that sits over the image.
     */
    public void loadImage(final View tip, final ImageView imageView, final AppData.BannerItem bannerItem){
        imageLoader.loadImage(bannerItem.getSmallPicicture(), bannerItem.getSmallPicicture(), new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoad(String tag, Bitmap bitmap) {
                if(tag.equals(bannerItem.getSmallPicicture())){
                    tip.setVisibility(View.INVISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Same loading and tag check as the banner overload, for activity items.
     */
    public void loadImage(final View tip, final ImageView imageView, final ActiveInfo.ActiveItem activeItem){
        imageLoader.loadImage(activeItem.getSmallPicicture(), activeItem.getSmallPicicture(), new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoad(String tag, Bitmap bitmap) {
                if(tag.equals(activeItem.getSmallPicicture())){
                    tip.setVisibility(View.INVISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void setBannerItems(){
        ArrayList<View> viewList = new ArrayList<>();
        // Clears the old dots first; otherwise a second call would leave extra dots and break the
        // page-to-dot index match.
        group.removeAllViews();

        // Each dot is 25 by 25 with a 30 left margin, and these constructor values are pixels, not
        // density-independent units.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(25,25);
        params.setMargins(30,0,0,0);
        for(final AppData.BannerItem item : Constants.bannerItems){
            View view = inflater.inflate(R.layout.item_img,null);
            ImageView imageView = view.findViewById(R.id.item_img_imageView);
            loadImage(view.findViewById(R.id.item_img_tip),imageView,item);
            imageView.setOnClickListener(onClickListener);
            viewList.add(view);
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_radio,null);
            group.addView(radioButton,params);
            // This URL tag is what the shared click listener reads to decide which page to open.
            imageView.setTag(item.getHtmlUrl());
        }
        // With an empty list no dot exists, so the first-dot check is skipped and the pager gets
        // an adapter with no pages.
        if(group.getChildCount() > 0)
            group.check(group.getChildAt(0).getId());

        viewPager.setAdapter(new ImageAdapter(viewList));
    }

    /**
     * Same rebuild as setBannerItems but from the given list; here the tag is set before the
     * listener, and both are in place before any tap can arrive.
     */
    public void setActive(ArrayList<ActiveInfo.ActiveItem> itemArrayList){
        ArrayList<View> viewList = new ArrayList<>();
        group.removeAllViews();

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(25,25);
        params.setMargins(30,0,0,0);
        for(final ActiveInfo.ActiveItem item : itemArrayList){
            View view = inflater.inflate(R.layout.item_img,null);
            ImageView imageView = view.findViewById(R.id.item_img_imageView);
            loadImage(view.findViewById(R.id.item_img_tip),imageView,item);
            imageView.setTag(item.getHtmlUrl());
            imageView.setOnClickListener(onClickListener);
            viewList.add(view);
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_radio,null);
            group.addView(radioButton,params);
        }
        if(group.getChildCount() > 0)
            group.check(group.getChildAt(0).getId());

        viewPager.setAdapter(new ImageAdapter(viewList));
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before
     * setBannerItems or setActive attach it, and it reads context only at click time, after the
     * constructor has set it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String uri = (String)view.getTag();
            Intent intent = new Intent(context, WebViewActivity2.class);
            intent.putExtra("url",uri);
            context.startActivity(intent);
        }
    };
}

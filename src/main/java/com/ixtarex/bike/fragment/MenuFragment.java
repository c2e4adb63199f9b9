/*
 * Builds the side menu screen, made of a user header (avatar, name, tip), a grid and a list of
 * menu entries, and a banner image. Clicks from both the grid and the list go through
 * onMenuItemClicked, which takes a position code: codes 0–3 open screens only for logged-in users,
 * and codes 4–5 open a web view for anyone. Login state comes from the shared Constants.userModel,
 * where null means a guest. updateView redraws the header from that state, and onResume reloads
 * the banner from Constants.BANNER_HTML. Avatar and tip clicks pass through BaseFragment's onClick
 * to onClicked.
 */
package com.ixtarex.bike.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.adapter.MenuAdapter;
import com.ixtarex.bike.adapter.MenuNewAdapter;
import com.ixtarex.bike.model.MenuModel;
import com.ixtarex.bike.module.AuthenticationActivity;
import com.ixtarex.bike.module.CouponActivity;
import com.ixtarex.bike.module.LoginActivity;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.MsgActivity;
import com.ixtarex.bike.module.PersonalActivity;
import com.ixtarex.bike.module.TripActivity;
import com.ixtarex.bike.module.WalletActivity;
import com.ixtarex.bike.module.WebViewActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.ImageLoader;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;

import java.util.ArrayList;

public class MenuFragment extends BaseFragment {

    private final String TAG = MenuFragment.class.getSimpleName();

    /**
     * These views are assigned in initView during onCreateView, then read by updateView, onResume
     * and the click handlers.
     */
    private ImageView avatarImg;
    private TextView name;
    private TextView tip;
    private ImageView bannerView;
    private ImageLoader imageLoader;

    /**
     * Creates the image loader once per fragment instance, and each onResume reuses it.
     */
    public MenuFragment() {
        imageLoader = new ImageLoader(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the framework adds
        // the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A blank banner address skips the load, and the banner keeps whatever image it already
        // shows.
        if (StringUtils.isNotBlank(Constants.BANNER_HTML)) {
            // The same string serves as both the address and the key for the load.
            imageLoader.loadImage(Constants.BANNER_HTML, Constants.BANNER_HTML, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoad(String url, Bitmap bitmap) {
                    // If BANNER_HTML changed while a load was running, the bitmap from the older
                    // address is ignored instead of replacing the banner.
                    if (Constants.BANNER_HTML.equals(url)) {
                        bannerView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    private void initView(View rootView) {
        avatarImg = (ImageView) rootView.findViewById(R.id.menu_avatar);
        name = (TextView) rootView.findViewById(R.id.menu_name);
        tip = (TextView) rootView.findViewById(R.id.menu_tip);
        GridView gridView = (GridView) rootView.findViewById(R.id.menu_gridView);
        // Grid items come from getMenuList, whose order differs from the list's: each grid
        // position is mapped to the list position of the same entry.
        gridView.setAdapter(new MenuAdapter(getActivity(), getMenuList()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps each grid position to a switch code. For example, grid position 1 (travel)
                // becomes code 2 and opens trips, and position 3 (setting) becomes code 5 and
                // opens the settings web view. The array length must equal the grid's entry count
                // of five, or a click throws ArrayIndexOutOfBoundsException.
                onMenuItemClicked(new int[]{0, 2, 3, 5, 4}[position]);
            }
        });

        bannerView = (ImageView) rootView.findViewById(R.id.menu_banner);

        ListView listView = (ListView) rootView.findViewById(R.id.menu_listView);
        listView.setAdapter(new MenuNewAdapter(getActivity(), getMenuListNew()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are used directly as codes, because getMenuListNew puts its six
                // entries in the same order as the switch cases.
                onMenuItemClicked(position);
            }
        });

        // Name and banner clicks also reach onClicked, which only acts on the avatar and tip ids.
        avatarImg.setOnClickListener(this);
        name.setOnClickListener(this);
        tip.setOnClickListener(this);
        bannerView.setOnClickListener(this);
    }

    /**
     * This method needs onCreateView to have run first, since it writes to the view fields set in
     * initView. It shows one of three header states: guest, logged in without a certId, or
     * certified.
     */
    public void updateView() {
        if (Constants.userModel == null) {//游客
            avatarImg.setImageResource(R.mipmap.avantar_bg_gray);
            tip.setText(getString(R.string.register_login));
            tip.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
        } else {//用户
            avatarImg.setImageResource(R.mipmap.avantar_bg);
            if (StringUtils.isBlank(Constants.userModel.getCertId())) {//无认证
                tip.setText("完成身份认证");
                tip.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
            } else {
                String telno = Constants.userModel.getTelno();
                if (StringUtils.isNotBlank(telno)) {
                    // A certified user is shown as "u_" followed by the phone number. When the
                    // phone number is blank, the last saved account is used after the same prefix.
                    name.setText("u_" + telno);
                } else {
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getActivity());
                    name.setText("u_" + sharedPreferencesUtils.getLastAccount());
                }
                tip.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Codes 0–3 need a login, and a guest gets the login dialog instead. Codes 4 and 5 both open
     * WebViewActivity, with a "type" extra of "2" for the guide and "1" for settings. Any other
     * code does nothing.
     */
    private void onMenuItemClicked(int position) {
        switch (position) {
            case 0://钱包
                startActivityIfLogin(new Intent(getActivity(), WalletActivity.class));
                break;
            case 1://优惠券
                startActivityIfLogin(new Intent(getActivity(), CouponActivity.class));
                break;
            case 2://行程
                startActivityIfLogin(new Intent(getActivity(), TripActivity.class));
                break;
            case 3://消息通知
                startActivityIfLogin(new Intent(getActivity(), MsgActivity.class));
                break;
            case 4://使用教程
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case 5://系统设置
                Intent setting = new Intent(getActivity(), WebViewActivity.class);
                setting.putExtra("type", "1");
                startActivity(setting);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.menu_avatar:
                // A logged-in user goes to the personal screen. A guest is sent to the login
                // screen.
                if (Constants.userModel != null) {
                    startActivity(new Intent(getActivity(), PersonalActivity.class));
                } else {
                    // Started from the activity with request code MainActivity.LOGIN, so the result
                    // goes to the activity rather than this fragment.
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), MainActivity.LOGIN);
                }
                break;
            case R.id.menu_tip:
                tipClicked();
                break;
            default:
                break;
        }
    }

    /**
     * A guest is sent to login and an uncertified user to authentication. A certified user gets no
     * action here, and updateView hides the tip in that state anyway.
     */
    private void tipClicked() {
        if (Constants.userModel == null) {
            getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), MainActivity.LOGIN);
        } else if (StringUtils.isBlank(Constants.userModel.getCertId())) {
            startActivity(new Intent(getActivity(), AuthenticationActivity.class));

        }
    }

    /**
     * Only checks whether userModel is non-null, with no check on certification.
     */
    private void startActivityIfLogin(Intent intent) {
        if (Constants.userModel != null) {
            startActivity(intent);
        } else {
            showLoginTipDialog();
        }
    }

    /**
     * The confirm button starts LoginActivity through the fragment's plain startActivity, so no
     * MainActivity.LOGIN result comes back, unlike the avatar and tip paths. The close button only
     * lets the dialog dismiss.
     */
    public void showLoginTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("您还未登录，是否现在登录?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * Holds five entries without coupon.
     */
    private ArrayList<MenuModel> getMenuList() {
        // The order wallet, travel, message, setting, guide is what the mapping array {0, 2, 3, 5,
        // 4} in initView relies on. Reordering this list means updating that array to match.
        ArrayList<MenuModel> menuList = new ArrayList<>();
        menuList.add(new MenuModel("wallet", getString(R.string.wallet), R.mipmap.icon_wallet));
        menuList.add(new MenuModel("travel", getString(R.string.travel), R.mipmap.icon_trip));
        menuList.add(new MenuModel("message", getString(R.string.message), R.mipmap.icon_message));
        menuList.add(new MenuModel("setting", getString(R.string.setting), R.mipmap.icon_setting));
        menuList.add(new MenuModel("guide", getString(R.string.guide), R.mipmap.serve_ico));
        return menuList;
    }

    /**
     * The six entries follow switch codes 0–5 in order: wallet, coupon, travel, message, guide,
     * setting.
     */
    private ArrayList<MenuModel> getMenuListNew() {
        ArrayList<MenuModel> menuList = new ArrayList<>();
        menuList.add(new MenuModel("wallet", "我的钱包", R.mipmap.wallet_icon));
        menuList.add(new MenuModel("coupon", "我的优惠券", R.mipmap.coupon_ico));
        menuList.add(new MenuModel("travel", "我的行程", R.mipmap.kilo_icon));
        menuList.add(new MenuModel("message", "我的消息", R.mipmap.message_icon));
        menuList.add(new MenuModel("guide", getString(R.string.guide), R.mipmap.service_icon));
        menuList.add(new MenuModel("setting", getString(R.string.setting), R.mipmap.setting_icon));
        return menuList;
    }
}

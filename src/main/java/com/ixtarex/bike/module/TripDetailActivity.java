/*
 * Shows one finished ride. A TripItemOld arrives as JSON under the "item" extra and fills the
 * duration, carbon, distance, calorie and bike-number labels. Its track string is parsed into
 * points, which are drawn as a polyline on an AMap 2D map with a marker at the last point. The
 * MapView is created before the extras are read, because drawing the track needs aMap, and the map
 * view's onResume and onPause are forwarded from the activity. The title bar's more action first
 * writes a PNG of the whole window to external storage, then opens the OnekeyShare panel, which
 * attaches that image when filePath points at it.
 */
package com.ixtarex.bike.module;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.ixtarex.bike.R;
import com.ixtarex.bike.adapter.ShareAdapter;
import com.ixtarex.bike.model.MenuModel;
import com.ixtarex.bike.modelold.RidingPoints;
import com.ixtarex.bike.modelold.TripItemOld;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TripDetailActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;
    /**
     * Taken from mapView once in initMapView; every overlay and camera call in this class goes
     * through it.
     */
    private AMap aMap;
    /**
     * Built on the first showShareDialog call and reused on later calls.
     */
    private Dialog shareDialog;
    /**
     * Set by screenshot once the window yields a drawing cache, before the file is written; stays
     * null until then, and is null again when the file could not be written.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);

        // Order matters: init ends in initRidingLine, which adds overlays to aMap, so the map must
        // exist first.
        initMapView(savedInstanceState);
        init();
    }

    private void init() {
        setTitle(getString(R.string.trip_detail), "分享");
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String json = bundle.getString("item");
            if(StringUtils.isNotBlank(json)){
                // A missing, blank or unparsable item leaves every label at its layout default and
                // draws no track.
                TripItemOld item = (TripItemOld) ObjUtils.json2Obj(json,TripItemOld.class);
                if(item != null){
                    String duration = item.getDuration();
                    if(StringUtils.isNotBlank(duration)){
                        // The label shows durationSeconds/60 with integer division, so 125 becomes 2 and
                        // anything under 60 shows 0.
                        int durationSeconds = Integer.parseInt(duration);
                        Log.d(TAG, "骑行时间: "+durationSeconds);
                        TextView durationView = (TextView) findViewById(R.id.trip_dt);
                        durationView.setText(""+durationSeconds/60);
                    }
                    String distance = item.getDistance();
                    if(StringUtils.isNotBlank(distance)){
                        TextView carbonView  = (TextView) findViewById(R.id.trip_g);
                        // The carbon figure is derived from the distance string by
                        // Utils.getCarbon; the label is left unset when the distance is blank.
                        carbonView.setText(Utils.getCarbon(distance));
                    }
                    ((TextView) findViewById(R.id.trip_ds)).setText(item.getDistance());
                    ((TextView) findViewById(R.id.trip_c)).setText(item.getCaloriecsp());
                    ((TextView) findViewById(R.id.trip_bikeNum)).setText("自行车编号    "+item.getRfid());

                    // The track is a second JSON string nested in the item; a blank or malformed
                    // one leaves the map without a line.
                    initRidingLine(item.getTrack_str());
                }
            }
        }
    }

    private void initMapView(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.main_mapView);
        mapView.onCreate(savedInstanceState);
        // aMap is null on first creation, so the map instance is taken from the view once.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        // Zoom is applied once the map has loaded; changeMapCenter also sets level 18, so the view
        // ends there whichever runs last.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                zoomMapTo(18.0f);
            }
        });
    }

    private void initRidingLine(String json) {
        if(StringUtils.isNotBlank(json)){
            try {
                RidingPoints ridingPoints = (RidingPoints) ObjUtils.json2Obj(json, RidingPoints.class);
                if(ridingPoints != null){
                    ArrayList<RidingPoints.LLPoint> points = ridingPoints.getPoints();
                    if(points != null && points.size() > 0){
                        ArrayList<LatLng> pointsList = new ArrayList<LatLng>();
                        for(RidingPoints.LLPoint point : points){
                            // Coordinates are stored as strings. One unparsable point throws
                            // before addPolyline, and the catch below then skips the line, the
                            // marker and the camera move.
                            pointsList.add(new LatLng(Double.parseDouble(point.getLatitude()),Double.parseDouble(point.getLongitude())));
                        }
                        PolylineOptions options = new PolylineOptions();
                        options.width(10).color(getResources().getColor(R.color.riding_line));
                        options.addAll(pointsList);
                        // Segments follow geodesic curves instead of straight screen lines.
                        options.geodesic(true);
                        aMap.addPolyline(options);

                        // The last point is the end of the ride, so the marker and camera centre
                        // go there.
                        if(pointsList.size() > 0){
                            addMarker(pointsList.get(pointsList.size()-1));
                            changeMapCenter(pointsList.get(pointsList.size()-1));
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private void addMarker(LatLng latLng){
        //添加标记
        View view = LayoutInflater.from(this).inflate(R.layout.map_marker_loc,null);
        // The inflated layout is rendered into a bitmap for the icon, and anchor 0.5, 0.5 centres
        // that icon on the point.
        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)).zIndex(0).position(latLng);
        options.anchor(0.5f,0.5f);
        aMap.addMarker(options);
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMoreClicked(View view) {
        super.onMoreClicked(view);
        // The screenshot is taken first so that filePath is already set when showShare checks it.
        screenshot();
        showShare();
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("共享单车，我选骑行乐！");
        oks.setTitleUrl("http://share.example:3333/download/app.html?b=591001002525");
        oks.setText("扫码即可开锁，路边指定区域还车，半小时只需0.5元！快来和骑行乐一起骑行吧！");
        // 附带截图（仅当截图已保存时）
        if(filePath != null && filePath.contains("screenshot.png")){
            oks.setImagePath(filePath);
        }

        oks.setUrl("http://share.example:3333/download/app.html?b=591001002525");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(this);
    }
    private void screenshot() {
        // The decor view holds the whole window, title bar included; the drawing cache stays
        // enabled after the capture.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if(bitmap != null) {
            try {
                // The file name is fixed, so each share overwrites the previous screenshot.
                filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "screenshot.png";
                File file = new File(filePath);
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();
            } catch (Exception e) {
                // No screenshot was saved, so none is shared.
                filePath = null;
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Only the cancel button inside the share dialog is routed here.
        switch (v.getId()){
            case R.id.share_cancel:
                if(shareDialog != null && shareDialog.isShowing()){
                    shareDialog.dismiss();
                }
                break;
        }
    }
    public void showShareDialog(){
        if(shareDialog == null){
            // The dialog and its grid of share targets are built once; later calls only show it
            // again.
            shareDialog = new Dialog(this,R.style.sharedialog);

            View view = getLayoutInflater().inflate(R.layout.dialog_share,null);
            shareDialog.setContentView(view);

            view.findViewById(R.id.share_cancel).setOnClickListener(this);
            ((GridView)view.findViewById(R.id.share_gridView)).setAdapter(new ShareAdapter(this,getMenuList()));

            Window window = shareDialog.getWindow();
            // Bottom gravity plus MATCH_PARENT width makes the dialog span the full screen width
            // along the bottom edge.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(p);
        }
        shareDialog.show();
    }
    private ArrayList<MenuModel> getMenuList() {
        ArrayList<MenuModel> menuList = new ArrayList<MenuModel>();
        // Entries appear in the grid in this order; the first argument tags each target.
        menuList.add(new MenuModel("wechat",getString(R.string.share_wechat),R.mipmap.share_wechat));
        menuList.add(new MenuModel("circle",getString(R.string.share_circle),R.mipmap.share_circle));
        menuList.add(new MenuModel("weibo",getString(R.string.share_weibo),R.mipmap.share_weibo));
        return menuList;
    }
    /**
     * 调整地图中心
     * @param latLng
     */
    private void changeMapCenter(LatLng latLng) {
        // Zoom 0 here is replaced at once by zoomMapTo(18f); tilt and bearing stay 0.
        CameraPosition cameraPosition = new CameraPosition(latLng,0,0,0);
        aMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
        zoomMapTo(18f);
    }
    /**
     * 设置地图缩放级别
     */
    private void zoomMapTo(float zoomLevel) {
        // Moves the camera at once, without animation.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }
}

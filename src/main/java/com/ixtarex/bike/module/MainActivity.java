/*
 * Runs the main map screen of a bike-rental app. It tracks the user's position, shows nearby bikes
 * or stations as markers, draws a walking route to a tapped marker, and switches into a riding
 * view with a timer, a track line and ride figures. Location fixes arrive in onLocationChanged,
 * which stores the static myLocation and asks MainBusinessOld to search around that point;
 * MainBusinessOld is built with this activity as its view, and the loadBike and loadStation
 * callbacks redraw the markers. isRiding changes only in startRiding and stopRiding, which are
 * reached from the QR scan result, refreshUserModel and the broadcasts handled by ridingReceiver.
 * onCreate must run init before initMapView, the receiver is registered only between onResume and
 * onPause, and location updates start in onResume and stop in onPause.
 */
package com.ixtarex.bike.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.BleBusinessOld;
import com.ixtarex.bike.businessold.MainBusinessOld;
import com.ixtarex.bike.businessold.UserBusinessOld;
import com.ixtarex.bike.fragment.MenuFragment;
import com.ixtarex.bike.interfaces.IBleView;
import com.ixtarex.bike.interfaces.IMainView;
import com.ixtarex.bike.interfaces.IUserView;
import com.ixtarex.bike.model.ActiveInfo;
import com.ixtarex.bike.modelold.BikesInfo;
import com.ixtarex.bike.modelold.BorrowRsp;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.modelold.RidingPoint;
import com.ixtarex.bike.modelold.StationInfo;
import com.ixtarex.bike.new_function_for_wuyishan.StationInfoItem;
import com.ixtarex.bike.service.BikeService;
import com.ixtarex.bike.service.BleService;
import com.ixtarex.bike.service.RidingService;
import com.ixtarex.bike.util.BikePermission;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.DownloadApp;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.MyWalkRouteOverlay;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.Timing;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;
import com.ixtarex.bike.view.ActivitiesPopupWindow;
import com.ixtarex.bike.view.BlePopupWindow;
import com.ixtarex.bike.view.LoginTipPopupWindow;
import com.ixtarex.bike.view.MyDrawerLayout;
import com.ixtarex.bike.view.RoundProgressBar;
import com.ixtarex.bike.view.ServiceDialog;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener,AMap.OnMarkerClickListener,IMainView, AMap.OnInfoWindowClickListener, IBleView, AMap.InfoWindowAdapter, RouteSearch.OnRouteSearchListener, IUserView, GeocodeSearch.OnGeocodeSearchListener {
    private final String TAG="MainActivity";
    /**
     * Request code for the QR scanner started in scan; onActivityResult routes its result to
     * onScanQRRsp.
     */
    private final int SCAN_QR=10001;
    /**
     * Request code for SearchActivity; onActivityResult hands the returned Intent to onSearchRsp.
     */
    private final int SEARCH=10002;
    /**
     * Public so it can be used outside this class; when a result comes back with this code,
     * onActivityResult only refreshes the side menu.
     */
    public static final int LOGIN=10003;

    private AMap aMap;
    private MapView mapView;
    /**
     * Elapsed ride time in seconds. setRidingInfo seeds it from the lend time, and each one-second
     * tick of ridingTimer adds one.
     */
    private int ridingTimeCount=0;
    /**
     * Current ride record, re-read from mainBusinessOld.getRidingInfo() before each ride
     * transition; it is null when the business layer has no ride, and the methods that read it
     * guard against that.
     */
    private RidingInfo ridingInfo;
    /**
     * Bluetooth tip popup. stopRiding keeps the reference so it can dismiss the popup if it is
     * still showing.
     */
    private BlePopupWindow bleTipPop;

    /**
     * 定位参数
     */
    private AMapLocationClient locationClient;
    /**
     * Rebuilt on every call to location(), so the latest Constants.locationInterval is applied
     * each time.
     */
    private AMapLocationClientOption locationOption;

    /**
     * 主页面内容围绕着的定位图标
     */
    private Marker locMarker;


    /**
     * Static last successful fix (error code 0). It stays null until the first fix, so searches,
     * recentring and walking routes are skipped until then.
     */
    public static AMapLocation myLocation=null;
    /**
     * Only the first successful fix recentres the map, shows the centre marker and starts a
     * search, so later fixes do not pull the camera away from where the user panned.
     */
    private boolean isFirstLoc=true;

    /**
     * Panels for the tapped station or destination (bikes, seats, address, walking distance and
     * time) and the figures shown while riding.
     */
    private TextView stationBikes,stationSeats,addr,distance,duration,ridingDistance,ridingTime,ridingCal;
    private GeocodeSearch geocodeSearch;
    private RegeocodeQuery geoQuery;

    private RouteSearch routeSearch;
    private MyWalkRouteOverlay walkRouteOverlay;
    /**
     * True while the riding view is active. Bike and station results and camera moves are ignored
     * then, so search markers cannot overwrite the ride track.
     */
    private boolean isRiding=false;
    private MainBusinessOld mainBusinessOld;
    private LinearLayout stationContent;
    private LinearLayout tabBike,tabStation;
    // 0 - bike; 1 - station
    private int tabPosition=0;

    private MenuFragment menuFragment;
    private UserBusinessOld userBusinessOld;
    private ImageView scanQR;

    private BleBusinessOld bleBusinessOld;
    /**
     * Snippet of the last tapped marker. The markers built here use "bike", "redbike" or
     * "station", and onMarkerClick acts only on those.
     */
    String markerType;
    private TextView bikeNum;
    private TextView redRule,ridingDurUnit;

    /**
     * Camera target of the last search triggered by camera movement. It is null until the first
     * camera stop after a fix, and it lets refresh and onResume search where the user last looked.
     */
    private LatLng lastPosition=null;
    private RoundProgressBar redProgressBar;
    private SharedPreferencesUtils spUtils;
    /**
     * Ride track polyline. It is built from the first riding broadcast or from stored points, then
     * extended one point per broadcast, and stopRiding discards it for statuses 0 and 1 so the
     * next ride starts empty.
     */
    private PolylineOptions pLine;
    private MyDrawerLayout mDrawerLayout;

    /**
     * Created on the first call to service() and reused afterwards.
     */
    private ServiceDialog serviceDialog;


    /**
     * init must run before initMapView, because the map setup reads spUtils and its camera
     * listener uses mainBusinessOld, and init creates both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init(savedInstanceState);
        initMapView(savedInstanceState);
    }

    /**
     * Resumes the map, rebuilds the location client, re-registers broadcasts, reconciles the ride
     * state with the stored ride record, and then refreshes either the ride figures or the
     * nearby-bike search.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        location();
        // The same receiver is registered once per action; the single unregisterReceiver in
        // onPause removes all of these registrations together.
        if(ridingReceiver!=null){
            registerReceiver(ridingReceiver,new IntentFilter(Constants.ACTION_SEND_RIDING_MESSAGE));
            registerReceiver(ridingReceiver,new IntentFilter(Constants.ACTION_RETURN_BIKE_SUCC));
            registerReceiver(ridingReceiver,new IntentFilter(Constants.ACTION_LEND_BIKE_FAIL));
            registerReceiver(ridingReceiver,new IntentFilter(Constants.ACTION_LOCK));
            registerReceiver(ridingReceiver,new IntentFilter(Constants.ACTION_SCAN_TIMEOUT_CONN));
            registerReceiver(ridingReceiver,new IntentFilter(Constants.ACTION_RETURN_SUCC));
            registerReceiver(ridingReceiver,new IntentFilter(Constants.ACTION_ACTIVITY));
            registerReceiver(ridingReceiver,new IntentFilter(Constants.ACTION_TEM_PARK));
        }
        // Only a logged-in user can have a ride, so the user info, side menu and ride checks are
        // skipped when Constants.userModel is null.
        if (Constants.userModel!=null){

            userBusinessOld.queryUserInfo();
            menuFragment.updateView();

            ridingInfo=mainBusinessOld.getRidingInfo();
            // 正在骑行（急停时由 refreshUserModel 显示临时停车）
            if (((Constants.isGoRiding && "1".equals(Constants.userModel.getBorrowStatus())) || Constants.isBleRiding) && ridingInfo != null && !Constants.isTemPark) {
                // 骑行结束
                if ("1".equals(ridingInfo.getExtends1())) {
                    // Status 1 clears the riding view without opening the result page, and
                    // returnBike then completes the return on the business side.
                    stopRiding(1, null);
                    bleBusinessOld.returnBike();
                }else {
                    // 骑行中
                    startRiding();
                }
            }
        }
        // While riding, the elapsed time and distance are re-read from ridingInfo. Otherwise
        // location restarts and bikes are searched around the last camera target, or around the
        // last fix if there is no camera target yet.
        if(isRiding){
            setRidingInfo(ridingInfo);
        }else {
            // 在主界面中获取定位信息
            if (locationClient != null)
                locationClient.startLocation();
            if(lastPosition!=null){
                mainBusinessOld.searchBike(lastPosition.latitude, lastPosition.longitude);
            }else {
                if (myLocation != null) {
                    mainBusinessOld.searchBike(myLocation.getLatitude(), myLocation.getLongitude());
                }
            }
        }
    }

    /**
     * Shows one-off popups once the window can host them; showAtLocation needs the root view
     * attached.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus){
            // Constants.isShowTipBefore is set before the popup opens, so later focus gains in the
            // same ride do not show it again unless that flag is cleared.
            if( Constants.isBleRiding&& isRiding && !Constants.isShowTipBefore ){
                Logs.l("MainActivity","show ble pop");
                Constants.isShowTipBefore=true;
                bleTipPop=new BlePopupWindow(this);
                bleTipPop.showAtLocation(getRootView(this), Gravity.CENTER,0,0);
            }
            // Limits the banner to one showing per day. The stored date is compared with today's
            // date and replaced before the banner is shown.
            if(Constants.bannerItems!=null && Constants.bannerItems.size()>0 && !spUtils.getBannerShowDate().equals(DateUtils.getNowDateYMD())){
                spUtils.setBannerShowDate(DateUtils.getNowDateYMD());
                showBanner();
            }
        }
    }

    /**
     * Undoes onResume: the receiver stops getting ride broadcasts and the location client stops,
     * so no map updates arrive while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if(ridingReceiver!=null)
            unregisterReceiver(ridingReceiver);
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Creates the business helpers with this activity as both context and view callback, binds the
     * views, hooks the drawer, and starts the version check and auto-login.
     */
    private void init(Bundle savedInstanceState){
        mainBusinessOld=new MainBusinessOld(this,this);
        userBusinessOld=new UserBusinessOld(this,this);
        bleBusinessOld=new BleBusinessOld(this,this);
        spUtils=new SharedPreferencesUtils(this);
        tabBike=(LinearLayout)findViewById(R.id.main_tabBike);
        tabStation=(LinearLayout)findViewById(R.id.main_tabStation);
        menuFragment=(MenuFragment)getFragmentManager().findFragmentById(R.id.main_menu);
        stationContent=(LinearLayout)findViewById(R.id.main_stationContent);
        stationBikes=(TextView)findViewById(R.id.main_bikes);stationSeats=(TextView)findViewById(R.id.main_seats);
        addr=(TextView)findViewById(R.id.main_destination);
        distance=(TextView)findViewById(R.id.main_distance);duration=(TextView)findViewById(R.id.main_duration);
        ridingDistance=(TextView)findViewById(R.id.main_ridingDistance);
        ridingTime=(TextView)findViewById(R.id.main_ridingTime);
        ridingCal=(TextView)findViewById(R.id.main_ridingCal);
        ridingDurUnit=(TextView)findViewById(R.id.main_ridingDurUnit);
        scanQR=(ImageView)findViewById(R.id.main_scanQR);
        bikeNum=(TextView)findViewById(R.id.main_bikeNum);
        redRule=(TextView)findViewById(R.id.main_redRule);
        redProgressBar=(RoundProgressBar)findViewById(R.id.main_redProgressBar);
        // The red-packet progress starts at 50 here; the ride timer overwrites it each tick while
        // the red-bike panel is visible.
        redProgressBar.setProgress(50);

        mDrawerLayout=(MyDrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            // Closing the drawer turns on the map's gestures, zoom buttons and location layer;
            // note that this enables the zoom controls that initMapView switched off.
            @Override
            public void onDrawerClosed(View drawerView) {
                aMap.getUiSettings().setZoomControlsEnabled(true);
                aMap.getUiSettings().setAllGesturesEnabled(true);
                aMap.setMyLocationEnabled(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // The help entry is hidden for users who are already logged in; geoQuery hides it as well
        // once a marker is tapped.
        if (Constants.userModel!=null){
            findViewById(R.id.main_help).setVisibility(View.GONE);
        }
        checkNewVersion();
        // Without a user model, auto-login is attempted; a result that produces a user later
        // reaches refreshUserModel.
        if (Constants.userModel==null)
            mainBusinessOld.autoLogin();
    }

    /**
     * Sets up the map view, map listeners and geocoder. MapView needs the saved state passed to
     * its onCreate, just as the other lifecycle calls are forwarded to it.
     */
    private void initMapView(Bundle savedInstanceState){

        // The permission request is asynchronous, so map setup continues; a denial is handled in
        // onRequestPermissionsResult.
        if (!BikePermission.isLocationPermission(this)){
            BikePermission.reqLocationPermission(this);
        }

        mapView=(MapView)findViewById(R.id.main_mapView);
        mapView.onCreate(savedInstanceState);

        if(aMap==null){
            aMap=mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        geocodeSearch=new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

       // Builds the location client here; updates only start in onResume's startLocation.
       location();

        /*
         * 定位到上次的位置
         */
        LatLng lastLocPosition=spUtils.getLastLocPosition();
        // Until a fresh fix arrives, the map opens on the position saved by the last
        // onLocationChanged.
        if(lastLocPosition!=null)
            changeMapCenter(lastLocPosition);
        //设置监听逻辑
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            // Searches again only after the camera has settled at least 150 away from
            // lastPosition, measured by Utils.Distance. For example, if the last search was at A,
            // a pan ending 100 from A does nothing, while one ending 160 away makes that target
            // the new lastPosition and starts a search.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Camera moves before the first fix, or during a ride, never trigger searches.
                if(!isRiding&&myLocation!=null){
                    if (lastPosition==null){
                        lastPosition=cameraPosition.target;
                        mainBusinessOld.startTiming(tabPosition,cameraPosition.target.latitude,cameraPosition.target.longitude);
                    }else {
                        LatLng target=cameraPosition.target;
                        Double moveDistance=Utils.Distance(lastPosition.longitude,lastPosition.latitude,target.longitude,target.latitude);
                        if (moveDistance>=150){
                            Log.i("MainActivity", "MOVE DISTANCE:" + moveDistance);
                            lastPosition = target;
                            mainBusinessOld.startTiming(tabPosition,target.latitude,target.longitude);
                        }
                    }

                }
            }
        });
    }

    /**
     * Shows the activities banner from the items the popup loads itself via setBannerItems.
     */
    private void showBanner(){
        ActivitiesPopupWindow bannerPop=new ActivitiesPopupWindow(this);
        bannerPop.setBannerItems();
        bannerPop.showAtLocation(getRootView(this), Gravity.TOP,0,0);
    }

    /**
     * Shows activity items from the ACTION_ACTIVITY payload. The payload is JSON whose pushList
     * field is itself a JSON string, so it is parsed twice: first into ActiveInfo, then into the
     * item list.
     */
    private void showActive(String activeStr){
        ActiveInfo active=(ActiveInfo) ObjUtils.json2Obj(activeStr,ActiveInfo.class);
        ArrayList<ActiveInfo.ActiveItem> items=(ArrayList<ActiveInfo.ActiveItem>)ObjUtils.json2Obj(active.getPushList(),new TypeToken<ArrayList<ActiveInfo.ActiveItem>>(){}.getType());
        ActivitiesPopupWindow bannerPop=new ActivitiesPopupWindow(this);
        bannerPop.setActive(items);
        bannerPop.showAtLocation(getRootView(this), Gravity.TOP,0,0);
    }

    /**
     * Prepares the single location client with high-accuracy mode and Constants.locationInterval.
     * It does not start updates; onResume and stopRiding call startLocation.
     */
    public void location(){
        // One client is kept, so the one that onPause stops is the one that was started.
        if(locationClient==null)
            locationClient=new AMapLocationClient(this);
        locationOption=new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(Constants.locationInterval);
        locationClient.setLocationOption(locationOption);
    }

    /**
     * Takes a View, matching the Android signature for layout onClick handlers, and toggles the
     * start-side drawer.
     */
    public void swithMenu(View view) {
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else
            mDrawerLayout.openDrawer(Gravity.START);
    }

    public void help(View view) {
        Intent intent=new Intent(this,WebViewActivity.class);
        intent.putExtra("type","4");
        startActivity(intent);
    }

    /**
     * The map is cleared and searched again only when switching from the station tab while not
     * riding and with a fix. Tapping the active tab only resets the tab opacities.
     */
    public void onBikeTabClicked(View view) {
        if (!isRiding&&tabPosition==1&&myLocation!=null){
            mainBusinessOld.startTiming(0,myLocation.getLatitude(),myLocation.getLongitude());
            clearMap();
        }
        tabPosition=0;
        tabBike.setAlpha(1.0f);tabStation.setAlpha(0.5f);
    }

    /**
     * Like onBikeTabClicked, but for stations. showStationMarker runs after tabPosition becomes 1,
     * so the stations kept in Constants are drawn even when no search is started.
     */
    public void onStationTabClicked(View view) {
        if (!isRiding&&tabPosition==0&&myLocation!=null){
            mainBusinessOld.startTiming(1,myLocation.getLatitude(),myLocation.getLongitude());
            clearMap();
        }
        tabPosition=1;
        tabBike.setAlpha(0.5f);tabStation.setAlpha(1.0f);

        //显示五夷山的站点信息
        showStationMarker();
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    /**
     * Passes the current address, when a fix exists, so the search screen can show where the user
     * is; the chosen point comes back through onSearchRsp.
     */
    public void search(View view) {
        Intent intent=new Intent(this, SearchActivity.class);
        if (myLocation!=null)
            intent.putExtra("location",myLocation.getAddress());
        startActivityForResult(intent,SEARCH);
    }

    public void bikePackage(View view) {
        startActivity(new Intent(this,PackageActivity.class));
    }


    /**
     * Checks each requirement in order and stops at the first one that fails: camera permission,
     * login, a non-blank certification id, sign status "1", and a balance of at least
     * Constants.BORROW_MIN_VALUE. Only then is the scanner opened.
     */
    public void scan(View view) {
        // After a grant, onRequestPermissionsResult calls scan(null) again; the view argument is
        // not used.
        if (!BikePermission.isCameraPermission(this)){
            BikePermission.reqCameraPermission(this);
            return;
        }

        if (Constants.userModel==null){
            ToastUtils.showToastLong("请先登录");
            LoginTipPopupWindow loginTipPopupWindow=new LoginTipPopupWindow(this);
            loginTipPopupWindow.showAtLocation(getRootView(this), Gravity.CENTER,0,0);
            return;
        }
        //判断当前是否已经实名认证
        String certId=Constants.userModel.getCertId();
        if (StringUtils.isBlank(certId)){
            ToastUtils.showToastLong("用户未认证");
            return;
        }
        String signStatus=Constants.userModel.getSignStatus();
        if (!"1".equals(signStatus)){
            ToastUtils.showToastLong("用户未签约");
            startActivity(new Intent(this,WalletActivity.class));
            return;
        }
        String balance=Constants.userModel.getBalance();
        // A blank balance counts as insufficient, so the user is sent to the wallet screen.
        if (StringUtils.isBlank(balance)||Double.parseDouble(balance)<Constants.BORROW_MIN_VALUE) {
            ToastUtils.showToastLong("余额不足，请先充值");
            startActivity(new Intent(this,WalletActivity.class));
            return;
        }
        startActivityForResult(new Intent(this,CaptureActivity.class),SCAN_QR);
    }

    /**
     * Spins the refresh icon and searches the current tab again. The spin stops in loadBike,
     * loadStation or showStationMarker, so nothing spins when no search is started.
     */
    public void refresh(View view) {
         // No refresh during a ride or a temporary park, because bike and station markers would
         // replace the ride view.
         if (isRiding||Constants.isTemPark) return;
        // 添加旋转动画
        Animation animation=AnimationUtils.loadAnimation(this, R.anim.rotate);
        findViewById(R.id.main_refreshImg).startAnimation(animation);
        // Prefers the last camera target over the fix, so refresh searches where the user is
        // looking.
        if(lastPosition!=null){
            mainBusinessOld.startTiming(tabPosition,lastPosition.latitude,lastPosition.longitude);
        }else if (myLocation!=null) {
            mainBusinessOld.startTiming(tabPosition, myLocation.getLatitude(), myLocation.getLongitude());
        }
    }

    /**
     * Only the electronic-fence rule view opens a page; other views passed in do nothing.
     */
    public void webView(View view) {
        if (view.getId()==R.id.main_efenceRule){
            Intent intent=new Intent(this,WebViewActivity.class);
            intent.putExtra("type","8");
            startActivity(intent);
        }
    }

    /**
     * Recentres on the last known fix; it does not wait for a new fix, and it does nothing if
     * there is none yet.
     */
    public void toLocation(View view) {
        location();
        if(myLocation!=null)
            changeMapCenter(new LatLng(myLocation.getLatitude(),myLocation.getLongitude()));
    }

    /**
     * Each of the three service-dialog options only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.service_center:
                serviceDialog.dismiss();
                break;
            case R.id.service_lockError:
                serviceDialog.dismiss();
                break;
            case R.id.service_malfunction:
                serviceDialog.dismiss();
                break;
        }
    }

    /**
     * Service help needs a logged-in user.
     */
    public void service(View view) {
        if (Constants.userModel==null){
            ToastUtils.showToastShort("未登录");
            return;
        }
        if(serviceDialog==null)
            serviceDialog=new ServiceDialog(this, R.style.sharedialog);
        serviceDialog.show();
    }

    public void bonus(View view) {
        if (Constants.userModel==null){
            ToastUtils.showToastShort("未登录");
            return;
        }
        startActivity(new Intent(this,BonusActivity.class));
    }

    /**
     * Routes results by request code; codes not listed here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case SCAN_QR:
                onScanQRRsp(resultCode,data);
                break;
            case SEARCH:
                onSearchRsp(data);
                break;
            case LOGIN:
                menuFragment.updateView();
                break;

        }
    }

    /**
     * Recentres on the chosen point, marks it, and searches the current tab there. Missing
     * latitude or longitude extras read as 0.0, as Bundle.getDouble does.
     */
    public void onSearchRsp(Intent data){
        if (data==null) return;
        Bundle bundle=data.getExtras();
        if(bundle!=null){
            double latitude=bundle.getDouble("latitude");
            double longitude=bundle.getDouble("longitude");

            changeMapCenter(new LatLng(latitude,longitude));
            View markerView= LayoutInflater.from(this).inflate(R.layout.map_marker,null);
            ((ImageView)markerView.findViewById(R.id.maker_img)).setImageResource(R.mipmap.home_locate);
            // Empty title and snippet mean onMarkerClick treats this pin as foreign and returns
            // false. The pin is removed by the next clearMap.
            MarkerOptions markerOptions=new MarkerOptions().icon(BitmapDescriptorFactory.fromView(markerView)).title("").snippet("").position(new LatLng(latitude,longitude) ).draggable(true);
            aMap.addMarker(markerOptions);

            if (tabPosition==0){
                mainBusinessOld.searchBike(latitude, longitude);
            }else {
                mainBusinessOld.searchStation(latitude,longitude);
            }
        }
    }

    /**
     * Only RESULT_OK starts a ride; ridingInfo is reloaded first because startRiding and
     * setRidingInfo read it.
     */
    public void onScanQRRsp(int resultCode,Intent data){
        switch (resultCode){
            case Activity.RESULT_OK:
                ridingInfo=mainBusinessOld.getRidingInfo();
                startRiding();
                break;
            default:
                break;
        }

    }

    /**
     * MapView must save its own state, which it gets back in initMapView's mapView.onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Stops location, the ride timer and the business helpers before destroying the map view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        if(ridingTimer!=null)
            ridingTimer.stopTiming();
        userBusinessOld.onDestroy();
        mainBusinessOld.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Successful fixes (non-null, error code 0) update myLocation, the saved last position and the
     * city code, then move the location marker. Failed fixes only log the error code.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            myLocation=aMapLocation;
            double latitude=myLocation.getLatitude();
            double longitude=myLocation.getLongitude();
            LatLng locPosition=new LatLng(latitude,longitude);
            spUtils.saveLastLocPosition(locPosition);
            // A blank city code keeps the previously stored one instead of overwriting it.
            if(StringUtils.isNotBlank(myLocation.getCityCode())){
                spUtils.setCityCode(myLocation.getCityCode());
                Constants.cityCode=myLocation.getCityCode();
            }
            Logs.i(TAG,myLocation.toString());
            // Only the first fix recentres the map, shows the centre pin and starts the first
            // search for the current tab.
            if(isFirstLoc){
                findViewById(R.id.main_centerMarker).setVisibility(View.VISIBLE);
                ToastUtils.showToastShort("定位成功");
                changeMapCenter(locPosition);
                isFirstLoc=false;
                mainBusinessOld.startTiming(tabPosition,myLocation.getLatitude(),myLocation.getLongitude());
            }
            if(locMarker!=null) locMarker.remove();
            updateLocMarker(new LatLng(myLocation.getLatitude(),myLocation.getLongitude()));
        }else {
            Logs.e(TAG,"location failed :"+(aMapLocation==null?"":aMapLocation.getErrorCode()));
        }

    }

    /**
     * The camera is first moved onto the point with zoom, tilt and bearing all 0, then zoomed to
     * level 18, so every recentre ends at street zoom.
     */
    private void changeMapCenter(LatLng latLng){
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 0, 0, 0)));
        zoomMapTo(18f);
    }

    private void zoomMapTo(float zoom){
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }


    /**
     * 更新定位图标
     * @param position 定位图标的位置
     */
    private void  updateLocMarker(LatLng position) {
        // Removes the old marker first, so at most one location marker is on the map.
        if(locMarker!=null) locMarker.remove();
        View markerView = LayoutInflater.from(this).inflate(R.layout.map_marker_loc, null);
        // The marker is anchored at its centre so the icon sits on the coordinate; zIndex 0 keeps
        // it below markers with a higher index.
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(markerView)).zIndex(0f).position(position);
        markerOptions.anchor(0.5f,0.5f);
        locMarker = aMap.addMarker(markerOptions);
    }

    /**
     * Replaces the map contents with bike markers. Results are ignored during a ride or a
     * temporary park, and are not drawn unless the bike tab is active. The marker title holds the
     * bike number and the snippet holds the type.
     */
    @Override
    public void loadBike(ArrayList<BikesInfo.BikeItem> bikes) {
        if (isRiding||Constants.isTemPark) return;
        clearMap();
        if(bikes!=null&&bikes.size()>0&& tabPosition==0){
            CoordinateConverter converter=new CoordinateConverter(this);
            for(BikesInfo.BikeItem item:bikes){
                String no=item.getBikeNum();
                DPoint dPoint=null;
                // Coordinates come as [longitude, latitude]; entries without exactly two values
                // are skipped.
                Double [] coordinates=item.getLocation().getCoordinates();
                if(coordinates==null||coordinates.length!=2) continue;
                // 服务器给的是 GPS 坐标，需先转换
                Double lat = coordinates[1];
                Double lng = coordinates[0];
                // If the conversion throws or returns nothing, the raw coordinates are used
                // unchanged.
                try {
                    dPoint = converter.coord(new DPoint(lat,lng)).from(CoordinateConverter.CoordType.GPS).convert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(dPoint!=null){
                    lat = dPoint.getLatitude();
                    lng = dPoint.getLongitude();
                    Log.d(TAG,"自行车，经度："+lng+"--------纬度："+lat);
                }
                View markerView = LayoutInflater.from(this).inflate(R.layout.map_marker, null);
                ImageView img=(ImageView)markerView.findViewById(R.id.maker_img);
                MarkerOptions markerOptions = new MarkerOptions();
                // Any non-zero red-bike flag makes a red-packet marker, whatever the bike number.
                if(item.getRedBike()!=0) {
                    markerOptions.snippet("redbike");
                    img.setImageResource(R.mipmap.bonus_bike);
                }else{
                    // Ordinary bikes get a snippet only when the number is longer than 6
                    // characters. The fifth character picks the icon: "0000123" has '1' at index
                    // 4, so it gets the electric-bike icon. Shorter numbers get no snippet, so
                    // taps on them are not handled.
                    if (StringUtils.isNotBlank(no)&& no.length()>6){
                        String p=no.substring(4,5);
                        markerOptions.snippet("bike");
                        if("1".equals(p))
                            img.setImageResource(R.mipmap.home_elebike_icon);
                        else
                            img.setImageResource(R.mipmap.home_bike_icon);
                    }
                }
                markerOptions.icon(BitmapDescriptorFactory.fromView(markerView)).title(no).position(new LatLng(lat, lng) ).draggable(true);
                aMap.addMarker(markerOptions);
            }
        }
        // Stops the refresh spin started in refresh.
        findViewById(R.id.main_refreshImg).clearAnimation();
    }

    /**
     * Draws the stations kept in Constants through showStationMarker, which also clears the map,
     * then adds the searched stations. Their coordinates are Baidu coordinates and are converted
     * before use. Results are ignored while riding.
     */
    @Override
    public void loadStation(ArrayList<StationInfo.StationItem> stations) {
        if(isRiding) return;
        showStationMarker();
        if(stations!=null&&stations.size()>0&& tabPosition==1){
            CoordinateConverter converter=new CoordinateConverter(this);
            for(StationInfo.StationItem item:stations){
                String latStr=item.getLatitude();
                String lngStr=item.getLongitude();
                View markerView = LayoutInflater.from(this).inflate(R.layout.map_marker, null);
                ((ImageView)markerView.findViewById(R.id.maker_img)).setImageResource(R.mipmap.home_station_ico);
                Double lat=Double.parseDouble(latStr);
                Double lng=Double.parseDouble(lngStr);
                DPoint dPoint=null;
                // 站点坐标是百度坐标，需先转换
                try {
                    dPoint = converter.coord(new DPoint(lat,lng)).from(CoordinateConverter.CoordType.BAIDU).convert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(dPoint!=null){
                    lat = dPoint.getLatitude();
                    lng = dPoint.getLongitude();
                }
                // The title carries the whole station as JSON, so geoQuery can rebuild it and fill
                // the station panel without another request.
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(markerView)).snippet("station").title(ObjUtils.Obj2Json(item)).position(new LatLng(lat, lng) ).draggable(true);
                aMap.addMarker(markerOptions);
            }
        }
        findViewById(R.id.main_refreshImg).clearAnimation();

    }

    /**
     * Switches the screen into riding mode: it resets the return and push flags, starts
     * RidingService unless resuming from a temporary park, swaps the panels, stops the bike
     * search, and starts the one-second ride timer. Location stops because the track then comes
     * from ridingReceiver.
     */
    public void startRiding(){

        //急停
        Constants.haveGetPush = false;
        // Clearing the return flag means a later status-0 stopRiding opens the result page.
        spUtils.setReturnFlag(false);
        //急停后不重复开启服务
        if(!Constants.isTemPark)
            startService(new Intent(this, RidingService.class));
        //重置急停标志
        Constants.isTemPark = false;
        if(myLocation!=null)
            changeMapCenter(new LatLng(myLocation.getLatitude(),myLocation.getLongitude()));
        findViewById(R.id.mian_ridingContent).setVisibility(View.VISIBLE);
        findViewById(R.id.main_centerMarker).setVisibility(View.GONE);
        scanQR.setVisibility(View.GONE);
        initTemParkView();
        // Set after the panels change, so loadBike and loadStation ignore any results that arrive
        // later.
        isRiding=true;
        mainBusinessOld.stopTiming();
        initRedView();
        // The timer is built once and reused across rides; each startRiding restarts it with a
        // 1000 ms period.
        if(ridingTimer==null){
            ridingTimer=new Timing(this, new Timing.OnTimingListener() {
                @Override
                public void onTimeUp() {
                    ridingTimeCount+=1;
                    // Time is shown in whole minutes from 60 seconds on, so 125 seconds shows "2"
                    // 分钟, and 45 seconds shows "45" 秒.
                    if (ridingTimeCount>=60){
                        ridingTime.setText(""+ridingTimeCount/60);
                        ridingDurUnit.setText("分钟");
                    }else {
                        ridingTime.setText(""+ridingTimeCount);
                        ridingDurUnit.setText("秒");
                    }
                    if (findViewById(R.id.main_ridingRed).isShown()){
                        // The red-packet goal is 600 seconds. Progress is count*100/600, so 300
                        // seconds gives 50. After 600 seconds the progress view is swapped for the
                        // finished message.
                        if (ridingTimeCount>600){
                            findViewById(R.id.main_ridingRedPro).setVisibility(View.GONE);
                            findViewById(R.id.main_ridingRedFinish).setVisibility(View.VISIBLE);
                            redRule.setText("已完成骑行要求！关锁即可领取现金红包，最高200元！");
                        }else {
                            redProgressBar.setProgress(ridingTimeCount*100/600);
                        }
                    }
                }
            });
        }
        ridingTimer.startTiming(1000);
        setRidingInfo(ridingInfo);
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    // status:0 还车成功（未结算时显示结果页） 1：结束骑行但不显示结果页（如还车失败、借车失败） 2：车辆已关锁 3：急停
    public void stopRiding(int status,BorrowRsp borrowRsp){
        // Status 3 marks a temporary park. Statuses 0 and 1 tear down the track, timer and riding
        // panel and resume location and search. Statuses 2 and 3 keep the riding panel and track.
        // Only status 0 may open ResultActivity.
        Logs.d(TAG,"stopRiding == "+status);
         Constants.isGoRiding = false;
        isRiding=false;
        Constants.isBleRiding = false;

        // isRiding and the riding flags are cleared for every status, so the scan button returns
        // even while the riding panel stays up for a lock or park.
        scanQR.setVisibility(View.VISIBLE);
        if (bleTipPop!=null && bleTipPop.isShowing()){
            bleTipPop.dismiss();
        }
        if(status==3) {
            Constants.isTemPark = true;
        }

        //不是关锁或急停的情况下执行的操作
        if(status!=2&&status!=3){
            //将地图上的轨迹清除
            pLine = null;
            if(ridingTimer!=null)
                ridingTimer.stopTiming();
            clearMap();
            findViewById(R.id.mian_ridingContent).setVisibility(View.GONE);
            Constants.isTemPark = false;
            // Tells other components, such as the riding service, that the ride view has ended.
            sendBroadcast(new Intent(Constants.ACTION_STOP_RIDING));
            ridingCal.setText("0");
            ridingDistance.setText("0");
            findViewById(R.id.main_centerMarker).setVisibility(View.VISIBLE);
        }

        // Runs after isTemPark is updated, so the panel matches the new park state.
        initTemParkView();
        if(status==0){
            spUtils.setLendFlag(false);
            // A set return flag means settlement has already happened, so the result page is not
            // opened a second time.
            if(spUtils.getReturnFlag()){
                Logs.l(TAG,"已进行结算");
            }else{
                Logs.d("wzh_MainActivity","还车成功，停止骑行");
                Intent intent=new Intent(this,ResultActivity.class);
                if(borrowRsp!=null)
                    intent.putExtra("data", ObjUtils.Obj2Json(borrowRsp));
                startActivity(intent);
            }
        }

        // Location and bike search resume only when the ride view is fully closed.
        if(status!=2&&status!=3) {
            if (locationClient != null) {
                locationClient.startLocation();
            }
            if (myLocation != null)
                mainBusinessOld.startTiming(tabPosition,myLocation.getLatitude(), myLocation.getLongitude());
        }
    }

    /**
     * Handles taps on bike, red-bike and station markers by filling the info panel and requesting
     * an address and walking route. Returning true marks the tap as handled; other markers return
     * false and get the map's default handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        String name=marker.getTitle();
        markerType=marker.getSnippet();
        // The red-packet panel shows for red bikes and hides for every other marker, so a stale
        // bike number is not left visible.
        if("redbike".equals(markerType)){
            findViewById(R.id.main_redContent).setVisibility(View.VISIBLE);
            bikeNum.setText("车辆编号  "+name);
        }else {
            findViewById(R.id.main_redContent).setVisibility(View.GONE);
        }
        if("bike".equals(markerType)||"redbike".equals(markerType)||"station".equals(markerType)){
            geoQuery(marker,markerType);
            return true;
        }
        return false;
    }

    /**
     * Fills the destination panel for a tapped marker. For stations the data comes from the JSON
     * title; for bikes a reverse geocode runs within a 500 radius and the reply arrives in
     * onRegeocodeSearched. A walking route is then requested, and its reply arrives in
     * onWalkRouteSearched.
     */
    private void geoQuery(Marker marker,String type){
        findViewById(R.id.main_help).setVisibility(View.GONE);
        // The route search is created once and keeps this activity as its listener.
        if(routeSearch==null){
            routeSearch=new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        }

        if ("station".equals(type)){
            // If the title cannot be parsed into a station, the old text is left in place, but the
            // panel is still shown.
            StationInfo.StationItem station=(StationInfo.StationItem)ObjUtils.json2Obj(marker.getTitle(),StationInfo.StationItem.class);
            if(station!=null){
                addr.setText(station.getAddress());
                stationBikes.setText(station.getBorrow_count());
                stationSeats.setText(station.getPark_count());
            }
            findViewById(R.id.main_destinationContent).setVisibility(View.VISIBLE);
            stationContent.setVisibility(View.VISIBLE);
        }else {
            stationContent.setVisibility(View.GONE);
            LatLonPoint point=new LatLonPoint(marker.getPosition().latitude,marker.getPosition().longitude);
            // A single reverse-geocode query is reused by updating its point, radius and
            // coordinate type for each tap.
            if (geoQuery==null) {
                geoQuery = new RegeocodeQuery(point, 500, GeocodeSearch.AMAP);
            }else {
                geoQuery.setLatLonType(GeocodeSearch.AMAP);
                geoQuery.setPoint(point);
                geoQuery.setRadius(500);
            }
            geocodeSearch.getFromLocationAsyn(geoQuery);
        }


        // The walking route starts at the user's position, so there is none before a location fix.
        if(myLocation==null)
            return;
        LatLng targetLatLng=marker.getPosition();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(myLocation.getLatitude(),myLocation.getLongitude()), new LatLonPoint(targetLatLng.latitude, targetLatLng.longitude));

        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WALK_DEFAULT);
        routeSearch.calculateWalkRouteAsyn(query);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        getLayoutInflater().inflate(R.layout.map_info_window,null);
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void loadWuYiShanStation(ArrayList<StationInfoItem> stations) {

    }

    /**
     * Draws the first walking path, replacing any earlier overlay, and shows its distance and
     * duration. A failure code, a null or empty result, or no paths only shows a toast.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().size() > 0) {
                    WalkPath walkPath = walkRouteResult.getPaths()
                            .get(0);
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.removeFromMap();
                    }
                    // Only one route overlay exists at a time, because the previous one is removed
                    // before this one is built.
                    walkRouteOverlay = new MyWalkRouteOverlay(
                            this, aMap, walkPath,
                            walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                    walkRouteOverlay.setNodeIconVisibility(false);

                    walkRouteOverlay.addToMap();

                    int dis=(int) walkPath.getDistance();
                    int dur=(int) walkPath.getDuration();
                    distance.setText(""+dis);
                    // Duration is treated as seconds. 45 shows as "45" 秒, and 150 shows as "2" 分钟,
                    // because integer division drops the remainder.
                    if (dur<60){
                        ((TextView)findViewById(R.id.main_durationUnit)).setText("秒");
                        duration.setText(""+dur);
                    }else {
                        ((TextView)findViewById(R.id.main_durationUnit)).setText("分钟");
                        duration.setText(""+dur/60);
                    }
                    findViewById(R.id.main_destinationContent).setVisibility(View.VISIBLE);
                }else {
                    ToastUtils.showToastShort("未查询到路径");
                }
            }else {
                ToastUtils.showToastShort("未查询到路径");
            }
        }else {
            ToastUtils.showToastShort("未查询到路径"+rCode);
        }
    }

    /**
     * Back closes the drawer if it is open. Otherwise it opens the home screen instead of
     * finishing, so the activity and any ride state stay in memory.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else {
            Intent home=new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }

    }

    /**
     * Reacts to ride-related broadcasts while the activity is resumed: track updates, return and
     * lend results, lock state, scan timeout, activity pushes and temporary parking.
     */
    private BroadcastReceiver ridingReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Track messages are drawn only while riding; the extras must contain "points" and may
            // contain "distance" and "cal" strings.
            if(Constants.ACTION_SEND_RIDING_MESSAGE.equals(action)){
                if(isRiding) {

                    Bundle b=intent.getExtras();
                    ArrayList<LatLng> pos=b.getParcelableArrayList("points");
                    if(pos!=null) {
                        //在骑行过程中调用显示站点信息的方法（它先清空地图，所以在画轨迹之前）
                        showStationMarker();
                        // The first message seeds the line with every point. Later messages append
                        // only their last point, so each message's newest point is expected at the
                        // end of the list.
                        if (pLine==null){
                            pLine=new PolylineOptions();
                            pLine.width(20f).color(getResources().getColor(R.color.riding_line));
                            pLine.addAll(pos);
                            pLine.geodesic(true);
                        }else {
                            pLine.add(pos.get(pos.size()-1));
                        }
                        // The whole line is added again each time, because showStationMarker has
                        // just cleared the map.
                        aMap.addPolyline(pLine);
                        ridingDistance.setText(b.getString("distance"));
                        ridingCal.setText(b.getString("cal"));
                        // The location marker follows the newest track point rather than a fix,
                        // since the location client is stopped during a ride.
                        updateLocMarker(pos.get(pos.size()-1));
                    }
                }
            }
            else if(Constants.ACTION_RETURN_BIKE_SUCC.equals(action)){
                // Clearing the return flag first makes stopRiding(0) open the result page instead
                // of logging that settlement is already done.
                spUtils.setReturnFlag(false);
                stopRiding(0,null);
                Logs.d("wzh_MainActivity","还车成功");
            }else if(Constants.ACTION_LEND_BIKE_FAIL.equals(action)){
                stopRiding(1,null);
                Logs.d("wzh_MainActivity","借车失败");
            }else if(Constants.ACTION_LOCK.equals(action)){
                onBikeLocked(intent.getExtras());
            }else if(Constants.ACTION_RETURN_SUCC.equals(action)){
                spUtils.setLendFlag(false);
                if(spUtils.getReturnFlag()){
                    Logs.l(TAG,"已进行结算");
                }else{
                    Logs.d("wzh_MainActivity","还车成功----2");
                    stopRiding(1,null);
                    Intent i=new Intent(MainActivity.this,ResultActivity.class);
                    if(i!=null){
                        Bundle b=intent.getExtras();
                        if(b!=null){
                            i.putExtra("data", b.getString("data"));
                            Logs.d("wzh_MainActivity",b.getString("data"));
                        }
                    }
                    startActivity(i);
                }
            }else if(Constants.ACTION_SCAN_TIMEOUT_CONN.equals(action)){
                // A lock-scan timeout matters only while riding: it closes the progress dialog
                // opened by returnBike.
                if (isRiding){
                    dismissLoading();
                    ToastUtils.showToastShort("未检测到关锁");
                }
            }else if(Constants.ACTION_ACTIVITY.equals(action)){
                // The "data" extra is required and is parsed by showActive.
                showActive(intent.getExtras().getString("data"));
            }else if(Constants.ACTION_TEM_PARK.equals(action)){
                ToastUtils.showToastShort("临时停车");
                stopRiding(3,null);
            }
        }
    };

    /**
     * Built lazily in startRiding. stopRiding stops it for statuses 0 and 1, and onDestroy stops
     * it.
     */
    private Timing ridingTimer;

    /**
     * Reads the lock state sent with ACTION_LOCK. "1" ends the ride with status 2, which keeps the
     * track; "0" asks the user to lock by hand; any other status is ignored.
     */
    private void onBikeLocked(Bundle bundle){
        if(bundle!=null){
            String status=bundle.getString("status");
            if("1".equals(status)){
                ToastUtils.showToastShort("车辆已关锁");
                stopRiding(2,null);
            }else if("0".equals(status)){
                showTipDialog("请手动关锁并还车");
                dismissLoading();
            }
        }
    }

    /**
     * Rebuilds the elapsed time from the lend time to now, treated as seconds like the timer
     * ticks. For example, 200 shows "3" 分钟. The distance text changes only when the record has a
     * non-blank distance.
     */
    private void setRidingInfo(RidingInfo ridingInfo){
        if(ridingInfo!=null){
            ridingTimeCount=DateUtils.getDur(ridingInfo.getLendTime(),DateUtils.getNowDate());
            Logs.i(TAG,"rding time count :"+ridingTimeCount+","+ridingInfo.getLendTime());
            if (ridingTimeCount>=60){
                ridingTime.setText(""+ridingTimeCount/60);
                ridingDurUnit.setText("分钟");
            }else {
                ridingTime.setText(""+ridingTimeCount);
                ridingDurUnit.setText("秒");
            }
            String distance=ridingInfo.getDistance();
            if(StringUtils.isNotBlank(distance)){
                ridingDistance.setText(""+distance);
            }
        }
    }

    /**
     * Reconciles the screen with the server's borrow status. Status "1" while idle resumes the
     * ride; "0" while riding ends it with a possible result page; "0" while idle resets; "3" while
     * idle shows the temporary-park view. Other combinations do nothing. Constants.userModel must
     * be non-null.
     */
    @Override
    public void refreshUserModel() {
        if ("1".equals(Constants.userModel.getBorrowStatus())&&!isRiding){
            // With no local ride record, or during a temporary park, the riding view is not
            // started.
            ridingInfo=mainBusinessOld.getRidingInfo();
            if(ridingInfo==null) return;
            // 急停的时候不执行
            if(Constants.isTemPark){
                return;
            }
            startRiding();
            // 异常关锁时直接还车
            if("1".equals(ridingInfo.getExtends1())&&"1".equals(ridingInfo.getExtends2())){
                // Both extends flags at "1" send the return at once after the riding view is up.
                bleBusinessOld.returnBike();
            }else {
                String distance=ridingInfo.getDistance();
                if(StringUtils.isNotBlank(distance)){
                    ridingDistance.setText(""+distance);
                }
            }
            // Stored track points are drawn as-is, with no coordinate conversion, and with width
            // 10 rather than the 20 used for live updates.
            ArrayList<RidingPoint> points=mainBusinessOld.getRidingPoints();
            if(points!=null&&points.size()>0){
                ArrayList<LatLng> latLngs=new ArrayList<>();
                for (RidingPoint item:points){
                    latLngs.add(new LatLng(Double.parseDouble(item.getLatitude()),Double.parseDouble(item.getLongitude())));
                }
                pLine=new PolylineOptions();
                pLine.width(10f).color(getResources().getColor(R.color.riding_line));
                pLine.addAll(latLngs);
                pLine.geodesic(true);
                aMap.addPolyline(pLine);
            }
            // A ride with a lock MAC reconnects through BleService using the stored password, key
            // and lock type, and shows the return button. Otherwise BikeService is started.
            if(StringUtils.isNotBlank(ridingInfo.getMac())){
                findViewById(R.id.main_returnBike).setVisibility(View.VISIBLE);
                Intent bleIntent=new Intent(this,BleService.class);
                bleIntent.putExtra("type",Constants.BLE_TYPE_CONN);
                bleIntent.putExtra("mac",ridingInfo.getMac());
                bleIntent.putExtra("password",ridingInfo.getPsw());
                bleIntent.putExtra("key",ridingInfo.getKey());
                bleIntent.putExtra("lockType",spUtils.getLockType());

                startService(bleIntent);
            }else {
                startService(new Intent(this, BikeService.class));
            }

        }
        // 异常情况下的骑行结束
        else if ("0".equals(Constants.userModel.getBorrowStatus()) && isRiding) {
            // 还车标志
            if(!Constants.isBleRiding||(ridingInfo!=null&&"0".equals(ridingInfo.getExtends3()))) {
            // The return flag sent as "0" comes before stopRiding(0), which opens the result page
            // unless the local return flag is already set.
            mainBusinessOld.updateReturnFlag("0");
            stopRiding(0, null);
            }
        }
        // 用户没有骑行
        else if ("0".equals(Constants.userModel.getBorrowStatus()) && !isRiding) {
            // Clearing isTemPark before stopRiding(1) makes initTemParkView take its normal
            // branch.
            Constants.isTemPark = false;
            stopRiding(1, null);

        }else if ("3".equals(Constants.userModel.getBorrowStatus()) && !isRiding) {
            //急停后，如果没骑行的话直接显示骑行界面
            startRiding();
            // startRiding brings up the riding panel and timer, then status 3 keeps that panel and
            // sets isTemPark. For example, status "3" while idle ends with isRiding false,
            // isTemPark true, and the temporary-park text shown.
            stopRiding(3,null);
        }
    }

    /**
     * Builds the address text from the district, the first road name and the first POI. For
     * example, a district and a road with no POI give district+road. Failure codes leave the text
     * unchanged.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if(rCode==AMapException.CODE_AMAP_SUCCESS){
            if(regeocodeResult!=null&&regeocodeResult.getRegeocodeAddress()!=null){
                RegeocodeAddress address=regeocodeResult.getRegeocodeAddress();
                if(address!=null){
                    String name=address.getDistrict();
                    if (address.getRoads()!=null&&address.getRoads().size()>0){
                            name+=address.getRoads().get(0).getName();
                    }
                    String addressText="";
                    if (address.getPois()!=null&&address.getPois().size()>0){
                        // The first POI object is joined into the string directly, so its string
                        // form is what appears.
                        addressText=name+address.getPois().get(0);
                    }else {
                        addressText=name;
                    }
                    addr.setText(addressText);
                }
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void showBike(Bitmap bitmap) {

    }

    @Override
    public void unlockingBike() {

    }


    /*
     * 检查是否需要更新以及更新状态以及更新信息的对话框
     */
    AlertDialog updateDialog;
    /**
     * Offers an update when the server version name differs from the installed one. Any difference
     * triggers it, since the names are compared only for equality. Update flag "0" makes the
     * dialog optional and cancelable; any other flag makes it blocking.
     */
    private void checkNewVersion(){
        if(Constants.appInfo==null)
            return;
        String newVersionName=Constants.appInfo.getVersion();
        String oldVersionName=Utils.getAppVersionName(this);
        if (StringUtils.isNotBlank(newVersionName)&&!newVersionName.equals(oldVersionName)){
            String tip=getString(R.string.update_tip);
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            // Confirm downloads at once if storage permission is granted. Otherwise it only
            // requests the permission, and onRequestPermissionsResult starts the download and
            // dismisses updateDialog.
            builder.setMessage(String.format(tip,oldVersionName,newVersionName)).setTitle("更新").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (BikePermission.isStoragePermission(MainActivity.this)){
                        dialog.dismiss();
                        new DownloadApp(MainActivity.this,MainActivity.this,"https://203.0.113.10:8081/BikeAppService/app/system/downloadAPK").showDownloadProgressDlg();
                    }else {
                        BikePermission.reqStoragePermission(MainActivity.this);
                    }
                }
            });
            if("0".equals(Constants.appInfo.getUpdateFlag())){
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(true);
            }else{builder.setCancelable(false);
            }
            updateDialog=builder.create();
            updateDialog.show();
        }

    }

    /**
     * Removes every marker, polyline and route overlay, hides the destination panel, and redraws
     * the location marker; any caller that wants the ride track must add it again afterwards.
     */
    public void clearMap(){
        aMap.clear();
        findViewById(R.id.main_destinationContent).setVisibility(View.GONE);

        //地图上的自定义标注物都被清除之后执行此方法，确保定位的红蓝点不会被地图清掉
        if(myLocation!=null)
            updateLocMarker(new LatLng(myLocation.getLatitude(),myLocation.getLongitude()));

    }

    /**
     * Opens the temporary-parking page, web view type "11".
     */
    public void onTemPark(View view) {
        Intent intent=new Intent(this,WebViewActivity.class);
        intent.putExtra("type","11");
        startActivity(intent);
    }

    /**
     * Starts a lock-state check before a return. Bluetooth must be on, otherwise the system enable
     * prompt opens and the user must tap again. With no ride record the ride ends locally. The
     * reply is expected through ACTION_LOCK or ACTION_SCAN_TIMEOUT_CONN. Constants.userModel must
     * be non-null.
     */
    public void returnBike(View view) {
        Logs.uploadLog(Constants.userModel.getCardCode()+", 还车获取锁状态");
        userBusinessOld.queryUserInfo();
        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter=bluetoothManager.getAdapter();
        if (adapter==null||!adapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }
        ridingInfo=mainBusinessOld.getRidingInfo();
        if(ridingInfo==null) {
            Logs.uploadLog(Constants.userModel.getCardCode()+", riding info is null");
            stopRiding(1,null);
            return;
        }
        Logs.uploadLog(Constants.userModel.getCardCode()+", riding info "+ (ridingInfo.getBikeNum()==null? " bikenum is null ":ridingInfo.getBikeNum()));
        showProgressDialog();

        // The service is found by its fully qualified class name, so renaming or moving BleService
        // means changing this string.
        if(Utils.isServiceRunning(this,"com.ixtarex.bike.service.BleService")){
            // A running service gets the request as a broadcast limited to this package by
            // setPackage; otherwise the service is started with the same fields plus the lock
            // type.
            Intent intent=new Intent(Constants.ACTION_IS_LOCKED);
            intent.putExtra("type",Constants.BLE_TYPE_STATUS);
            intent.putExtra("mac",ridingInfo.getMac());
            intent.putExtra("password",ridingInfo.getPsw());
            intent.putExtra("key",ridingInfo.getKey());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }else{
            Intent intent=new Intent(this,BleService.class);
            intent.putExtra("type",Constants.BLE_TYPE_STATUS);
            intent.putExtra("mac",ridingInfo.getMac());
            intent.putExtra("password",ridingInfo.getPsw());
            intent.putExtra("key",ridingInfo.getKey());
            intent.putExtra("lockType",spUtils.getLockType());
            startService(intent);
        }
    }

    /**
     * Show flag "0" maps to status 0, which may open the result page; any other value ends the
     * ride with status 1.
     */
    @Override
    public void returnSucc(BorrowRsp rsp) {
        dismissLoading();
        if("0".equals(rsp.getShow()))
            stopRiding(0, rsp);
        else
            stopRiding(1,rsp);
    }

    /**
     * Ends the ride locally and marks the user as not borrowing, so the next refreshUserModel
     * takes an idle branch.
     */
    @Override
    public void returnFail(String error) {
        dismissLoading();
        stopRiding(1,null);
        Constants.userModel.setBorrowStatus("0");
    }

    /**
     * After a successful lend, the red-packet panel is updated for the new ride's bike.
     */
    @Override
    public void lendSucc(BorrowRsp rsp) {
        initRedView();
    }

    /**
     * The temporary-park panel is made visible in both states. During a park it shows the park
     * text and hides the fence rule; otherwise it hides the park icon and text and shows the fence
     * rule.
     */
    private void initTemParkView() {
        if (Constants.isTemPark) {
            findViewById(R.id.llayout_tempark).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_tempark).setVisibility(View.VISIBLE);
            if(ridingInfo!=null)
              ((TextView)findViewById(R.id.txt_tempark_bikenum)).setText("车辆编号："+ridingInfo.getBikeNum());
            findViewById(R.id.main_efenceRule).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.llayout_tempark).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_tempark).setVisibility(View.GONE);
        findViewById(R.id.txt_tempark).setVisibility(View.GONE);
        if(ridingInfo!=null)
            ((TextView)findViewById(R.id.txt_tempark_bikenum)).setText("车辆编号："+ridingInfo.getBikeNum());
        findViewById(R.id.main_efenceRule).setVisibility(View.VISIBLE);
    }

    /**
     * The red-packet panel appears only when the ride's bike number matches the stored red-bike
     * number and the stored red flag is non-zero; otherwise the fence rule is shown.
     */
    private void initRedView(){
        if (ridingInfo!=null&&ridingInfo.getBikeNum().equals(spUtils.getRedBikeNum())&& spUtils.isRedBike()!=0){
            findViewById(R.id.main_ridingRed).setVisibility(View.VISIBLE);
            findViewById(R.id.main_ridingRedPro).setVisibility(View.VISIBLE);
            findViewById(R.id.main_ridingRedFinish).setVisibility(View.GONE);
            redRule.setText(spUtils.getRedRule());
            findViewById(R.id.main_efenceRule).setVisibility(View.GONE);
        }else {
            findViewById(R.id.main_efenceRule).setVisibility(View.VISIBLE);
            findViewById(R.id.main_ridingRed).setVisibility(View.GONE);
        }
    }

    /**
     * A storage grant starts the download; a camera grant retries scan. A location denial shows a
     * toast and asks for the permission again straight away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BikePermission.REQUEST_STORAGE:
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    ToastUtils.showToastLong("请开启存储权限，否则无法正常升级");
                }else {
                    if (updateDialog!=null)
                        updateDialog.dismiss();
                    new DownloadApp(this,this,"https://203.0.113.10:8081/BikeAppService/app/system/downloadAPK").showDownloadProgressDlg();
                }
                break;
            case BikePermission.REQUEST_CAMERA:
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    ToastUtils.showToastLong("请开启相机权限，否则无法正常使用借车功能");
                }else {
                    scan(null);
                }
                break;
            case BikePermission.REQUEST_LOCATION:
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    ToastUtils.showToastLong("请开启定位权限，否则无法正常使用借车功能");
                    BikePermission.reqLocationPermission(this);
                }
                break;
        }
    }



    //显示武夷山虚拟站点的标记
    private void showStationMarker() {
        // Clears the map first on either tab, so callers lose existing markers and must redraw
        // anything they need.
        clearMap();
        ArrayList<StationInfoItem> stationInfo=Constants.mStationInfoList;
        // Stations in Constants.mStationInfoList are drawn only on the station tab, and their
        // coordinates are converted from GPS, unlike loadStation's Baidu input.
        if(stationInfo!=null&&stationInfo.size()>0&& tabPosition==1){
            CoordinateConverter converter=new CoordinateConverter(this);
            for(StationInfoItem item:stationInfo){
                String latStr=item.getLatitude();
                String lngStr=item.getLongitude();
                View markerView = LayoutInflater.from(this).inflate(R.layout.map_marker, null);
                ((ImageView)markerView.findViewById(R.id.maker_img)).setImageResource(R.mipmap.home_station_ico);
                Double lat=Double.parseDouble(latStr);
                Double lng=Double.parseDouble(lngStr);
                DPoint dPoint=null;
                try {
                    dPoint = converter.coord(new DPoint(lat,lng)).from(CoordinateConverter.CoordType.GPS).convert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(dPoint!=null){
                    lat = dPoint.getLatitude();
                    lng = dPoint.getLongitude();
                    Log.d(TAG,"武夷山虚拟站点：维度："+lat+"------经度："+lng);
                }
                // As in loadStation, the title stores the item as JSON and the snippet "station"
                // routes taps to geoQuery's station branch.
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(markerView)).snippet("station").title(ObjUtils.Obj2Json(item)).position(new LatLng(lat, lng) ).draggable(true);
                aMap.addMarker(markerOptions);
            }
        }
        findViewById(R.id.main_refreshImg).clearAnimation();
    }
}

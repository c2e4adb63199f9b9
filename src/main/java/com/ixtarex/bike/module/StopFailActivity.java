/*
 * Reports a ride whose lock is closed but which could not be settled. It fills the bike number
 * from the logged-in user's rfid, or from the locally stored riding info, and lets the user attach
 * one photo from the camera or the gallery. The photo becomes a Base64 string and is sent with the
 * remark through ServiceBusiness. The flow is photo(), then the bottom dialog, then onClick, then
 * onActivityResult, and finally submit(). ServiceBusiness answers through the IServiceView
 * callbacks: dismissLoading closes the progress dialog and submitSucc closes the screen.
 */
package com.ixtarex.bike.module;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.ServiceBusiness;
import com.ixtarex.bike.interfaces.IServiceView;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.util.BikePermission;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;

import java.io.File;

/**
 * 已关锁无法结算
 */

public class StopFailActivity extends BaseActivity implements View.OnClickListener, IServiceView {

    private ImageView imageView;
    private TextView submitBtn;
    private TextView bikeNum;
    private EditText remark;

    // 请求码
    private final int QR_CODE = 1;
    /**
     * onActivityResult uses TAKE_PHOTO and GALLERY to tell the two image sources apart, so their
     * values must stay different.
     */
    private final int TAKE_PHOTO = 2;
    private final int GALLERY = 3;
    /**
     * The dialog is built on the first successful photo() call and reused after that.
     */
    private Dialog photoDialog;

    /**
     * This value is sent unchanged as the second argument of serviceBusiness.submit.
     */
    private String type = "10";
    /**
     * The camera writes its picture to this fixed path (from Android N on, to the MediaStore item
     * photoUri, copied to a cache file when it comes back), so each new capture overwrites the last one.
     */
    private String picPath = Environment.getExternalStorageDirectory().getPath() + "/sys_temp.png";  // 临时图片
    private Uri photoUri;
    /**
     * picStr stays null until an image comes back, and submit refuses to send while it is blank.
     */
    private String picStr; // 图片字符串


    private ServiceBusiness serviceBusiness;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopfail);
        init();
    }

    private void init(){
        setTitle("已关锁无法结算", "");

        imageView = (ImageView) findViewById(R.id.stopfail_img);
        submitBtn = (TextView) findViewById(R.id.stopfail_submit);
        bikeNum = (TextView) findViewById(R.id.stopfail_bikeNum);
        remark = (EditText) findViewById(R.id.stopfail_remark);

        // The activity is passed as both context and view, so the request callbacks come back to
        // this class.
        serviceBusiness = new ServiceBusiness(this, this);

        // A non-blank rfid wins and the stored riding info is the fallback. If userModel is null
        // the field stays empty, and submit stops at its blank check.
        if (Constants.userModel!=null){
            if (StringUtils.isNotBlank(Constants.userModel.getRfid()))
                bikeNum.setText(Constants.userModel.getRfid());
            else {
                RidingInfo ridingInfo = new DBManagerOld(this).getRidingInfo();
                if (ridingInfo != null)
                    bikeNum.setText(ridingInfo.getBikeNum());
            }
        }
    }


    /**
     * 上传照片
     *
     * @param v
     */
    public void photo(View v) {
        // 拍照前需要动态申请摄像头权限和读取外部存储空间的权限
        if (!BikePermission.isCameraPermission(StopFailActivity.this)) {
            // 需要申请摄像头权限
            BikePermission.reqCameraPermission(StopFailActivity.this);
            // Camera permission is checked first, so the storage request only appears on a later
            // tap. photo() does not go on to show the dialog in the same call after asking.
            return;
        } else if (!BikePermission.isStoragePermission(StopFailActivity.this)) {
            BikePermission.reqStoragePermission(StopFailActivity.this);
            return;
        }

        // The three dialog buttons all route to onClick, which tells them apart by view id.
        if (photoDialog == null) {
            photoDialog = new Dialog(this, R.style.sharedialog);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_photo, null);
            photoDialog.setContentView(dialogView);
            dialogView.findViewById(R.id.photo_cancel).setOnClickListener(this);
            dialogView.findViewById(R.id.photo_gallery).setOnClickListener(this);
            dialogView.findViewById(R.id.photo_takePhoto).setOnClickListener(this);

            // The dialog is pinned to the bottom of the screen and stretched to full width, like a
            // bottom sheet.
            Window window = photoDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        photoDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_cancel:
                if (photoDialog != null)
                    photoDialog.dismiss();
                break;
            case R.id.photo_gallery:
                if (photoDialog != null)
                    photoDialog.dismiss();
                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY);
                break;
            case R.id.photo_takePhoto:
                if (photoDialog != null)
                    photoDialog.dismiss();

                // 调用摄像机拍照
                File photoFile = new File(picPath);
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 原生相机拍照
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, photoFile.getName());
                    photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                }else {
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }

                startActivityForResult(it, TAKE_PHOTO); //拍照
                break;
        }

    }

    /**
     * 提交按钮
     * @param v
     */
    public void submit(View v){
        // The bike number is checked before the photo, so only the first missing field is reported
        // in a toast.
        String num = bikeNum.getText().toString();
        if (StringUtils.isBlank(num)){
            ToastUtils.showToastShort("车辆编号不能为空");
            return;
        }
        if (StringUtils.isBlank(picStr)){
            ToastUtils.showToastShort("照片不能为空");
            return;
        }

        // A request is sent only when a user model exists; dismissLoading is the callback that
        // closes this progress dialog.
        showProgressDialog();
        if (Constants.userModel!=null)
            serviceBusiness.submit(num, type, remark.getText().toString(), picStr);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result is ignored, which leaves any earlier picStr and preview in
        // place.
        if (resultCode == RESULT_OK) {
            String picPathNew;
            switch (requestCode) {
                case TAKE_PHOTO:
                    if (photoUri != null) picPath = Utils.getPathNew(this, photoUri);
                    // The preview is decoded at width 250, while the upload copy is decoded from
                    // the same file at width 1000 before Base64 encoding. The green button shows
                    // that a photo is ready.
                    imageView.setImageBitmap(Utils.getBitmapByWidth(picPath, 250, 0));
                    imageView.setVisibility(View.VISIBLE);
                    picPathNew = picPath;
                    picStr = Utils.bitmapToBase64(Utils.getBitmapByWidth(picPathNew, 1000, 0));
                    submitBtn.setBackgroundColor(getResources().getColor(R.color.bg_green));
                    break;
                case GALLERY:
                    // The gallery URI is resolved to a file path, and the same two decodes as the
                    // camera case run on that path.
                    picPathNew = Utils.getPathNew(this, Utils.getUri(data, this));
                    imageView.setImageBitmap(Utils.getBitmapByWidth(picPathNew, 250, 0));
                    imageView.setVisibility(View.VISIBLE);
                    picStr = Utils.bitmapToBase64(Utils.getBitmapByWidth(picPathNew, 1000, 0));
                    submitBtn.setBackgroundColor(getResources().getColor(R.color.bg_green));
                    break;
            }

        }

    }

    @Override
    public void dismissLoading() {
        // ServiceBusiness calls this when a request ends, which closes the dialog opened in
        // submit.
        dismissProgressDialog();
    }

    @Override
    public void submitSucc() {
        // On success the screen closes and the entered data is discarded.
        finish();
    }


}

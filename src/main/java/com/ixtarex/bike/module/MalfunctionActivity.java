/*
 * Fault report screen that gathers a bike code, one of eight fault types, an optional remark and
 * one photo, then hands them to ServiceBusiness. The code arrives by typing or from
 * CaptureActivity, and the photo from the camera or the gallery. Both come back through
 * onActivityResult, keyed by the request codes QR_CODE, TAKE_PHOTO and GALLERY. Each photo is
 * decoded twice, small for the preview and wider for the Base64 string picStr that submit sends.
 * The submit button turns green once both the code and picStr are present, but submit still checks
 * both itself.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.ServiceBusiness;
import com.ixtarex.bike.interfaces.IServiceView;
import com.ixtarex.bike.util.BikePermission;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;

import java.io.File;

/**
 * 故障上报
 * <p>
 * Fault report screen: collects a bike code, a fault type, a remark and one photo, and hands
 * them to ServiceBusiness for submission.
 */

public class MalfunctionActivity extends BaseActivity implements View.OnClickListener,IServiceView {

    private ImageView imageView;
    private EditText qrcode;
    private EditText remark;
    private TextView submitBtn;
    private Dialog photoDialog;

    private RadioButton checkedRadioButton;
    private ServiceBusiness serviceBusiness;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the scanner, camera and gallery results apart.
     */
    private final int QR_CODE = 1;
    private final int TAKE_PHOTO = 2;
    private final int GALLERY = 3;
    /**
     * Fault type sent with the report, "1" to "8", set by check from the tapped radio button; it
     * starts as "1" to match the first button.
     */
    private String type = "1";

    /**
     * The camera writes its photo to this fixed path (from Android N on, to the MediaStore item
     * photoUri, copied to a cache file when it comes back), so each new photo overwrites the previous one.
     */
    private String picPath = Environment.getExternalStorageDirectory().getPath() + "/sys_temp.png";
    /**
     * Becomes non-null only after a capture on Android N or later; onActivityResult then uses it
     * to find the real file path.
     */
    private Uri photoUri;
    /**
     * Base64 of the chosen photo decoded at width 800; it stays blank until a camera or gallery
     * result arrives, and submit refuses to run while it is blank.
     */
    private String picStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_malfuntion);
        init();
    }

    private void init(){
        // ServiceBusiness gets this activity for both arguments, which covers its IServiceView
        // role.
        serviceBusiness = new ServiceBusiness(this,this);
        setTitle("故障上报","");
        imageView = (ImageView)findViewById(R.id.malfuntion_img);
        qrcode = (EditText)findViewById(R.id.malfuntion_qrcode);
        remark = (EditText)findViewById(R.id.malfuntion_remark);
        submitBtn = (TextView)findViewById(R.id.malfuntion_submit);
        // The layout shows the first type, "1", as checked; a tap on another unchecks it.
        checkedRadioButton = (RadioButton)findViewById(R.id.r1);
        // The watcher recolours the submit button on every edit of the code, including text set
        // from a scan result.
        qrcode.addTextChangedListener(textWatcher);
    }

    /**
     * Keeps one radio button checked by hand across the eight types. A tap on a different button
     * unchecks the previous one, then the tapped view becomes the checked one and its id picks
     * type; for example, tapping r3 sets "3". A view whose id is none of r1 to r8 is still stored
     * as checked but leaves type unchanged.
     */
    public void check(View view){
        if(checkedRadioButton != null){
            if(checkedRadioButton.getId() != view.getId()){
                checkedRadioButton.setChecked(false);
            }
        }
        checkedRadioButton = (RadioButton)view;
        switch (view.getId()){
            case R.id.r1:
                type = "1";
                break;
            case R.id.r2:
                type = "2";
                break;
            case R.id.r3:
                type = "3";
                break;
            case R.id.r4:
                type = "4";
                break;
            case R.id.r5:
                type = "5";
                break;
            case R.id.r6:
                type = "6";
                break;
            case R.id.r7:
                type = "7";
                break;
            case R.id.r8:
                type = "8";
                break;
        }
    }

    // 自行车二维码
    public void qrcode(View view){
        // The scanned code comes back under the "qrcode" extra and is handled in onActivityResult.
        Intent intent = new Intent(MalfunctionActivity.this,CaptureActivity.class);
        intent.putExtra("type","qrcode");
        startActivityForResult(intent,QR_CODE);
    }

    // 拍照
    public void photo(View view){
        // Camera permission is checked first, then storage. If either is missing, only that
        // permission is requested and no dialog opens, so the user must tap again after granting
        // it.
        if(BikePermission.isCameraPermission(this)) {
            if(BikePermission.isStoragePermission(this)) {
                // The bottom, full-width dialog is built once and reused on later taps.
                if (photoDialog == null) {
                    photoDialog = new Dialog(this, R.style.sharedialog);
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_photo, null);
                    photoDialog.setContentView(dialogView);
                    dialogView.findViewById(R.id.photo_cancel).setOnClickListener(this);
                    dialogView.findViewById(R.id.photo_gallery).setOnClickListener(this);
                    dialogView.findViewById(R.id.photo_takePhoto).setOnClickListener(this);
                    Window window = photoDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                }
                photoDialog.show();
            }else{
                BikePermission.reqStoragePermission(this);
            }
        }else{
            BikePermission.reqCameraPermission(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three buttons of the photo dialog; each one dismisses the dialog first.
        switch (v.getId()){
            case R.id.photo_cancel:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                break;
            case R.id.photo_gallery:
                // 从相册中查找
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLERY);
                break;
            case R.id.photo_takePhoto:
                // 拍照
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                File file = new File(picPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                    photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                startActivityForResult(intent, TAKE_PHOTO);
                break;
        }
    }

    // 提交信息
    public void submit(View view){
        String bikeCode = qrcode.getText().toString();
        // The code is checked before the photo, so with both missing only the code message shows;
        // the remark may be empty.
        if(StringUtils.isBlank(bikeCode)){
            ToastUtils.showToastShort("自行车编号不能为空");
            return;
        }
        if(StringUtils.isBlank(picStr)) {
            ToastUtils.showToastShort("照片不能为空");
            return;
        }
        // dismissLoading is what closes this progress dialog.
        showProgressDialog();
        serviceBusiness.submit(bikeCode,type,remark.getText().toString(),picStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        serviceBusiness.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any earlier code or photo stays as it was.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case QR_CODE:
                    // A missing intent or extras bundle is ignored without a message; only a blank
                    // code asks the user to type it in.
                    if(data != null){
                        Bundle bundle = data.getExtras();
                        if(bundle != null){
                            String code = bundle.getString("qrcode");
                            if(StringUtils.isNotBlank(code)){
                                // setText fires the text watcher, which recolours the submit
                                // button.
                                qrcode.setText(code);
                            }else{
                                ToastUtils.showToastLong("扫描编号失败，请手动输入");
                            }
                        }
                    }
                    break;
                case TAKE_PHOTO:
                    // Without photoUri (below Android N) the camera already wrote to picPath;
                    // otherwise picPath is replaced by the path resolved from the MediaStore item.
                    if (photoUri != null) picPath = Utils.getPathNew(this, photoUri);
                    // Width 200 gives the preview; the second decode at width 800 feeds the Base64
                    // string sent by submit.
                    imageView.setImageBitmap(Utils.getBitmapByWidth(picPath, 200, 0));
                    imageView.setVisibility(View.VISIBLE);
                    picStr =  Utils.bitmapToBase64(Utils.getBitmapByWidth(picPath, 800, 0));
                    // This only turns the button green; with a blank code the button keeps its
                    // colour until the watcher runs on the next edit.
                    if(StringUtils.isNotBlank(qrcode.getText().toString())){
                        submitBtn.setBackgroundColor(getResources().getColor(R.color.bg_green));
                    }
                    break;
                case GALLERY:
                    // Resolves the picked content Uri to a file path before decoding, as
                    // TAKE_PHOTO does with photoUri from Android N (below N it reads the fixed picPath).
                    String picPathNew = Utils.getPathNew(this, Utils.getUri(data, this));
                    imageView.setImageBitmap(Utils.getBitmapByWidth(picPathNew, 200, 0));
                    imageView.setVisibility(View.VISIBLE);
                    picStr = Utils.bitmapToBase64(Utils.getBitmapByWidth(picPathNew, 800, 0));
                    if(StringUtils.isNotBlank(qrcode.getText().toString())){
                        submitBtn.setBackgroundColor(getResources().getColor(R.color.bg_green));
                    }
                    break;
                default:break;
            }
        }
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    public void submitSucc() {
        finish();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Green needs both a photo and a non-blank code; any other state, such as clearing the
            // code after a photo is picked, returns the button to btn_.
            if(StringUtils.isNotBlank(picStr) && StringUtils.isNotBlank(qrcode.getText().toString())){
                submitBtn.setBackgroundColor(getResources().getColor(R.color.bg_green));
            }else{
                submitBtn.setBackgroundColor(getResources().getColor(R.color.btn_));
            }
        }
    };
}

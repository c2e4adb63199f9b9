package com.ixtarex.bike.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.util.StringUtils;

import java.util.ArrayList;

/**
 * Base of every screen: the title bar (layout_title), one loading dialog, a tip dialog and the
 * list of open activities used to close them all at logout.
 */
public class BaseActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();

    private static final ArrayList<Activity> activities = new ArrayList<>();

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        activities.remove(this);
        super.onDestroy();
    }

    /**
     * Fills the title bar; the right-hand text is hidden when blank. Layouts without a title bar
     * are left alone.
     */
    public void setTitle(String title, String more) {
        TextView name = (TextView) findViewById(R.id.title_name);
        if (name != null) {
            name.setText(title);
        }
        TextView moreView = (TextView) findViewById(R.id.title_more);
        if (moreView != null) {
            moreView.setText(more);
            moreView.setVisibility(StringUtils.isBlank(more) ? View.GONE : View.VISIBLE);
        }
    }

    /** onClick of the title bar's back arrow. */
    public void back(View view) {
        finish();
    }

    /** onClick of the title bar's right-hand text. */
    public void onMoreClicked(View view) {
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showTipDialog(String msg) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", null).show();
    }

    /** The parent view for PopupWindow.showAtLocation. */
    public View getRootView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Finishes every open activity (this one included). */
    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public void closeSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}

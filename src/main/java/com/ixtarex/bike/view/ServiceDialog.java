/*
 * Shows a bottom-anchored, full-width dialog with three service entries, each of which dismisses
 * the dialog and starts an activity. The dialog is its own click listener and dispatches on the
 * tapped view's id. Only the constructor taking a theme resource calls init, so only that one
 * inflates the layout and wires the buttons.
 */
package com.ixtarex.bike.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixtarex.bike.R;
import com.ixtarex.bike.module.StopFailActivity;
import com.ixtarex.bike.module.MalfunctionActivity;
import com.ixtarex.bike.module.WebViewActivity;

public class ServiceDialog extends Dialog implements View.OnClickListener{

    public ServiceDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ServiceDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    public ServiceDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Kept apart from the Dialog's own context and used to start every activity from onClick.
     */
    private Context context;

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the dialog closes before the new activity appears; an id not
        // matched below only dismisses.
        dismiss();
        switch (v.getId()) {
            case R.id.service_lockError:
                context.startActivity(new Intent(context, StopFailActivity.class));
                break;
            case R.id.service_malfunction:
                context.startActivity(new Intent(context, MalfunctionActivity.class));
                break;
            case R.id.service_center:
                Intent intent = new Intent(context, WebViewActivity.class);
                // The page to show is chosen by the "type" extra, here the string "2", not an int.
                intent.putExtra("type","2");
                context.startActivity(intent);
                break;
        }
    }

    private void init(){
        View contentView = getLayoutInflater().inflate(R.layout.dialog_service,null);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        // Anchors the window at the bottom and widens it to the screen width, applying the changed
        // attributes back with setAttributes.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        contentView.findViewById(R.id.service_center).setOnClickListener(this);
        contentView.findViewById(R.id.service_lockError).setOnClickListener(this);
        contentView.findViewById(R.id.service_malfunction).setOnClickListener(this);
    }
}

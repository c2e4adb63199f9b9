/*
 * Shows a contact screen whose phone entry, through call, opens the system dialer with the service
 * number filled in.
 */
package com.ixtarex.bike.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixtarex.bike.R;

/**
 * 联系我们: shows the service phone; tapping it opens the dialer.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setTitle("联系我们", "");
    }

    public void call(View view) {
        // ACTION_DIAL only fills in the number, so the user still confirms the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone))));
    }
}

package com.ixtarex.bike.fragment;

import android.app.Fragment;
import android.view.View;

/**
 * Base for fragments that register themselves as click listener; subclasses handle clicks in
 * onClicked.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked(v);
    }

    public abstract void onClicked(View v);
}

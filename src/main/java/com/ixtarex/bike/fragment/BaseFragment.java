package com.ixtarex.bike.fragment;

import android.app.Fragment;
import android.view.View;

/**
 * Base for fragments that register themselves as click listener; subclasses handle clicks in
 * OnClicked.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        OnClicked(v);
    }

    public abstract void OnClicked(View v);
}

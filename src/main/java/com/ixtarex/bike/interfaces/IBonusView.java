package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.modelold.FetchJudge;

/**
 * View for bonus fetching: openid, sent code and eligibility checks.
 */
public interface IBonusView extends IView {
    public void onOpenid(String openid);

    public void sendCode(String msg);

    public void onFetchSucc();

    public void onFetchJudge(FetchJudge fetchJudge);
}

/*
 * Stores the new-interface UserInfo as JSON in the single-row user_info table of the shared
 * bike.db, using DBManagerOld.Helper to read and write that row.
 */
package com.ixtarex.bike.util;

import android.content.Context;

import com.ixtarex.bike.model.UserInfo;

/**
 * Description : 新接口用户信息的本地存储（一条记录）
 */
public class DBManager {

    private Context context;

    public DBManager(Context context) {
        this.context = context;
    }

    public UserInfo getUserInfo() {
        // When no row has been saved, readJson yields null, and that null is handed to json2Obj.
        return (UserInfo) ObjUtils.json2Obj(DBManagerOld.Helper.readJson(
                DBManagerOld.Helper.get(context).getWritableDatabase(), "user_info"), UserInfo.class);
    }

    /** 保存（替换）用户信息，null 时忽略 */
    public void saveUserInfo(UserInfo info) {
        // Goes through writeJson, which replaces row id 1, so each save overwrites the previous
        // one.
        if (info != null) {
            DBManagerOld.Helper.writeJson(DBManagerOld.Helper.get(context).getWritableDatabase(),
                    "user_info", ObjUtils.Obj2Json(info));
        }
    }
}

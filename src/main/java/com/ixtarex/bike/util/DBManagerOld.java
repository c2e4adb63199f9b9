/*
 * Wraps one SQLite database, bike.db, holding the legacy user, the current ride, its track points
 * and the search history. Each call reaches the database through the shared Helper, so instances
 * cost nothing to create. The user is a JSON blob in a one-row table. The ride is a single row
 * whose columns match RidingInfo's JSON property names. Points and history are ordered by
 * autoincrement ids. saveRidingInfo must run before the single-column updates, because those
 * change every riding row and do nothing when the table is empty. deleteRidingInfo clears the
 * points along with the ride.
 */
package com.ixtarex.bike.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.modelold.RidingPoint;
import com.ixtarex.bike.modelold.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description : 本地数据库（用户、当前骑行、骑行轨迹点、搜索历史）。构造时只保存 context，首次使用时才打开数据库
 */
public class DBManagerOld {

    /**
     * Must list columns that exist in the riding table. getRidingInfo reads cursor index i under
     * the name RIDING_COLUMNS[i], and those names become RidingInfo's JSON keys.
     */
    private static final String[] RIDING_COLUMNS = {"bikeNum", "mac", "key", "psw", "cardCode", "lendTime", "returnTime",
            "distance", "orderId", "status", "extends1", "extends2", "extends3"};

    private Context context;

    public DBManagerOld(Context context) {
        this.context = context;
    }

    /**
     * Every method goes through here. SQLiteOpenHelper keeps the opened database, so repeated
     * calls reuse it.
     */
    private SQLiteDatabase db() {
        return Helper.get(context).getWritableDatabase();
    }

    // ---------------- 用户 ----------------

    public UserModel getUserInfo() {
        // When no user has been saved, readJson yields null, and that null is passed on to
        // json2Obj.
        return (UserModel) ObjUtils.json2Obj(Helper.readJson(db(), "user"), UserModel.class);
    }

    public void saveUserInfo(UserModel user) {
        Helper.writeJson(db(), "user", ObjUtils.Obj2Json(user));
    }

    public void updateUserInfo(UserModel user) {
        // Behaves the same as a save, because writeJson replaces row 1.
        saveUserInfo(user);
    }

    public void deleteUserInfo() {
        // Removes the row itself; after this, readJson returns null for the user table.
        db().delete("user", null, null);
    }

    // ---------------- 当前骑行 ----------------

    public RidingInfo getRidingInfo() {
        // A limit of "1" is enough, because saveRidingInfo keeps the table to a single row.
        Cursor c = db().query("riding", RIDING_COLUMNS, null, null, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            JsonObject json = new JsonObject();
            for (int i = 0; i < RIDING_COLUMNS.length; i++) {
                // Every column is copied as a string, null ones included, and json2Obj rebuilds
                // the object from these names.
                json.addProperty(RIDING_COLUMNS[i], c.getString(i));
            }
            return (RidingInfo) ObjUtils.json2Obj(json.toString(), RidingInfo.class);
        } finally {
            c.close();
        }
    }

    /** 保存当前骑行（替换原有记录） */
    public void saveRidingInfo(RidingInfo info) {
        ContentValues values = new ContentValues();
        // Each top-level JSON property is stored under its own name as a string. Every property
        // must therefore be a primitive and must match a riding column.
        for (Map.Entry<String, JsonElement> e : ObjUtils.json2JsonObj(ObjUtils.Obj2Json(info)).entrySet()) {
            values.put(e.getKey(), e.getValue().getAsString());
        }
        SQLiteDatabase db = db();
        // Deleting first keeps the table at no more than one row.
        db.delete("riding", null, null);
        db.insert("riding", null, values);
    }

    /** 删除当前骑行及其轨迹点 */
    public void deleteRidingInfo() {
        SQLiteDatabase db = db();
        db.delete("riding", null, null);
        // Points belong to the current ride, so they are cleared along with it.
        db.delete("points", null, null);
    }

    private void updateRiding(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // There is no where clause, so this updates every row. That row is the single current
        // ride; with no ride saved, nothing changes.
        db().update("riding", values, null, null);
    }

    public void updateRidingOrderId(String orderId) {
        updateRiding("orderId", orderId);
    }

    /** 借车上送标志（extends3）："1" 待上送，"0" 已上送 */
    public void updateRidingInfoLendFlag(String flag) {
        updateRiding("extends3", flag);
    }

    /** 还车上送标志（extends2）："1" 待上送，"0" 已上送 */
    public void updateRidingInfoReturnFlag(String flag) {
        updateRiding("extends2", flag);
    }

    /** 锁状态（extends1）："1" 已关锁，骑行结束 */
    public void updateLockStatus(String status) {
        updateRiding("extends1", status);
    }

    public void updateReturnTime(String returnTime) {
        updateRiding("returnTime", returnTime);
    }

    /** 轨迹上送状态："2" 已上送 */
    public void updateUploadStatus(String status) {
        updateRiding("status", status);
    }

    /** 骑行距离（米） */
    public void updateRidingDistance(String metres) {
        updateRiding("distance", metres);
    }

    /** 登录后把本机骑行记录关联到新用户 */
    public void updateRidingLendTime(UserModel user) {
        ContentValues values = new ContentValues();
        // Only non-blank values are written. If both are blank, no update runs at all.
        if (StringUtils.isNotBlank(user.getLendTime())) {
            values.put("lendTime", user.getLendTime());
        }
        if (StringUtils.isNotBlank(user.getCardCode())) {
            values.put("cardCode", user.getCardCode());
        }
        if (values.size() > 0) {
            db().update("riding", values, null, null);
        }
    }

    // ---------------- 轨迹点 ----------------

    public void saveRidingPoint(RidingPoint point) {
        ContentValues values = new ContentValues();
        values.put("latitude", point.getLatitude());
        values.put("longitude", point.getLongitude());
        db().insert("points", null, values);
    }

    /** 按记录顺序返回轨迹点（GCJ-02），无记录时为空列表 */
    public ArrayList<RidingPoint> getRidingPoints() {
        ArrayList<RidingPoint> list = new ArrayList<>();
        // Coordinates come back as the strings stored, ordered by the autoincrement id.
        Cursor c = db().query("points", new String[]{"latitude", "longitude"}, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                RidingPoint p = new RidingPoint();
                p.setLatitude(c.getString(0));
                p.setLongitude(c.getString(1));
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------- 搜索历史 ----------------

    /** 最多 3 条，按保存时的顺序（最新的在后） */
    public List<Tip> getHistoryList() {
        List<Tip> list = new ArrayList<>();
        // Ordered by id and limited to three rows. After saveSearchHistory these are the only
        // rows, oldest first.
        Cursor c = db().query("history", new String[]{"poiId", "name", "district", "address", "adcode", "latitude", "longitude"},
                null, null, null, null, "id", "3");
        try {
            while (c.moveToNext()) {
                Tip tip = new Tip();
                tip.setID(c.getString(0));
                tip.setName(c.getString(1));
                tip.setDistrict(c.getString(2));
                tip.setAddress(c.getString(3));
                tip.setAdcode(c.getString(4));
                // A null latitude means the tip was saved without a point. Both columns are
                // written together, so longitude is read only in that same case.
                if (!c.isNull(5)) {
                    tip.setPostion(new LatLonPoint(c.getDouble(5), c.getDouble(6)));
                }
                list.add(tip);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 替换全部历史；列表末尾为最新，只保留最后 3 条 */
    public void saveSearchHistory(List<Tip> tips) {
        SQLiteDatabase db = db();
        db.delete("history", null, null);
        // For example, 5 tips give i from 2 to 4, keeping the last three in order. Fewer than
        // three tips are all kept.
        for (int i = Math.max(0, tips.size() - 3); i < tips.size(); i++) {
            Tip tip = tips.get(i);
            ContentValues values = new ContentValues();
            values.put("poiId", tip.getPoiID());
            values.put("name", tip.getName());
            values.put("district", tip.getDistrict());
            values.put("address", tip.getAddress());
            values.put("adcode", tip.getAdcode());
            // Without a point, both coordinate columns stay null, which getHistoryList reads as no
            // position.
            if (tip.getPoint() != null) {
                values.put("latitude", tip.getPoint().getLatitude());
                values.put("longitude", tip.getPoint().getLongitude());
            }
            db.insert("history", null, values);
        }
    }

    public void clearHistory() {
        db().delete("history", null, null);
    }

    /** 数据库（应用 context 上的单例） */
    static class Helper extends SQLiteOpenHelper {

        /**
         * One helper per process, built on the application context when one is available.
         */
        private static Helper instance;

        private Helper(Context context) {
            super(context, "bike.db", null, 1);
        }

        /**
         * synchronized, so concurrent first calls still create only one helper.
         */
        static synchronized Helper get(Context context) {
            if (instance == null) {
                Context app = context.getApplicationContext();
                // Falls back to the given context if getApplicationContext returns null.
                instance = new Helper(app != null ? app : context);
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE riding (bikeNum TEXT, mac TEXT, key TEXT, psw TEXT, cardCode TEXT, lendTime TEXT,"
                    + " returnTime TEXT, distance TEXT, orderId TEXT, status TEXT, extends1 TEXT, extends2 TEXT, extends3 TEXT)");
            db.execSQL("CREATE TABLE points (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude TEXT, longitude TEXT)");
            db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, poiId TEXT, name TEXT, district TEXT,"
                    + " address TEXT, adcode TEXT, latitude REAL, longitude REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** 单行表（id=1）中保存的 JSON，无记录时为 null */
        static String readJson(SQLiteDatabase db, String table) {
            // Row id 1 is the only row that writeJson ever writes.
            Cursor c = db.query(table, new String[]{"json"}, "id = ?", new String[]{"1"}, null, null, null);
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }

        static void writeJson(SQLiteDatabase db, String table, String json) {
            ContentValues values = new ContentValues();
            values.put("id", 1);
            values.put("json", json);
            // replace works as insert-or-update on the id primary key, so the table keeps a single
            // row.
            db.replace(table, null, values);
        }
    }
}

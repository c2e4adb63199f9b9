/*
 * Unrelated static helpers: great-circle distance, Chinese ID card and bank card number checks,
 * package and signing-certificate lookups, a running-service query, image decoding, encoding and
 * picking, and formatting of ride figures. The methods share no state apart from the log tag.
 * Several of them catch failures and return a fallback value (an empty string, null or "0")
 * instead of throwing.
 */
package com.ixtarex.bike.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.ixtarex.bike.module.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Description : 通用工具类
 */
public class Utils {

    private static final String TAG = "Utils";

    /** 两点间距离（米），经度在前 */
    public static double Distance(double lon1, double lat1, double lon2, double lat2) {
        // Haversine formula on a sphere of radius 6,371,000 m. Two points 0.001 degrees of
        // latitude apart on the same meridian come out about 111 m apart.
        double rLat1 = Math.toRadians(lat1), rLat2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((rLat2 - rLat1) / 2), 2)
                + Math.cos(rLat1) * Math.cos(rLat2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** 身份证号校验，合法返回 ""，否则返回错误提示 */
    public static String IDCardValidate(String id) {
        // Checks run in order and the first failure's message is returned, so a wrong-length
        // number never reaches the date or checksum checks.
        if (StringUtils.isBlank(id) || id.length() != 18) {
            return "身份证号码长度应为18位";
        }
        // Upper-casing lets a lower-case x check digit pass both the pattern and the final
        // comparison.
        id = id.toUpperCase(Locale.US);
        if (!id.matches("\\d{17}[\\dX]")) {
            return "身份证号码格式错误";
        }
        // Characters 6 to 13 hold the birth date. Non-lenient parsing rejects values such as month
        // 13 instead of rolling them over, and a date later than now is refused too.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        sdf.setLenient(false);
        try {
            if (sdf.parse(id.substring(6, 14)).getTime() > System.currentTimeMillis()) {
                return "身份证生日无效";
            }
        } catch (Exception e) {
            return "身份证生日无效";
        }
        // A weighted sum over the first 17 digits, taken mod 11, indexes the table to give the
        // expected last character. For 11010519491231002X the sum is 167 and 167 % 11 = 2. Index 2
        // of the table is X, so the number passes.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return "身份证无效，不是合法的身份证号码";
        }
        return "";
    }

    /** 银行卡号 Luhn 校验 */
    public static boolean checkBankCard(String card) {
        // Only 12 to 19 plain digits are accepted, so null, spaces or dashes give false before any
        // computing.
        if (card == null || !card.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        // Luhn sum from the rightmost digit: every second digit (n odd) is doubled, then reduced
        // by 9 when above 9. For 4111111111111111 the undoubled ones give 8, the doubled ones give
        // 14 and the doubled leading 4 gives 8. The total of 30 makes it valid.
        for (int i = card.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = card.charAt(i) - '0';
            if (n % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** 应用版本名 */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing version name or a failed lookup both yield an empty string, never null.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** 签名公钥（登录 check 参数） */
    public static String getSignInfo(Context context) {
        // Returns whatever SplashActivity.getSignInfo computes; this method adds nothing of its
        // own.
        return SplashActivity.getSignInfo(context);
    }

    /** 签名证书 SHA1 指纹 */
    public static String getSignature(Context context, String pkg) {
        try {
            Signature[] signs = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is hashed. Digest bytes are printed as two upper-case hex
            // digits joined by colons, so bytes 0x0A, 0xFF give "0A:FF". Any failure, including an
            // unknown package, returns an empty string.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 服务是否在运行 */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is on the exact fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** 按宽度缩小采样读取图片 */
    public static Bitmap getBitmapByWidth(String path, int width, int addedScaling) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image dimensions. The second pass decodes the pixels with
        // the sample size derived from those dimensions.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The sample size is the width ratio plus the extra scaling, and never below 1. A
        // 4000-pixel-wide file with width 1000 and addedScaling 1 gives 5. width must be non-zero,
        // or the integer division throws.
        opts.inSampleSize = Math.max(1, opts.outWidth / width + addedScaling);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** 图片转 Base64（JPEG） */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 80, and NO_WRAP keeps the Base64 text on a single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 相册返回的图片 Uri */
    public static Uri getUri(Intent data, Context context) {
        return data == null ? null : data.getData();
    }

    /** Uri 对应的文件路径；content 内容先复制到缓存文件 */
    public static String getPathNew(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: URIs already name a path and are returned as they are; content from any other
        // scheme is copied first.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every call writes the same cache file, so a later pick overwrites the file whose path an
        // earlier call returned.
        File file = new File(context.getCacheDir(), "pick_image.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports no more bytes. Any open, read or write
            // failure is logged and yields null.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logs.e(TAG, "getPathNew: " + e);
            return null;
        }
    }

    /** 减碳量（克），按每公里 275 克 */
    public static String getCarbon(String distance) {
        try {
            // Multiplies by 0.275 and rounds to a whole number, so "1000" gives "275". Unparsable
            // or null text gives "0".
            return "" + Math.round(Double.parseDouble(distance) * 0.275);
        } catch (Exception e) {
            return "0";
        }
    }

    /** 骑行时长，如 "1h5min"、"12min" */
    public static String getFriendlyDuration(long seconds) {
        // Counts whole minutes only and drops the leftover seconds: 3900 s gives "1h5min" and 59 s
        // gives "0min".
        long min = seconds / 60;
        return min >= 60 ? (min / 60) + "h" + (min % 60) + "min" : min + "min";
    }
}

/*
 * Reads facts about the device and other packages: whether a package is installed, how much data
 * it has sent, the device brand, model and SDK level, and the carrier name. Brand, model and SDK
 * text pass through capitalize, which only upper-cases the first character.
 */
package com.dramevio.paisatoday.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

public class PackageUtils {
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // Whether the package is installed is decided only by whether the lookup throws; any
            // exception gives false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static double getDataUsage(Context context, String packagename) {
        double usage = 0.0;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packagename, 0);
            int uid = info.uid;
            // Only transmitted bytes are counted, not received ones; TrafficStats returns -1 when
            // per-uid stats are unsupported, which gives a tiny negative result.
            long sentBytes = TrafficStats.getUidTxBytes(uid);
            double mb = 1024*1024;
            // Divides by 1,048,576, so 3,145,728 bytes gives 3.0; if the lookup fails, usage stays
            // 0.0.
            usage = sentBytes/mb;
        } catch (Exception e) {
        }
        return usage;
    }

    public static String getDeviceBrand() {
        String manufacturer = android.os.Build.MANUFACTURER;
        return capitalize(manufacturer);

    }

    public static String getDeviceModel() {
        String model = android.os.Build.MODEL;
        return  capitalize(model);
    }

    public static String getDeviceOsl() {
        String osl = ""+android.os.Build.VERSION.SDK_INT;
        return capitalize(osl);
    }

    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        // Falls back to the SIM operator name when the network name is null or blank, and returns
        // empty text rather than null.
        if (carrierName == null || carrierName.trim().length() == 0) {
            carrierName = manager.getSimOperatorName();
        }
        if (carrierName == null) carrierName = "";
        return carrierName;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}

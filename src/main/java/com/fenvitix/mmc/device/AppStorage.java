/*
 * Wraps the app's SharedPreferences and a few device queries behind one helper. User credentials
 * and identity live in the "user" file, school details in "eiin", class and subject version
 * numbers in "version", and a numbered teacher list in "teacher". Each method opens its file from
 * the passed Context, so callers need nothing but a Context. Writers use apply(), so saves reach
 * disk asynchronously while later reads see the new values at once. Beside storage, it gathers
 * network details, build fields and a formatted timestamp for UserInfo objects.
 */
package com.fenvitix.mmc.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.fenvitix.mmc.model.UserInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;

public class AppStorage {
    /**
     * Reassigned by every save method, so it only ever holds the last editor opened and is never
     * reused between calls.
     */
    private SharedPreferences.Editor editor;
    /**
     * Likewise overwritten by every getter with whichever preferences file that getter just
     * opened.
     */
    private SharedPreferences prefs;

    public void saveClassVersion(Context context, Long classVersion) {
        editor = context.getSharedPreferences("version",
                Context.MODE_PRIVATE).edit();
        editor.putLong("classVersion", classVersion);
        editor.apply();
    }

    public void saveSubjectVersion(Context context, Long subjectVersion) {
        editor = context.getSharedPreferences("version",
                Context.MODE_PRIVATE).edit();
        editor.putLong("subjectVersion", subjectVersion);
        editor.apply();
    }

    public long getClassVersion(Context context) {
        prefs = context.getSharedPreferences("version",
                Context.MODE_PRIVATE);
        // Returns 0 when no class version has been saved yet; getSubjectVersion behaves the same
        // way.
        return prefs.getLong("classVersion", 0);
    }

    public String getEiin(Context context) {
        prefs = context.getSharedPreferences("eiin",
                Context.MODE_PRIVATE);
        // Null until saveSchoolInfo has run; the other "eiin" getters below fall back to 0 or null
        // in the same way.
        return prefs.getString("eiin", null);
    }

    public int getEducationTypeId(Context context) {
        prefs = context.getSharedPreferences("eiin",
                Context.MODE_PRIVATE);
        return prefs.getInt("education_type_id", 0);
    }

    public int getIsPrimary(Context context) {
        prefs = context.getSharedPreferences("eiin",
                Context.MODE_PRIVATE);
        return prefs.getInt("is_primary", 0);
    }

    public int getIsSecondary(Context context) {
        prefs = context.getSharedPreferences("eiin",
                Context.MODE_PRIVATE);
        return prefs.getInt("is_secondary", 0);
    }

    public int getIsHigher(Context context) {
        prefs = context.getSharedPreferences("eiin",
                Context.MODE_PRIVATE);
        return prefs.getInt("is_higher", 0);
    }

    public String getSchoolName(Context context) {
        prefs = context.getSharedPreferences("eiin",
                Context.MODE_PRIVATE);

        return prefs.getString("school_name", null);
    }

    public int getTotalMmc(Context context) {
        prefs = context.getSharedPreferences("eiin",
                Context.MODE_PRIVATE);

        return prefs.getInt("total_mmc", 0);
    }

    /**
     * Reads the stored username and passes it through sanitizeKey, so null stays null and '.',
     * '#', '$', '[' and ']' become '*'.
     */
    public String getSanitizedUsername(Context context) {
        prefs = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);

        String username = prefs.getString("username", null);

        return sanitizeKey(username);
    }

    /**
     * Fills a NetworkInfo2 from the active network: type name and extra info first, then BSSID,
     * MAC and the Wi-Fi formatted IP when the type is WIFI, or else the first non-loopback
     * interface address, and the subtype last.
     */
    public UserInfo.NetworkInfo2 getConnectionInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        UserInfo.NetworkInfo2 connInfo = new UserInfo.NetworkInfo2();

        // Everything runs inside one try. With no active network, getActiveNetworkInfo returns
        // null, the first call throws, and an empty NetworkInfo2 is returned; a later failure
        // keeps whatever fields were already set.
        try {
            connInfo.setConnectionType(activeNetwork.getTypeName());
            connInfo.setConnectionExtraInfo(activeNetwork.getExtraInfo());

            // The match is exact and case-sensitive against "WIFI"; every other type takes the
            // interface scan instead.
            if (activeNetwork.getTypeName().equals("WIFI")) {
                WifiManager wifiMgr = (WifiManager) context
                        .getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);

                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                String macAddress = wifiInfo.getMacAddress();
                String bssid = wifiInfo.getBSSID();

                connInfo.setConnectionBSSID(bssid);
                connInfo.setConnectionMacAddress(macAddress);

                connInfo.setConnectionIP(getWifiIpAddress(context));
            } else {
                connInfo.setConnectionIP(getIpAddress());
            }

            // Set last, so a throw in either branch above leaves the subtype unset.
            connInfo.setConnectionSubtype(activeNetwork.getSubtypeName());
        } catch (Exception ignored) {
        }

        return connInfo;
    }

    public long getSubjectVersion(Context context) {
        prefs = context.getSharedPreferences("version",
                Context.MODE_PRIVATE);
        return prefs.getLong("subjectVersion", 0);
    }

    public int getTotalTeachers(Context context) {
        prefs = context.getSharedPreferences("teacher",
                Context.MODE_PRIVATE);
        // Count of teachers added so far, which is also the index the next addTeacher will use.
        return prefs.getInt("total_teachers", 0);
    }

    public int getGroup(Context context) {
        prefs = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        return prefs.getInt("group", 0);
    }

    public int getUserId(Context context) {
        prefs = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // Defaults to 0 when no user is saved, so a stored id of 0 cannot be told apart from an
        // empty file.
        return prefs.getInt("user_id", 0);
    }

    public String getUsername(Context context) {
        prefs = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        return prefs.getString("username", null);
    }

    public String getName(Context context) {
        prefs = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        return prefs.getString("name", null);
    }

    public String getPassword(Context context) {
        prefs = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        return prefs.getString("password", null);
    }

    /**
     * Copies fixed Build fields into a DeviceInfo, turning the SDK level into a string; it needs
     * no Context.
     */
    public UserInfo.DeviceInfo getDeviceInfo() {
        String VERSION_RELEASE = Build.VERSION.RELEASE;
        String VERSION_SDK_NUMBER = String.valueOf(Build.VERSION.SDK_INT);
        String BRAND = Build.BRAND;
        String CPU_ABI = Build.CPU_ABI;
        String MANUFACTURER = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        String PRODUCT = Build.PRODUCT;
        String SERIAL = Build.SERIAL;

        UserInfo.DeviceInfo deviceInfo = new UserInfo.DeviceInfo();
        deviceInfo.setVERSION_RELEASE(VERSION_RELEASE);
        deviceInfo.setVERSION_SDK_NUMBER(VERSION_SDK_NUMBER);
        deviceInfo.setBRAND(BRAND);
        deviceInfo.setCPU_ABI(CPU_ABI);
        deviceInfo.setMANUFACTURER(MANUFACTURER);
        deviceInfo.setMODEL(MODEL);
        deviceInfo.setPRODUCT(PRODUCT);
        deviceInfo.setSERIAL(SERIAL);

        return deviceInfo;
    }

    /**
     * Replaces each '.', '#', '$', '[' and ']' with '*', so "a.b#c" becomes "a*b*c"; null is
     * returned unchanged.
     */
    public String sanitizeKey(String key) {
        String sanitizedKey = key;

        if (sanitizedKey != null) {
            sanitizedKey = key.replace(".", "*").replace("#", "*")
                    .replace("$", "*").replace("[", "*").replace("]", "*");
        }

        return sanitizedKey;
    }

    /**
     * Formats the current time in the default time zone as yyyy-MM-dd HH:mm:ss with a 24-hour
     * clock.
     */
    public String getCurrentTimestamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(cal.getTime());
    }

    /**
     * Empties only the "user" file; school, version and teacher data survive this call.
     */
    public void clearUserData(Context context) {
        editor = context.getSharedPreferences("user",
                Context.MODE_PRIVATE).edit();
        editor.clear().apply();
    }

    /**
     * Walks the interfaces in enumeration order and returns the first address that is not
     * loopback, which may be IPv4 or IPv6. It returns null when nothing qualifies or the scan
     * throws.
     */
    public String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Current IP", ex.toString());
        }

        return null;
    }

    public String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo gives the address as an int, and Formatter.formatIpAddress turns it into dotted
        // IPv4 text.
        return Formatter.formatIpAddress(wifiInfo.getIpAddress());
    }


    /**
     * Overwrites the five user fields in one apply, replacing any earlier values under the same
     * keys.
     */
    public void saveUser(Context context, String username,
                         String password, int userId, String name, int group) {
        editor = context.getSharedPreferences("user",
                Context.MODE_PRIVATE).edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putInt("user_id", userId);
        editor.putString("name", name);
        editor.putInt("group", group);
        editor.apply();
    }

    /**
     * Writes every school field in one apply, so the "eiin" getters read a consistent set
     * afterwards.
     */
    public void saveSchoolInfo(Context context, String schoolName,
                               int totalMmc, String eiin, int educationTypeId, int isPrimary,
                               int isSecondary, int isHigher) {
        editor = context.getSharedPreferences("eiin",
                Context.MODE_PRIVATE).edit();
        editor.putString("school_name", schoolName);
        editor.putInt("total_mmc", totalMmc);
        editor.putString("eiin", eiin);
        editor.putInt("education_type_id", educationTypeId);
        editor.putInt("is_primary", isPrimary);
        editor.putInt("is_secondary", isSecondary);
        editor.putInt("is_higher", isHigher);
        editor.apply();
    }

    /**
     * Appends a name under key "t_<n>", where n is the current count, then stores n+1. For
     * example, with two teachers saved the next name goes to t_2 and the count becomes 3.
     */
    public void addTeacher(Context context, String name) {
        prefs = context.getSharedPreferences("teacher",
                Context.MODE_PRIVATE);
        int totalTeachers = prefs.getInt("total_teachers", 0);
        editor = context.getSharedPreferences("teacher",
                Context.MODE_PRIVATE).edit();
        editor.putString("t_" + totalTeachers, name);
        editor.putInt("total_teachers", ++totalTeachers);
        editor.apply();
    }
}

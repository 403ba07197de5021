/*
 * Static helpers that identify the device and describe its runtime. The two id methods share the
 * "deviceID" entry of the "QuataDexDeviceID" preferences. Whichever of them first stores a value
 * fixes the id that the other later reads, and getDeviceIdMD5d adds an "A" prefix.
 * getSystemProperty reads a platform property through reflection. isEmulator combines Build
 * fields, that property and the network operator name.
 */
package com.quatadex.android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quatadex.android.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public final class DeviceUtils {

    /**
     * Returns the id stored under "deviceID" in the "QuataDexDeviceID" preferences. On first use
     * it is built from the MD5 hex of ANDROID_ID, or from a random string when ANDROID_ID is null,
     * and is then persisted so later calls return the same value.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        SharedPreferences prefs = context.getSharedPreferences("QuataDexDeviceID",
                Context.MODE_PRIVATE);
        String deviceId = null;
        // The contains check avoids reading a missing key; a missing key leaves deviceId null,
        // which triggers generation below.
        if (prefs.contains("deviceID")) {
            deviceId = prefs.getString("deviceID", null);
        }
        if (deviceId == null) {
            String androidID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidID == null) {
                deviceId = StringUtil.randomString();
            } else {
                deviceId = StringUtil.md5Hex(androidID);
            }
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("deviceID", deviceId);
            // commit() writes the value synchronously, so the id is stored before this method
            // returns it.
            prefsEditor.commit();
        }
        return deviceId;
    }

    /**
     * Returns "A" plus the stored id. When none is stored, it builds one as the lowercase MD5 hex
     * of the telephony device id in UTF-8 and persists it. Any exception while reading or hashing,
     * for example a null device id, falls back to a random string.
     */
    public static String getDeviceIdMD5d(Context aContext) {
        String deviceId = null;
        SharedPreferences prefs = aContext.getSharedPreferences("QuataDexDeviceID",
                Context.MODE_PRIVATE);
        if (prefs.contains("deviceID")) {
            deviceId = prefs.getString("deviceID", null);
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) aContext.getSystemService(
                        Context.TELEPHONY_SERVICE);
                byte[] bytes = tm.getDeviceId().getBytes("UTF8");
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(bytes);
                byte[] digests = digest.digest();
                StringBuffer hashSb = new StringBuffer();
                for (int i = 0; i < digests.length; i++) {
                    // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                    // which keeps exactly two. For example, byte 0x0a gives 0x10a, then "10a",
                    // then "0a". A negative byte such as -1 becomes 255 through & 0xff, so it
                    // gives "1ff", then "ff".
                    hashSb.append(Integer.toString((digests[i] & 0xff) + 0x100, 16).substring(1));
                }
                deviceId = hashSb.toString();
            } catch (Exception e) {
                deviceId = StringUtil.randomString();
            }
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("deviceID", deviceId);
            prefsEditor.commit();
        }
        return "A" + deviceId;
    }

    /**
     * Calls the static android.os.SystemProperties.get(String) through reflection. Returns null
     * when any of the caught reflection errors occurs.
     */
    public static String getSystemProperty(Context aContext, String aKey) {
        if (aContext == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        String property = null;
        try {
            final ClassLoader cl = aContext.getClassLoader();
            final Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            final Method GetMethod = SystemProperties.getMethod("get",
                    new Class<?>[] {
                            String.class
                    });
            // For a static method, invoke ignores its receiver argument, so passing the Class
            // object works.
            property = (String) GetMethod.invoke(SystemProperties, new Object[] {
                    aKey
            });
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return property;
    }

    /**
     * Checks run from cheapest to costliest, and the first match returns true. A null context is
     * rejected only after the Build checks, so a matching Build still returns true without a
     * context.
     */
    public static boolean isEmulator(Context aContext) {
        String[] appsToCheck = new String[] {
                "google_sdk", "sdk", "generic"
        };
        for (String app : appsToCheck) {
            if (Build.PRODUCT.equals(app)) {
                return true;
            }
        }
        if (Build.BRAND != null && Build.BRAND.equals("generic")) {
            return true;
        } else if (Build.FINGERPRINT.startsWith("generic")) {
            return true;
        }

        if (aContext == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        String property = getSystemProperty(aContext, "ro.kernel.qemu");
        if (property != null && property.length() != 0) {
            try {
                // For example, "1" returns true, "0" moves on, and "abc" throws
                // NumberFormatException, which is ignored here.
                if (Integer.parseInt(property) == 1) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // not a number: fall through to the operator check
            }
        }

        TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperatorName();
        if (operator != null && operator.equals("Android")) {
            return true;
        }

        return false;
    }

    /**
     * True when the running SDK is at least apiLevel; for example, 21 on a device with SDK_INT 23
     * gives true.
     */
    public static boolean supportsApiVersion(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

}

/*
 * Describes the default display as JSON: pixel size, density bucket, colour count, orientation and
 * rotation. The constructor captures display metrics and pixel format once from the window
 * manager. acquire then writes resolution and orientation fields into one JSON object, which
 * toJson returns. The static helpers map platform constants to the strings and degree values used
 * there. The fetch methods only add keys, so calling them again overwrites earlier values and does
 * not clear the object.
 */
package com.quatadex.android.conditions.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.protocol.JsonUtils;

import org.json.JSONObject;

/**
 * Represents the screen of a device.
 */
public class ScreenCondition implements ConditionModel {

    DisplayMetrics displayMetrics;
    Display defaultDisplay;
    PixelFormat pixelFormat;

    /**
     * One object for the instance's lifetime; every fetch writes into it.
     */
    JSONObject screenJson = new JSONObject();

    public ScreenCondition(Context context) {
        displayMetrics = new DisplayMetrics();
        createObjects(context);
    }

    private void createObjects(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        defaultDisplay = windowManager.getDefaultDisplay();
        // Metrics are copied at construction, so width, height and density reflect that moment,
        // while fetchOrientation reads the display's size and rotation at call time.
        defaultDisplay.getMetrics(displayMetrics);

        pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(defaultDisplay.getPixelFormat(), pixelFormat);
    }

    /**
     * Orientation is derived from the dimensions rather than the configuration: 1080 wide by 1920
     * high gives portrait, and equal sides give square.
     */
    static String getScreenOrientation(int width, int height) {
        int screenType;
        if (width > height) {
            screenType = Configuration.ORIENTATION_LANDSCAPE;
        } else if (height > width) {
            screenType = Configuration.ORIENTATION_PORTRAIT;
        } else {
            screenType = Configuration.ORIENTATION_SQUARE;
        }
        return mapScreenOrientation(screenType);
    }

    /**
     * ROTATION_0 and any unrecognised value both return 0.
     */
    static int getScreenRotation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    static String mapDensityToString(DisplayMetrics displayMetrics) {
        int density = displayMetrics.densityDpi;
        String densityStr;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                densityStr = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityStr = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityStr = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityStr = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityStr = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityStr = "xxxhdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                densityStr = "tvdpi";
                break;
            default:
                // Densities without a named bucket fall back to the number itself, so 420 gives
                // "420dpi".
                densityStr = density + "dpi";
        }
        return densityStr;
    }

    static String mapScreenOrientation(int orientation) {
        String orientationStr;
        switch (orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                orientationStr = "undefined";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationStr = "landscape";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientationStr = "portrait";
                break;
            case Configuration.ORIENTATION_SQUARE:
                orientationStr = "square";
                break;
            // Unrecognised constants are reported the same way as ORIENTATION_UNDEFINED.
            default:
                orientationStr = "undefined";
        }
        return orientationStr;
    }

    @Override
    public void acquire(Context context) {
        fetchScreenConditionInfo();
    }

    void fetchOrientation() {
        // Width and height are read from the display at call time, not from the metrics captured
        // at construction.
        JsonUtils.safePut(screenJson, "orientation",
                getScreenOrientation(defaultDisplay.getWidth(), defaultDisplay.getHeight()));

        int rotation = getScreenRotation(defaultDisplay.getRotation());
        JsonUtils.safePut(screenJson, "rotation", rotation);
    }

    void fetchResolution() {
        JsonUtils.safePut(screenJson, "width", displayMetrics.widthPixels);
        JsonUtils.safePut(screenJson, "height", displayMetrics.heightPixels);
        JsonUtils.safePut(screenJson, "density", mapDensityToString(displayMetrics));

        // A pixel stored in bitsPerPixel bits can take 2^bitsPerPixel colors,
        // for example 16777216 colors for 24 bits per pixel. The shift is done on a long, as
        // 2^32 for a 32-bit display does not fit in an int.
        JsonUtils.safePut(screenJson, "colors", 1L << pixelFormat.bitsPerPixel);
    }

    void fetchScreenConditionInfo() {
        fetchResolution();
        fetchOrientation();
    }

    @Override
    public JSONObject toJson() {
        return screenJson;
    }
}

package com.quatadex.android.device;

import android.bluetooth.BluetoothClass;

/**
 * Turns a BluetoothClass into readable major and minor labels once, at construction. Both labels
 * are fixed afterwards and are never null; codes not listed below become "unknown".
 */
public class BluetoothDeviceClassMapper {

    private BluetoothClass bluetoothClass;

    private String minorClass;

    private String majorClass;

    public BluetoothDeviceClassMapper(BluetoothClass bluetoothClass) {
        // A null class is rejected here, so neither mapping step has to handle it.
        if (bluetoothClass == null) {
            throw new IllegalArgumentException("Bluetooth class must not be null");
        }
        this.bluetoothClass = bluetoothClass;
        // Both mappers read the field assigned above. Each is independent of the other, so their
        // order does not matter.
        mapMajorClass();
        mapMinorClass();
    }

    private void mapMajorClass() {
        // getMajorDeviceClass() keeps only the major bits, so every case is a multiple of 256. The
        // literals equal the BluetoothClass.Device.Major constants, e.g. 7936 is UNCATEGORIZED.
        int value = bluetoothClass.getMajorDeviceClass();
        switch (value) {
            case 0:
                majorClass = "miscellaneous";
                break;
            case 256:
                majorClass = "computer";
                break;
            case 512:
                majorClass = "phone";
                break;
            case 768:
                majorClass = "networking";
                break;
            case 1024:
                majorClass = "audio/video";
                break;
            case 1280:
                majorClass = "peripheral";
                break;
            case 1536:
                majorClass = "imaging";
                break;
            case 1792:
                majorClass = "wearable";
                break;
            case 2048:
                majorClass = "toy";
                break;
            case 2304:
                majorClass = "health";
                break;
            case 7936:
                majorClass = "uncategorized";
                break;
            default:
                majorClass = "unknown";
                break;
        }
    }

    private void mapMinorClass() {
        // getDeviceClass() returns the major and minor bits together, so each case is its major
        // code plus a minor offset. For example, 268 = 256 (computer) + 12 gives "laptop". That is
        // why "uncategorized" recurs once per major. Any combination not listed, such as every
        // networking, peripheral or imaging class, falls to "unknown".
        int value = bluetoothClass.getDeviceClass();
        switch (value) {
            case 256:
                minorClass = "uncategorized";
                break;
            case 260:
                minorClass = "desktop";
                break;
            case 264:
                minorClass = "server";
                break;
            case 268:
                minorClass = "laptop";
                break;
            case 272:
                minorClass = "handheld PC (PDA)";
                break;
            case 276:
                minorClass = "palm-size PC (PDA)";
                break;
            case 280:
                minorClass = "wearable";
                break;
            case 512:
                minorClass = "uncategorized";
                break;
            case 516:
                minorClass = "cellular";
                break;
            case 520:
                minorClass = "cordless";
                break;
            case 524:
                minorClass = "smartphone";
                break;
            case 528:
                minorClass = "modem/gateway";
                break;
            case 532:
                minorClass = "ISDN";
                break;
            case 1024:
                minorClass = "uncategorized";
                break;
            case 1028:
                minorClass = "wearable headset";
                break;
            case 1032:
                minorClass = "hands-free";
                break;
            case 1040:
                minorClass = "microphone";
                break;
            case 1044:
                minorClass = "loudspeaker";
                break;
            case 1048:
                minorClass = "headphones";
                break;
            case 1052:
                minorClass = "portable audio";
                break;
            case 1056:
                minorClass = "car audio";
                break;
            case 1060:
                minorClass = "set top box (?)";
                break;
            case 1064:
                minorClass = "Hi-Fi audio";
                break;
            case 1068:
                minorClass = "VCR";
                break;
            case 1072:
                minorClass = "video camera";
                break;
            case 1076:
                minorClass = "camcorder";
                break;
            case 1080:
                minorClass = "video monitor";
                break;
            case 1084:
                minorClass = "video display & loudspeaker";
                break;
            case 1088:
                minorClass = "video conferencing";
                break;
            case 1096:
                minorClass = "video gaming toy";
                break;
            case 1792:
                minorClass = "uncategorized";
                break;
            case 1796:
                minorClass = "wrist watch";
                break;
            case 1800:
                minorClass = "pager";
                break;
            case 1804:
                minorClass = "jacket";
                break;
            case 1808:
                minorClass = "helmet";
                break;
            case 1812:
                minorClass = "glasses";
                break;
            case 2048:
                minorClass = "uncategorized";
                break;
            case 2052:
                minorClass = "robot";
                break;
            case 2056:
                minorClass = "vehicle";
                break;
            case 2060:
                minorClass = "doll action figure";
                break;
            case 2064:
                minorClass = "controller";
                break;
            case 2068:
                minorClass = "game";
                break;
            case 2304:
                minorClass = "uncategorized";
                break;
            case 2308:
                minorClass = "blood pressure";
                break;
            case 2312:
                minorClass = "thermometer";
                break;
            case 2316:
                minorClass = "weighing";
                break;
            case 2320:
                minorClass = "glucose";
                break;
            case 2324:
                minorClass = "pulse oximeter";
                break;
            case 2328:
                minorClass = "pulse rate";
                break;
            case 2332:
                minorClass = "data display";
                break;
            default:
                minorClass = "unknown";
                break;
        }
    }

    /**
     * Set in the constructor; never null.
     */
    public String getMajorClass() {
        return majorClass;
    }

    public String getMinorClass() {
        return minorClass;
    }

}

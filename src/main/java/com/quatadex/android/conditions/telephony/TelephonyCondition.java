/*
 * Collects a one-time telephony description into telephonyJson, which toJson returns. acquire adds
 * roaming, network type and SIM country in every mode; in QA mode it also adds carrier, device id,
 * phone type, SIM state and, for a ready SIM with READ_PHONE_STATE granted, the SIM serial and
 * provider. Numeric platform codes are mapped to labels, and unmapped codes become "unidentified
 * (<code>)".
 */
package com.quatadex.android.conditions.telephony;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.device.DeviceUtils;
import com.quatadex.android.protocol.JsonUtils;

import org.json.JSONObject;

public class TelephonyCondition implements ConditionModel {

	Context mContext;

	TelephonyManager telephonyManager;

	JSONObject telephonyJson = new JSONObject();

	@SuppressWarnings("ResourceType")
	public TelephonyCondition(Context context) {
		this.mContext = context;
		this.telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Only GSM and CDMA have labels; for example, a device with no phone radio reports
	 * PHONE_TYPE_NONE, code 0, and gets "unidentified (0)".
	 */
	private void fetchMedium() {
		int phoneType = telephonyManager.getPhoneType();
		String phoneTypeString;
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_GSM:
			phoneTypeString = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			phoneTypeString = "CDMA";
			break;
		default:
			phoneTypeString = "unidentified (" + phoneType + ")";
		}
		JsonUtils.safePut(telephonyJson, "medium", phoneTypeString);
	}

	/**
	 * Network types not in this list fall to the default; for example, NETWORK_TYPE_HSPA, code 10,
	 * becomes "unidentified (10)".
	 */
	private void fetchNetworkType() {
		int networkType = telephonyManager.getNetworkType();
		String networkTypeString;
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkTypeString = "unknown";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkTypeString = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkTypeString = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkTypeString = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkTypeString = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkTypeString = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkTypeString = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkTypeString = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkTypeString = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkTypeString = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkTypeString = "LTE";
			break;
		default:
			networkTypeString = "unidentified (" + networkType + ")";
		}
		JsonUtils.safePut(telephonyJson, "network-type", networkTypeString);
	}

	/**
	 * The permission is checked against this app's own package first; when it is not granted the
	 * method returns and id and provider stay absent.
	 */
	private void fetchReadySimCardInfo(JSONObject simJson) {
		int permissionCheck = mContext.getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, mContext.getPackageName());
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		String simSerialNumber = telephonyManager.getSimSerialNumber();
		// provider reads as "<operator name> (<operator code>)".
		String simProvider = telephonyManager.getSimOperatorName() + " (" + telephonyManager.getSimOperator() + ")";
		JsonUtils.safePut(simJson, "id", simSerialNumber);
		JsonUtils.safePut(simJson, "provider", simProvider);
	}

	/**
	 * The sim key is written first so it exists in every mode; state and ready-only details are
	 * QA-only, while country is always added.
	 */
	private void fetchSimCardInfo() {
		JSONObject simJson = new JSONObject();
		JsonUtils.safePut(telephonyJson, "sim", simJson);
		if (MyApplication.mConfiguration.mode == QuataDex.Mode.QA) {
			int simCardState = fetchSimCardState(simJson);
			if (simCardState == TelephonyManager.SIM_STATE_READY) {
				fetchReadySimCardInfo(simJson);
			}
		}
		String country = telephonyManager.getSimCountryIso();
		JsonUtils.safePut(simJson, "country", country);
	}

	/**
	 * Returns the raw state code, not the label, so fetchSimCardInfo can test for SIM_STATE_READY.
	 */
	private int fetchSimCardState(JSONObject simJson) {
		int simState = telephonyManager.getSimState();
		String simStateString;
		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			simStateString = "unknown";
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			simStateString = "absent";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			simStateString = "locked (PIN required)";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			simStateString = "locked (PUK required)";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			simStateString = "locked (network PIN required)";
			break;
		case TelephonyManager.SIM_STATE_READY:
			simStateString = "ready";
			break;
		default:
			simStateString = "unidentified (" + simState + ")";
		}
		JsonUtils.safePut(simJson, "state", simStateString);
		return simState;
	}

	/**
	 * fetchGeneralInfo runs first and does its own QA check; the context argument is not used.
	 */
	@Override
	public void acquire(Context context) {
		fetchGeneralInfo();
		if (MyApplication.mConfiguration.mode == QuataDex.Mode.QA) {
			fetchMedium();
		}
		fetchNetworkType();
		fetchSimCardInfo();
	}

	protected void fetchGeneralInfo() {
		if (MyApplication.mConfiguration.mode == QuataDex.Mode.QA) {
			JsonUtils.safePut(telephonyJson, "carrier", telephonyManager.getNetworkOperatorName());
			JsonUtils.safePut(telephonyJson, "device-id", DeviceUtils.getDeviceId(mContext));
		}
		// Roaming is written in every mode, unlike carrier and device-id.
		JsonUtils.safePut(telephonyJson, "roaming", telephonyManager.isNetworkRoaming());
	}

	@Override
	public JSONObject toJson() {
		return telephonyJson;
	}
}

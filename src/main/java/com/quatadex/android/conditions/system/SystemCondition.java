/*
 * Gathers a one-time description of the device into a single JSON object that toJson returns.
 * acquire runs fetchSystemConditionInfo, which always adds device and OS data and, only in QA
 * mode, adds CPU, memory, storage, environment and locale sections. Each fetch method writes its
 * own key into the shared systemConditionJson, so repeated acquire calls write into the same
 * object. Data comes from Build constants, /proc files read through Files.readMap,
 * ActivityManager, StatFs and the app's own package file.
 */
package com.quatadex.android.conditions.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.device.DeviceUtils;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.util.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONObject;

public class SystemCondition implements ConditionModel {
	private static final String TAG = SystemCondition.class.getSimpleName();

	/**
	 * Accumulates every section written by the fetch methods; toJson hands out this same object
	 * rather than a new one.
	 */
	JSONObject systemConditionJson = new JSONObject();

	Context mContext;

	public SystemCondition(Context context) {
		this.mContext = context;
	}

	/**
	 * Builds the cpu string from /proc/cpuinfo fields joined with "; ": Processor always, then
	 * Hardware, Features and BogoMIPS only when present, the last followed by " bogoMIPS". With
	 * only Processor and BogoMIPS present, the result is "<Processor>; <BogoMIPS> bogoMIPS".
	 */
	private void fetchCpuString() {
		Map<String, String> properties = Files.readMap(new File(
				"/proc/cpuinfo"));
		StringBuilder sb = new StringBuilder();
		sb.append(properties.get("Processor"));
		if (properties.containsKey("Hardware")) {
			sb.append("; " + properties.get("Hardware"));
		}
		if (properties.containsKey("Features")) {
			sb.append("; " + properties.get("Features"));
		}
		if (properties.containsKey("BogoMIPS")) {
			sb.append("; " + properties.get("BogoMIPS") + " " + "bogoMIPS");
		}
		JsonUtils.safePut(systemConditionJson, "cpu", sb.toString());
	}

	private void fetchDeviceData() {
		JSONObject deviceJson = new JSONObject();
		JsonUtils.safePut(systemConditionJson, "device", deviceJson);
		JsonUtils.safePut(deviceJson, "model", Build.MODEL);
		JsonUtils.safePut(deviceJson, "id", DeviceUtils.getDeviceId(mContext));
	}

	private void fetchEnvironmentProperties(JSONObject envJson) {
		Properties properties = System.getProperties();
		// Each key and value is stored in its toString form, so non-string property values end up
		// as text.
		if (properties != null) {
			JSONObject propertiesJson = new JSONObject();
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				JsonUtils.safePut(propertiesJson, entry.getKey().toString(), entry.getValue().toString());
			}
			JsonUtils.safePut(envJson, "properties", propertiesJson);
		}
	}

	private void fetchEnvironmentVariables(JSONObject envJson) {
		JSONObject variablesJson = new JSONObject();
		Map<String, String> vars = System.getenv();
		for (Map.Entry<String, String> var : vars.entrySet()) {
			JsonUtils.safePut(variablesJson, var.getKey(), var.getValue());
		}
		JsonUtils.safePut(envJson, "variables", variablesJson);
	}

	private void fetchLocale() {
		String locale = Locale.getDefault().getDisplayName();
		JsonUtils.safePut(systemConditionJson, "locale", locale);
	}

	/**
	 * Combines two sources: total and free come as text from /proc/meminfo, while available
	 * memory, the low-memory flag, its threshold and the per-app memory class come from
	 * ActivityManager.
	 */
	private void fetchMemoryState() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);

		Map<String, String> properties = Files.readMap(new File("/proc/meminfo"));

		JSONObject memoryJson = new JSONObject();
		JsonUtils.safePut(systemConditionJson, "memory", memoryJson);
		JsonUtils.safePut(memoryJson, "total", properties.get("MemTotal"));
		JsonUtils.safePut(memoryJson, "free", properties.get("MemFree"));
		JsonUtils.safePut(memoryJson, "available", memInfo.availMem);
		JsonUtils.safePut(memoryJson, "is-low", memInfo.lowMemory);
		JsonUtils.safePut(memoryJson, "low-threshold", memInfo.threshold);
		JsonUtils.safePut(memoryJson, "class", am.getMemoryClass());

		// isLowRamDevice() is looked up by reflection since older platforms lack it
		try {
      // If the method is missing or the call fails, the empty catch leaves is-low-ram-device out
      // of the object.
      JsonUtils.safePut(memoryJson, "is-low-ram-device", ((Boolean)ActivityManager.class.getMethod("isLowRamDevice").invoke(am)).booleanValue());
	  }
	  catch (Throwable e) { 
	  }
	}

	private void fetchOperatingSystemVersion() {
		JSONObject osJson = new JSONObject();
		JsonUtils.safePut(systemConditionJson, "os", osJson);
		JsonUtils.safePut(osJson, "name", "Android");
		JsonUtils.safePut(osJson, "version", Build.VERSION.SDK_INT);
		// info reads as "<release> <codename> (<incremental>)"; version is the numeric SDK level.
		JsonUtils.safePut(osJson, "info",
			String.format("%s %s (%s)", Build.VERSION.RELEASE, Build.VERSION.CODENAME, Build.VERSION.INCREMENTAL));
	}

  /**
   * Internal storage is always measured at /data; external storage is measured only when its state
   * is MEDIA_MOUNTED, using the external storage directory's absolute path.
   */
  private void fetchStorageState() {
    JSONObject storageJson = new JSONObject();
    JsonUtils.safePut(systemConditionJson, "storage", storageJson);

    fetchStorageState("internal", "/data", storageJson);
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      File dataDir = Environment.getExternalStorageDirectory();
      fetchStorageState("external", dataDir.getAbsolutePath(), storageJson);
    }
  }

	@SuppressWarnings("deprecation")
  private void fetchStorageState(String target, String volume, JSONObject json) {
		try {
      JSONObject volumeJson = new JSONObject();
      // The target key is written before StatFs runs, so it is present even when the stat fails
      // and only an error is logged.
      JsonUtils.safePut(json, target, volumeJson);
			StatFs stat = new StatFs(volume);
			// Block counts are int; casting to long before multiplying avoids overflow, e.g.
			// 1,000,000 blocks × 4,096 bytes = 4,096,000,000, beyond Integer.MAX_VALUE.
			long capacity = (long) stat.getBlockCount() * stat.getBlockSize();
			int blocksFree = stat.getAvailableBlocks();
			long free = (long) blocksFree * stat.getBlockSize();
			JsonUtils.safePut(volumeJson, "capacity", capacity);
			JsonUtils.safePut(volumeJson, "free", free);
		} catch (Exception e) {
			LibLog.e(TAG, "statfs failed - unable to get storage information");
		}
	}

	private void fetchSystemConditionInfo() {
		fetchDeviceData();
		fetchOperatingSystemVersion();
		// Outside QA mode only device and OS data are collected; every other section depends on
		// this check.
		if (MyApplication.mConfiguration.mode == QuataDex.Mode.QA) {
			fetchCpuString();
			fetchMemoryState();
      fetchStorageState();
			fetchEnvironment();
			fetchLocale();
		}
	}

	/**
	 * Computes a SHA-256 over the bytes of META-INF/MANIFEST.MF inside the installed package file
	 * at sourceDir and stores it as "uuid". The manifest is copied into a byte buffer in 16 KB
	 * reads; if the package cannot be opened or has no manifest, the fixed one-byte default is
	 * hashed instead, giving the same value for every such package.
	 */
	private void fetchUuid(JSONObject envJson) {
		String path = mContext.getApplicationInfo().sourceDir;
		byte[] binary = new byte[]{(byte) 0x61};
		JarFile jarFile = null;
		InputStream inputStream = null;
		try {
			jarFile = new JarFile(path);
			JarEntry manifestEntry = jarFile.getJarEntry("META-INF/MANIFEST.MF");
			// A package signed without a v1 signature has no manifest entry.
			if (manifestEntry == null)
				throw new IOException("No manifest entry in " + path);
			inputStream = jarFile.getInputStream(manifestEntry);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int nRead;
			byte[] data = new byte[16384];

			while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
				byteArrayOutputStream.write(data, 0, nRead);
			}
			byteArrayOutputStream.flush();
			binary = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			// keep the default bytes when the manifest cannot be read
		} finally {
			try {
				if (jarFile != null)
					jarFile.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		messageDigest.reset();
		byte[] digested = messageDigest.digest(binary);
		// BigInteger(1, ...) reads the digest as positive, and the width is digest length × 2, so
		// a 32-byte SHA-256 gives "%064X": 64 uppercase hex digits with leading zeros kept.
		JsonUtils.safePut(envJson, "uuid", String.format("%0" + (digested.length * 2) + "X", new BigInteger(1, digested)));
	}

	/**
	 * The context argument is not used; all lookups go through the context given to the
	 * constructor.
	 */
	@Override
	public void acquire(Context context) {
		fetchSystemConditionInfo();
	}
	
	/**
	 * Fills the environment section in order: uuid, environment variables, then system properties,
	 * and attaches it under "environment" last.
	 */
	void fetchEnvironment() {
		JSONObject environmentJson = new JSONObject();
		fetchUuid(environmentJson);
		fetchEnvironmentVariables(environmentJson);
		fetchEnvironmentProperties(environmentJson);
		JsonUtils.safePut(systemConditionJson, "environment", environmentJson);
	}

	@Override
	public JSONObject toJson() {
		return systemConditionJson;
	}
}

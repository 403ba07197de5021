package com.quatadex.android.conditions.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Wi-Fi snapshot with the MAC address always present. When connected it adds IP, netmask, gateway,
 * a "medium" object and a security summary.
 */
public class WifiNetworkingCondition implements ConditionModel {

    JSONObject jsonObject = new JSONObject();
    ConnectivityManager connectivityManager;
    WifiManager wifiManager;
    JSONObject mediumJson = new JSONObject();

    public WifiNetworkingCondition(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        jsonObject = new JSONObject();
        // Data is gathered here, so toJson is already filled right after construction, as
        // NetworkingCondition relies on.
        fetchWifiConditionInfo();
    }

    private String[] fetchAuthAlgorithms(WifiConfiguration config) {
        List<String> algorithms = new ArrayList<String>();

        if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN)) {
            algorithms.add("OPEN");
        }

        if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)) {
            algorithms.add("SHARED");
        }

        if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP)) {
            algorithms.add("LEAP");
        }

        return algorithms.toArray(new String[algorithms.size()]);
    }

    private void fetchConnectedNetworkInfo(WifiInfo connectionInfo) {
        fetchDhcpInfo();
        String ssid = fetchWifiMediumInfo(connectionInfo);

        // Security is reported only when a saved configuration matches the current SSID.
        WifiConfiguration config = fetchWifiConfiguration(ssid);
        if (config != null)
            fetchWifiSecurityInfo(config);
    }

    private void fetchDhcpInfo() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        String ip = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        JsonUtils.safePut(jsonObject, "ip", ip);

        String mask = Formatter.formatIpAddress(dhcpInfo.netmask);
        JsonUtils.safePut(jsonObject, "netmask", mask);

        String gateway = Formatter.formatIpAddress(dhcpInfo.gateway);
        JsonUtils.safePut(jsonObject, "gateway", gateway);
    }

    private String[] fetchKeyManagements(WifiConfiguration config) {
        List<String> keyManagements = new ArrayList<String>();

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
            keyManagements.add("WPA-EAP");
        }

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            keyManagements.add("WPA-PSK");
        }

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            keyManagements.add("IEEE 802.1X");
        }

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
            keyManagements.add("no key man.");
        }

        return keyManagements.toArray(new String[keyManagements.size()]);
    }

    private void fetchMacAddress(WifiInfo connectionInfo) {
        String macAddress = connectionInfo.getMacAddress();
        JsonUtils.safePut(jsonObject, "mac", macAddress);
    }

    private String[] fetchProtocols(WifiConfiguration config) {
        List<String> protocols = new ArrayList<String>();

        if (config.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
            protocols.add("WPA");
        }

        if (config.allowedProtocols.get(WifiConfiguration.Protocol.RSN)) {
            protocols.add("WPA2");
        }

        return protocols.toArray(new String[protocols.size()]);
    }

    private void fetchWifiConditionInfo() {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        fetchMacAddress(connectionInfo);

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // DHCP, medium and security details are read only while Wi-Fi is connected.
        if (networkInfo.isConnected()) {
            fetchConnectedNetworkInfo(connectionInfo);
        }
    }

    private WifiConfiguration fetchWifiConfiguration(final String targetSsid) {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                // Saved SSIDs may be wrapped in double quotes, so the bare form and the quoted
                // form are both compared. For example, MyNet matches "\"MyNet\"".
                if (network.SSID.equals(targetSsid) || network.SSID.equals("\"" + targetSsid + "\"")) {
                    return network;
                }
            }
        }

        return null;
    }

    private String fetchWifiMediumInfo(WifiInfo connectionInfo) {
        String ssid = connectionInfo.getSSID();
        // Link speed is in Mbps; 72 gives "72Mbps".
        String linkSpeed = Integer.toString(connectionInfo.getLinkSpeed()) + "Mbps";

        // Attached before filling; the puts below still show because "medium" holds this same
        // instance.
        JsonUtils.safePut(jsonObject, "medium", mediumJson);

        JsonUtils.safePut(mediumJson, "ssid", ssid);
        JsonUtils.safePut(mediumJson, "bssid", connectionInfo.getBSSID());
        JsonUtils.safePut(mediumJson, "hidden", connectionInfo.getHiddenSSID());
        JsonUtils.safePut(mediumJson, "signal-level", connectionInfo.getRssi());
        JsonUtils.safePut(mediumJson, "data-rate", linkSpeed);

        return ssid;
    }

    private void fetchWifiSecurityInfo(WifiConfiguration config) {
        String[] authAlgorithms = fetchAuthAlgorithms(config);
        String[] protocols = fetchProtocols(config);
        String[] keyManagements = fetchKeyManagements(config);
        String security = formatWifiSecurityInfo(authAlgorithms, protocols, keyManagements);
        // An empty summary is not written.
        if (!StringUtil.isEmptyString(security)) {
            JsonUtils.safePut(jsonObject, "medium", mediumJson);
            JsonUtils.safePut(mediumJson, "security", security);
        }
    }

    private String formatWifiSecurityInfo(String[] authAlgorithms, String[] protocols, String[] keyManagements) {
        List<String> securityElements = new ArrayList<String>();
        // Example: auth {OPEN}, protocols {WPA, WPA2} and keys {WPA-PSK} give "OPEN WPA/WPA2
        // (WPA-PSK)".
        securityElements.add(StringUtil.join(authAlgorithms, "/"));
        securityElements.add(StringUtil.join(protocols, "/"));
        // The key-management group is bracketed, its alternatives are joined with " or ", and it
        // is dropped when none is set.
        if (keyManagements.length > 0) {
            securityElements.add("(" + StringUtil.join(keyManagements, " or ") + ")");
        }
        return StringUtil.join(securityElements, " ");
    }

    @Override
    public void acquire(Context context) {
        // Re-reads into the same objects. Keys found now overwrite old values, and keys not found
        // now keep their earlier values.
        fetchWifiConditionInfo();
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}

/*
 * Shows the device's Wi-Fi state as a read-only settings screen. When Wi-Fi is the active,
 * addressed network, it lists that one network with a tap-to-open details dialog. onStart rebuilds
 * the screen each time it comes to the foreground, using WifiManager, ConnectivityManager and a
 * secure setting. A tap refreshes the shared wifiInfo field and then runs three steps in a fixed
 * order. initLayout inflates the dialog view and binds the TextView fields, setLayoutText puts the
 * security text from scan results into capabilities, and setText fills the views from those
 * fields.
 */
package jp.co.velralio.advop.settings2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class WifiActivity extends PreferenceActivity {

	private WifiManager mWifiManager;
	public PreferenceScreen wifiParentPreferenceScreen;
	private PreferenceCategory wifiNetPreferenceCategory;
	private CheckBoxPreference wifiSetPreference;
	private Preference preference;

	private LinearLayout layout;
	private TextView  tv_status_title, tv_status, tv_security_title, tv_security,
					  tv_signalStrength_title, tv_signalStrength,
					  tv_linkSpeed_title, tv_linkSpeed,
					  tv_iPAddress_title, tv_iPAddress;
	private LayoutInflater inflater;
	/**
	 * Connection snapshot shared by onStart, the click listener, setText and getRssi; it must be
	 * set before any of them reads it.
	 */
	private WifiInfo wifiInfo;
	public String ssid, security , ip;

	static final String TAG = "settings2:WifiActivity";

	final String WIFI = "Wi-Fi";
	final String ETHERNET = "Ethernet";

	/**
	 * Security text for the dialog; setLayoutText resets and refills it before setText reads it.
	 */
	private String capabilities = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.wifi);
		wifiParentPreferenceScreen = (PreferenceScreen) findPreference("wifiParent");
		wifiSetPreference = (CheckBoxPreference) findPreference("wifi");
		wifiNetPreferenceCategory = (PreferenceCategory) findPreference("wifiNet");


		// wifiManager
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		inflater = LayoutInflater.from(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Inflates a fresh dialog view on each call and points the ten TextView fields at its
	 * children, so setText always writes into the most recently inflated layout.
	 */
	public LinearLayout initLayout()
	{
		Log.i(TAG,"initLayout");
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dilogtext, null, false);
		tv_status_title = (TextView)layout.findViewById(R.id.tv_status_title);
		tv_status = (TextView)layout.findViewById(R.id.tv_status);
		tv_security_title = (TextView)layout.findViewById(R.id.tv_security_title);
		tv_security = (TextView)layout.findViewById(R.id.tv_security);
		tv_signalStrength_title = (TextView)layout.findViewById(R.id.tv_signalStrength_title);
		tv_signalStrength = (TextView)layout.findViewById(R.id.tv_signalStrength);
		tv_linkSpeed_title = (TextView)layout.findViewById(R.id.tv_linkSpeed_title);
		tv_linkSpeed = (TextView)layout.findViewById(R.id.tv_linkSpeed);
		tv_iPAddress_title = (TextView)layout.findViewById(R.id.tv_iPAddress_title);
		tv_iPAddress = (TextView)layout.findViewById(R.id.tv_iPAddress);

		return layout;

	}

	public String int2ip(long ipInt) {
		Log.i(TAG,"int2ip");
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public String getRssi(){
		String rssiValue=null;
		// With 4 levels, calculateSignalLevel maps the dBm reading to 0..3; 3 and 2 both read as
		// good, 1 as fair and 0 as poor.
		int Level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
		Log.i(TAG,"strength:"+String.valueOf(Level));
		switch (Level) {
		case 3:
		case 2:
			rssiValue = getResources().getString(R.string.good);
			break;

		case 1:
			rssiValue = getResources().getString(R.string.fair);
			break;

		case 0:
			rssiValue = getResources().getString(R.string.poor);
			break;
		}
		return rssiValue;
	}

	public void setLayoutText()
	{

		// startScan only requests a scan; getScanResults returns the latest finished results,
		// which may be older than this request.
		mWifiManager.startScan();
		List<ScanResult> list = mWifiManager.getScanResults();
		capabilities = null;
		if(list != null){
			Log.i(TAG,"list != null");
			for(int i=0; i<list.size(); i++){
				ScanResult scanResult = list.get(i);
				// If several entries match, the last one wins. When nothing matches, the field
				// stays null and the "open" label is shown.
				if(("\"" + scanResult.SSID + "\"").equals(wifiInfo.getSSID())){
					Log.i(TAG,"mScanResult.SSID.equals(wifiInfo.getSSID())");
					capabilities = scanResult.capabilities;
				}
			}
		}

		// Falls back to the localized open label when no scan entry matched or its capabilities
		// were empty.
		if(TextUtils.isEmpty(capabilities) || capabilities == null){
			capabilities = getResources().getString(R.string.open);
		}

		setText();


	}
	public void setText()
	{
		tv_status_title.setText(R.string.status);
		tv_status.setText(R.string.connected);
		tv_security_title.setText(R.string.security);
		// Drops the first and last character of the capabilities text, so "[WPA2-PSK-CCMP]" is
		// shown as "WPA2-PSK-CCMP".
		tv_security.setText(capabilities.substring(1,capabilities.length()-1));
		tv_signalStrength_title.setText(R.string.signalStrength);
		tv_signalStrength.setText(getRssi());
		tv_linkSpeed_title.setText(R.string.linkSpeed);
		// WifiInfo reports link speed in Mbps, hence the fixed unit suffix.
		tv_linkSpeed.setText(wifiInfo.getLinkSpeed()+"Mbps");
		tv_iPAddress_title.setText(R.string.iPAddress);
		tv_iPAddress.setText(int2ip(wifiInfo.getIpAddress()));
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG,"onStart");


		wifiSetPreference.setEnabled(true);
		wifiNetPreferenceCategory.setEnabled(true);
		// Clearing first makes repeated onStart calls rebuild a single entry instead of appending
		// duplicates.
		wifiNetPreferenceCategory.removeAll();
		wifiInfo = mWifiManager.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		// The three helpers return strings. Interface is null when there is no active network or
		// it is neither Wi-Fi nor Ethernet, and WIFI.equals(null) is false, so the else branch
		// runs.
		String Interface = getNetworkInterfaceValueName(WifiActivity.this);
		String Wifi = getWifiValueName(WifiActivity.this);
		String WifiDirect = getWifiDirectValueName(WifiActivity.this);

		// Only show the connected network when Wi-Fi is the active interface and has an address
		if (WIFI.equals(Interface) && Wifi.equals("true") && WifiDirect.equals("false") 
				&& wifiInfo.getIpAddress() != 0) {
			wifiSetPreference.setSummary(ssid + " " + getResources().getString(R.string.link));

			preference = new Preference(this);
			preference.setTitle(ssid);
			preference.setSummary(R.string.link);

			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Log.i(TAG,"onPreferenceClick");
			    	// Reads the connection again so the dialog reflects the state at tap time
			    	// rather than at onStart.
			    	wifiInfo = mWifiManager.getConnectionInfo();
					layout = initLayout();
					setLayoutText();
					Dialog dialog= new  AlertDialog.Builder(WifiActivity.this)
										.setTitle(ssid)
										.setView(layout)
										.setIcon(android.R.drawable.ic_dialog_info)
										.setNegativeButton(android.R.string.yes,null)
										.create();
					dialog.show();
					return true;
				}
			});
			wifiNetPreferenceCategory.addPreference(preference);

		}else{
			wifiSetPreference.setSummary(R.string.unlink);

		}

		if(mWifiManager.isWifiEnabled()) {
			wifiSetPreference.setChecked(true);
		}else{
			wifiSetPreference.setChecked(false);
		}
		// The checkbox only mirrors isWifiEnabled; disabling it after setChecked leaves it
		// display-only on this screen.
		wifiSetPreference.setEnabled(false);
	}

	private String getNetworkInterfaceValueName(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network ret is -1, which matches neither branch, so null is returned; any
		// other network type also gives null.
		int ret = info == null ? -1 : info.getType();
		String netif = null;
		Log.d("settings:setInterfaceSetting()", "ret=" + ret);
		if (ret == ConnectivityManager.TYPE_WIFI) {
			netif = WIFI;
		} else if (ret == ConnectivityManager.TYPE_ETHERNET) {
			netif = ETHERNET;
		}
		return netif;
	}

	private String getWifiValueName(Context context) {
		final WifiManager wm = (WifiManager)context.getSystemService(WIFI_SERVICE);
		int wifiState = wm.getWifiState();
		boolean wifiEnabled = false;
		// Only the two settled states map directly; enabling, disabling and unknown states are
		// logged and report "false".
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			wifiEnabled = true;
		} else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			wifiEnabled = false;
		} else {
			Log.e(TAG, "Invalid wifiState");
		}
		return Boolean.toString(wifiEnabled);
	}

	public String getWifiDirectValueName(Context context){
		ContentResolver resolver = context.getContentResolver();
		boolean enabled = false;
		try{
			// A missing setting makes Secure.getInt throw, which is caught, so the result falls
			// back to "false".
			if(Secure.getInt(resolver, "settings_wifi_direct_enable") == 1){
				enabled =true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return Boolean.toString(enabled);
	}

}

/*
 * Shows an admin screen for port forwarding: one switch stored under the key "checkbox" and a
 * read-only list of the enabled forwarding entries. Both read the same private preferences file
 * the config receiver uses, so the switch here is what that receiver reports as STATE. While the
 * activity is resumed, each change to that file sends the config-change broadcast and refreshes
 * the switch summary. The list is filled once, when the activity is created.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PortforwardingAdminSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private static final String INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE = "jp.co.velralio.advop.settings2.PORT_FORWARDING_CONFIG_CHANGE";
	
	static final String PORTFORWARDING_PREFNAME = "portforwarding_preferences";
	
	static final String TAG = "settings2:PortforwardingAdminSettings";
	
	private CheckBoxPreference portforwarding_checkbox;
	
	private SharedPreferences preferences;
	
	private PreferenceScreen preferenceScreen;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.portforwardingtable);
		
		// Pointing the preference manager at this file makes the checkbox persist there rather
		// than in the default preferences file.
		getPreferenceManager().setSharedPreferencesName(PORTFORWARDING_PREFNAME);
		preferences = getSharedPreferences(PORTFORWARDING_PREFNAME, Context.MODE_PRIVATE);
		
		preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		portforwarding_checkbox = new CheckBoxPreference(this); 
		portforwarding_checkbox.setKey("checkbox");
		portforwarding_checkbox.setTitle(R.string.setting2_portforwarding_checkbox);
		preferenceScreen.addPreference(portforwarding_checkbox);
		setPreferenceScreen(preferenceScreen);
		
		// The summary is set from the stored value at start-up and later kept in step by
		// onSharedPreferenceChanged.
		boolean checkbox_preference = preferences.getBoolean("checkbox", false);
		if(checkbox_preference){
			portforwarding_checkbox.setSummary(R.string.setting2_portforwarding_on);
		} else{
			portforwarding_checkbox.setSummary(R.string.setting2_portforwarding_off);
		}

        ListView listview = (ListView)findViewById(R.id.listViewPortforwarding);
        // The adapter reads the preferences field, so it must be created after that field is set
        // above.
        PortforwardingListAdapter adapter = new PortforwardingListAdapter(this);
        listview.setAdapter(adapter);
        // Rows are for display only.
        listview.setClickable(false);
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
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is held only between onResume and onPause, so changes made while the screen
		// is paused send no broadcast from here.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		Log.d(TAG, "OnSharedPreferenceChange");
		// Every changed key triggers the broadcast; only "checkbox" also updates the summary.
		Intent intent = new Intent();
		intent.setAction(INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE);
		sendBroadcast(intent);
		
		if(key.equals("checkbox")){
			boolean checkbox_preference = sharedPreferences.getBoolean("checkbox", false);
			if(checkbox_preference){
				portforwarding_checkbox.setSummary(R.string.setting2_portforwarding_on);
			} else {
				portforwarding_checkbox.setSummary(R.string.setting2_portforwarding_off);
			}
		}
	}
	
	/**
	 * Holds one row's display strings; protocol is the localized label, not the stored "tcp" or
	 * "udp".
	 */
	class PortforwardingList {
		String inputPort;
		String outputPort;
		String protocol;
		
		public PortforwardingList(String inputPort, String outputPort, String protocol){
			this.inputPort = inputPort;
			this.outputPort = outputPort;
			this.protocol = protocol;
		}
		
		public String getInputPort(){
			return inputPort;
		}
		
		public String getOutputPort(){
			return outputPort;
		}
		
		public String getProtocol(){
			return protocol;
		}
	}
	
	class PortforwardingListAdapter extends BaseAdapter {
		private Context context;
		private List<PortforwardingList> list;
		private String[] port_checkbox_key;
	    private String[] port_inoutport_key;
	    private String[] port_protocol_key;	
		
		/**
		 * Builds the rows once by walking every index of the checkbox key array. It keeps only
		 * enabled slots whose stored string splits into exactly two parts, so "80,8080" is shown
		 * but an empty or missing string is skipped. Stored "tcp" maps to the TCP label and any
		 * other value to the UDP label.
		 */
		public PortforwardingListAdapter(Context context){	
			this.context = context;
			list = new ArrayList<PortforwardingList>();
			
			port_checkbox_key = context.getResources().getStringArray(R.array.portForwardingCheckBoxKey);
			port_inoutport_key = context.getResources().getStringArray(R.array.portForwardingInOutPortKey);
			port_protocol_key = context.getResources().getStringArray(R.array.portForwardingProtocolKey);
			
			for(int i = 0 ; i < port_checkbox_key.length; i++){
				if(preferences.getBoolean(port_checkbox_key[i], false)){
					String [] port = preferences.getString(port_inoutport_key[i], "").split(",");
					String protocolName = (preferences.getString(port_protocol_key[i], "tcp").equals("tcp")) ?
						getText(R.string.setting2_portforwarding_tcp).toString() : getText(R.string.setting2_portforwarding_udp).toString();
					if(port.length == 2){
						list.add(new PortforwardingList(port[0], port[1], protocolName));
					}
				}
			}
		}
		
		@Override
		public int getCount(){
			return list.size();
		}
		
		@Override
		public Object getItem(int position){
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position){
			// The row id is simply the list position.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
            View view = null;
            PortforwardingList item = (PortforwardingList) getItem(position);
            ViewHolder holder;
            
            // A recycled convertView already carries its ViewHolder in its tag, so inflation and
            // view lookups happen only for new rows.
            if(convertView == null){
            	view = LayoutInflater.from(context).inflate(R.layout.portforwarding_row, null);
            	
            	holder = new ViewHolder();
            	holder.tvInputPort = (TextView) view.findViewById(R.id.tv_inputport);
            	holder.tvOutputPort = (TextView) view.findViewById(R.id.tv_outputport); 
            	holder.tvProtocol = (TextView) view.findViewById(R.id.tv_protocol);
            	
            	view.setTag(holder);
            	
            } else {
            	view = convertView;
            	holder = (ViewHolder) view.getTag();
            }
            
            holder.tvInputPort.setText(item.getInputPort());
            holder.tvOutputPort.setText(item.getOutputPort());
            holder.tvProtocol.setText(item.getProtocol());
            
            return view;
		}
	}
	
	/**
	 * Caches a row's three TextViews so a recycled view need not look them up again.
	 */
	private static class ViewHolder{
		TextView tvInputPort;
		TextView tvOutputPort;
		TextView tvProtocol;
	}

}

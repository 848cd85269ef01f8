/*
 * Handles ordered broadcasts that read or append port-forwarding entries. The entries live in a
 * private preferences file of twenty slots, and each slot is addressed by three keys from parallel
 * string-array resources: an enabled flag, an "input,output" port string and a protocol. The read
 * action copies the master switch and every slot into the broadcast's result extras. The add
 * action validates the incoming extras and takes the first empty slot. It rejects an enabled entry
 * whose input range overlaps an enabled slot of the same protocol, then commits the slot and sends
 * a change broadcast.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class PortForwardingConfigReceiver extends BroadcastReceiver{

	private static final String TAG = "Settings2:PortForwardingConfigReceiver";
	/**
	 * Result codes seen by the broadcast's sender: 0 on success, -1 on any rejected request.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = -1;
	
	/**
	 * Reloaded from resources on every onReceive; an index is a slot number, so the three arrays
	 * must list slots in the same order and hold at least PORT_CONFIG_NUM entries for the loops
	 * bounded by it.
	 */
	private String[] port_checkbox_key;
    private String[] port_inoutport_key;
    private String[] port_protocol_key;
    
    static final String PORTFORWARDING_PREFNAME = "portforwarding_preferences";
	
	private static final String INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE = "jp.co.velralio.advop.settings2.PORT_FORWARDING_CONFIG_CHANGE";
	
	private static final String GET_PORT_FORWARDING_CONFIG = "jp.co.velralio.advop.settings2.GET_PORT_FORWARDING_CONFIG";
	private static final String ADD_PORT_FORWARDING_CONFIG = "jp.co.velralio.advop.settings2.ADD_PORT_FORWARDING_CONFIG";
	
	private static final String EACH_STATE = "EACH_STATE";
	private static final String STATE = "STATE";
	private static final String INPUT_PORT = "INPUT_PORT";
	private static final String OUTPUT_PORT = "OUTPUT_PORT";
	private static final String PROTOCOL = "PROTOCOL";
	
	private SharedPreferences preferences;
	static final int PORT_CONFIG_NUM = 20;

	

	@Override public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive:" + intent.getAction());
		preferences = context.getSharedPreferences(PORTFORWARDING_PREFNAME, Context.MODE_PRIVATE);

        port_checkbox_key = context.getResources().getStringArray(R.array.portForwardingCheckBoxKey);
		port_inoutport_key = context.getResources().getStringArray(R.array.portForwardingInOutPortKey);
		port_protocol_key = context.getResources().getStringArray(R.array.portForwardingProtocolKey);
		
		
		if (intent.getAction().equals(GET_PORT_FORWARDING_CONFIG)) {
			// getResultExtras(true) creates an empty Bundle when no earlier receiver set one, so
			// the values put below reach the sender as the result.
			Bundle extras = getResultExtras(true);
			boolean checkbox_preference = preferences.getBoolean("checkbox", false);
			extras.putBoolean(STATE, checkbox_preference);
			
			Log.d(TAG, "Port Forwarding Setting(admin):" + checkbox_preference);
			
			if(!checkbox_preference){
				setResultCode(SUCCESS);
				Log.d(TAG, "onReceive:result=" + SUCCESS);
			}

			boolean[] portCheckbox = new boolean[PORT_CONFIG_NUM];
			String[] inputPort = new String[PORT_CONFIG_NUM];
			String[] outputPort = new String[PORT_CONFIG_NUM];
			String[] protocol = new String[PORT_CONFIG_NUM];

			// A stored port string holds "in,out", so input is the first comma part and output the
			// last; "80,8080" gives "80" and "8080". A slot with no string leaves both null, and a
			// missing protocol reads as "tcp".
			for(int i = 0; i < PORT_CONFIG_NUM; i++){
				portCheckbox[i] = preferences.getBoolean(port_checkbox_key[i], false);
				protocol[i] = preferences.getString(port_protocol_key[i], "tcp");
				String inoutString = preferences.getString(port_inoutport_key[i], null);
				if(inoutString != null){
					String[] portStr = inoutString.split(",");
					inputPort[i] = portStr[0];
					outputPort[i] = portStr[portStr.length - 1];
				}
			}
			
			extras.putBoolean(STATE, checkbox_preference);
			extras.putBooleanArray(EACH_STATE, portCheckbox);
			extras.putStringArray(INPUT_PORT, inputPort);
			extras.putStringArray(OUTPUT_PORT, outputPort);
			extras.putStringArray(PROTOCOL, protocol);
			
			setResultCode(SUCCESS);
			Log.d(TAG, "onReceive:result=" + SUCCESS);

		} else if(intent.getAction().equals(ADD_PORT_FORWARDING_CONFIG)) {
			Bundle extras = intent.getExtras();
			
			if(extras == null) {
				setResultCode(FAIL);
				Log.d(TAG,  "Extras Null");
				Log.d(TAG, "onReceive:result=" + FAIL);
				return;
			}
			// A missing EACH_STATE reads as false, so the entry is added disabled; the three
			// strings must all be present or the add fails.
			boolean newEachState = extras.getBoolean(EACH_STATE);
			String newInputPort = extras.getString(INPUT_PORT);
			String newOutputPort = extras.getString(OUTPUT_PORT);
			String newProtocol = extras.getString(PROTOCOL);
			
			String newInOutPort;
			
			if( (newInputPort != null) && (newOutputPort != null) && (newProtocol != null) ) {
				newInOutPort = newInputPort + "," + newOutputPort;
			} else {
				setResultCode(FAIL);
				Log.d(TAG, "Extra Null");
				Log.d(TAG, "onReceive:result=" + FAIL);
				return;
			}
			
		
			// input port check
			if(newInOutPort.matches("(\\d+:\\d+|\\d+),(\\d+:\\d+|\\d+)")) {
				String[] portStr = newInOutPort.split(",");
				for(String ports : portStr) {
					if( !PortforwardingServiceSettings.checkPortStringFormat(ports)) {
						setResultCode(FAIL);
						Log.d(TAG, "InOutPort Invalid Number error");
						Log.d(TAG, "onReceive:result=" + FAIL);
						return;
					}
				}
			} else {
				setResultCode(FAIL);
				Log.d(TAG, "InOutPort Expression error" + newInOutPort);
				Log.d(TAG, "onReceive:result=" + FAIL);
				return;
			}
			//protocol check
			if( !(newProtocol.equals("tcp") || newProtocol.equals("udp"))) {
				setResultCode(FAIL);
				Log.d(TAG, "Protocol failure");
				Log.d(TAG, "onReceive:result=" + FAIL);
				return;
			}
			// The first slot whose port string is missing or empty is taken, so slots fill from 0
			// upward and an emptied earlier slot is reused first; -1 means none is free.
			int confignum = -1;
			for(int i = 0; i < port_inoutport_key.length ; i++) {
				if(preferences.getString(port_inoutport_key[i], "").equals("")) {
					confignum = i;
					break;
				}
			}
			if(confignum == -1 || confignum > PORT_CONFIG_NUM) {
				setResultCode(FAIL);
				Log.d(TAG, "No Port");
				Log.d(TAG, "onReceive:result=" + FAIL);
				return;
			}

			//checkDuplicatedPort
			if(newEachState) {
				if(!checkDuplicatedPort(newInOutPort, newProtocol)) {
					setResultCode(FAIL);
					Log.d(TAG, "port duplicated");
					Log.d(TAG, "onReceive:result=" + FAIL);
					return;
				}
			}
			// commit() writes synchronously, so the slot is stored before the change broadcast
			// goes out.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(port_checkbox_key[confignum], newEachState);
			editor.putString(port_inoutport_key[confignum], newInOutPort);
			editor.putString(port_protocol_key[confignum], newProtocol);
			editor.commit();

			Intent changeIntent = new Intent();
			changeIntent.setAction(INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE);
			context.sendBroadcast(changeIntent);

			setResultCode(SUCCESS);
			Log.d(TAG, "onReceive:result=" + SUCCESS);
		} 
	}
	
	/**
	 * Returns false when the new input range overlaps the input range of an enabled, non-empty
	 * slot with the same protocol; output ports are not compared. A single port is its own min and
	 * max. The first loop tests the new endpoints against the stored range and the second the
	 * stored endpoints against the new range: new 100:400 against stored 150:300 passes the first
	 * loop but fails the second, as 150 lies in [100,400].
	 */
	private boolean checkDuplicatedPort(String inOutPort, String protocol) {
		String newInputPort[] = inOutPort.split(",")[0].split(":");
		int inputPortMin = Integer.parseInt(newInputPort[0]); 
		int inputPortMax = Integer.parseInt(newInputPort[newInputPort.length - 1]);
		
		
		for(int k = 0; k < PORT_CONFIG_NUM ;k++) {
			String reservedInOutPort = preferences.getString(port_inoutport_key[k], "");
			if(preferences.getBoolean(port_checkbox_key[k], false) && !reservedInOutPort.equals("")) {
				String[] reservedPort = reservedInOutPort.split(",")[0].split(":");
				int reservedPortMin = Integer.parseInt(reservedPort[0]);
				int reservedPortMax = Integer.parseInt(reservedPort[reservedPort.length - 1]);
		
				for(String ports : newInputPort) {
					int port = Integer.parseInt(ports);
					if(reservedPortMin <= port && port <= reservedPortMax) {
						// A slot with no stored protocol counts as "tcp".
						if( protocol.equals(preferences.getString(port_protocol_key[k], "tcp")) ) {
							return false;
						}
					}
				}
				for(String ports :reservedPort) {
					int port = Integer.parseInt(ports);
					if(inputPortMin <= port && port <= inputPortMax) {
						if( protocol.equals(preferences.getString(port_protocol_key[k], "tcp")) ) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
}

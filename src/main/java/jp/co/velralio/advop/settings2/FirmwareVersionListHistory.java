/*
 * Shows a scrolling list of up to the 30 newest record files from the data directory, one block
 * per file with its time and its entries, and, when the stored sign-in bits allow, a button that
 * sends the combined text to a save service. Each onStart registers two receivers, sets the save
 * button's enabled state and visibility, then starts showHistory; onStop unregisters both
 * receivers. showHistory reads files on a background thread, hands each parsed record to the UI
 * thread through publishProgress, and leaves the joined text in historyContent for the click
 * handler. Media-state broadcasts and the save-result broadcast update the button or show a
 * dialog.
 */
package jp.co.velralio.advop.settings2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FirmwareVersionListHistory extends Activity{
	private static final String TAG = "settings2:FirmwareVersionListHistory";
	/**
	 * Upper bound on records shown; with 40 record files only indices 39 down to 10 are read.
	 */
	private static final int MAX_SHOW_HISTORY_NUM = 30;
	private LayoutInflater layoutInflater;
	private View view;
	private FileOperation fileOperation;
	private LinearLayout scrolllayout;
	private int mRecordFileNum;
	private LinearLayout layout;
	private ListView listview;
	private AppsAdapter adapter;
	private Button btn_sd_history_save;
	List<List<Map<String, String>>> list;
	private SharedPreferences sharedPreferences;
	private int cerSetting; //user setting(management+admin) list
	private int cerState; //now user sign in
	private BroadcastReceiver mReceiver;
	/**
	 * Text sent by the save button: for each shown record, its time between blank lines followed
	 * by the record's content text. It stays null until a load finishes and is set to null when
	 * reading or parsing fails, which makes the button show the failure dialog.
	 */
	String historyContent;
	/**
	 * Action of the service started by the save button; setPackage in the click handler limits it
	 * to this app's package.
	 */
	static final String SD_SAVE_SERVICE = "jp.co.velralio.advop.settings2.SD_SAVE_SERVICE";
	SdSaveReceiver receiver;

	Context mContext;
	/**
	 * Gate for the media receiver: set true at the start of each showHistory and false when no
	 * record directory or file is found, so media events then leave the disabled button alone.
	 */
	Boolean sdSaveEnable;
	
	/**
	 * Only wires views and the click handler; the history itself is loaded from onStart, so it is
	 * rebuilt each time the activity comes back to the foreground.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.history);
		scrolllayout = (LinearLayout)findViewById(R.id.scrolllayout);
		layoutInflater=LayoutInflater.from(this);
		fileOperation = new FileOperation();
		btn_sd_history_save = (Button)findViewById(R.id.btn_sd_history_save);
		btn_sd_history_save.setOnClickListener(new onClick());
		mContext = this;

	}
	
	/**
	 * Clears the list, then reads the newest record files in the background and adds one view per record.
	 */
	public void showHistory(){
		sdSaveEnable = true;
		Log.i(TAG, "showHistory");
		// onStart calls this on every start, so old blocks must be removed or each restart would
		// append a second copy of the list.
		scrolllayout.removeAllViews();
		AsyncTask<Void, AppSet, Void> data = new AsyncTask<Void, AppSet, Void>(){
			 
			@Override
			protected Void doInBackground(Void... params) {
				File dri=new File(Util.Path.DATAPATH);
				if (dri.exists()) {
				Log.i(TAG,"direct is exist:"+dri.getPath());
					String fileName[]=fileOperation.getFilenames(dri,"RECORD");
					if (fileName!=null&&fileName.length!=0) {
						Log.i(TAG,"filenames is exist");
						
							try {
								StringBuilder sb = new StringBuilder();
								// Names begin with the twelve-character timestamp that getTime
								// reads, so an ascending lexical sort puts the newest file last.
								Arrays.sort(fileName);
	
								Log.i(TAG,"createLastHistory:" + MAX_SHOW_HISTORY_NUM );
								mRecordFileNum = fileName.length;
								// Walks back from the newest file for at most MAX_SHOW_HISTORY_NUM
								// entries; with 5 files i runs 4 down to 0, reaches -1 and breaks
								// below, while with 40 files it stops after index 10.
								for (int i = mRecordFileNum - 1; i > mRecordFileNum-MAX_SHOW_HISTORY_NUM - 1; i--) {
									Log.i(TAG,"createHistory:" + i);
									if (i < 0)
									{
										Log.i(TAG, "break");
										break;
									}
									AppSet set=new AppSet();
									String time=getTime(fileName[i]);
									sb.append("\r\n\r\n"+time + "\r\n\r\n");
									set.time=time;
									File file=new File(Util.Path.DATAPATH + fileName[i]);
									List<Map<String, String>> apps=fileOperation.readXML(file);
									set.apps=apps;
				
									// Hands the record to onProgressUpdate on the UI thread, so
									// blocks appear one by one while the rest are still being
									// read.
									publishProgress(set);
									// Half a second per record, so a full list of 30 takes at
									// least 15 seconds before historyContent is set.
									Thread.sleep(500);
									String content = fileOperation.getStringFromList(apps);
									sb.append(content);
								}
								historyContent = sb.toString();
							} catch (IOException e) {
								Log.i(TAG, e.toString());
								e.printStackTrace();
								historyContent = null;
							}catch (XmlPullParserException e) {
								Log.i(TAG, e.toString());
								e.printStackTrace();
								historyContent = null;
							}catch (InterruptedException e) {
								// An interrupt skips the assignment, so historyContent keeps
								// whatever value it had before this load.
								e.printStackTrace();
							}
						
					} else {
						Log.e(TAG,"no history file");
						sdSaveEnable = false;
						// views and toasts must be touched on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_sd_history_save.setEnabled(false);
								Toast.makeText(mContext,
								    	  "No history files exists, will be recorded on next system reboot",
								    	  Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					Log.e(TAG,"direct is not exist:"+dri.getPath());
					sdSaveEnable = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_sd_history_save.setEnabled(false);
							Toast.makeText(mContext,
				    			    	  "directory (/ricoh) does not exist on root folder, please check the system settings",
				    			    	  Toast.LENGTH_SHORT).show();
						}
					});
				}
				return null;
			}
			
			// Runs on the UI thread for each published record: inflates a fresh block, fills its
			// time and list, and appends it. The view, layout, listview and adapter fields are
			// overwritten each time, so they only point at the last block.
			@Override
			protected void onProgressUpdate(AppSet... values) {
					
					view=layoutInflater.inflate(R.layout.content, null, 
		                    false);
					TextView texttime=(TextView) view.findViewById(R.id.texttime);
					texttime.setText(values[0].time);
					layout=(LinearLayout) view.findViewById(R.id.layout);
					Log.i(TAG,"apps.size:"+values[0].apps.size());
					// Size grows with the entry count: 900 px wide and 52 px per entry plus 30,
					// e.g. 4 entries give 52*4+30 = 238 px.
					layout.setLayoutParams(new LinearLayout.LayoutParams(900, 52*(values[0].apps.size())+30));
					listview = (ListView) view.findViewById(R.id.list_history);
					adapter = new AppsAdapter( FirmwareVersionListHistory.this,values[0].apps);
					listview.setAdapter(adapter);
					listview.setClickable(false);
					listview.setSelected(false);
					scrolllayout.addView(view);
			}
		};
		data.execute();
	}
	
	/**
	 * Order matters: sharedPreferences must be read before checkSdCardStateByUser, and both
	 * receivers registered here are paired with the unregister calls in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		sharedPreferences = getSharedPreferences("auth", MODE_PRIVATE);
		// Initial button state from external storage; later media broadcasts change it through
		// UsbReceiver.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			btn_sd_history_save.setEnabled(true);
		} else {
			btn_sd_history_save.setEnabled(false);
		}
		// The constructor stores its receiver in mReceiver and registers it; the UsbReceiver
		// instance itself is not kept.
		new UsbReceiver(this);
		checkSdCardStateByUser();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.action.SD_SAVE");
		receiver = new SdSaveReceiver();
		registerReceiver(receiver, intentFilter);
		showHistory();
	}

	
	   /**
	    * Shows the save button only when Util.compareBit accepts BIT_CHEETAH_SERVICE or
	    * BIT_MACHINE_ADMIN for these values, otherwise hides it. Visibility is independent of the
	    * enabled state set elsewhere.
	    */
	   private void checkSdCardStateByUser() {
		   cerSetting = sharedPreferences.getInt("cerSetting", 0);
		   cerState = sharedPreferences.getInt("cerState", 0);
		   
		   // Keeps only bits present in both values, e.g. setting 0b110 and state 0b011 give
		   // 0b010.
		   cerState = cerSetting & cerState;
		   Log.i(TAG,"cerState:"+Integer.toBinaryString(cerState));
		   Log.i(TAG, "cerSetting:"+Integer.toBinaryString(cerSetting));
		   if(Util.compareBit(Util.Bit.BIT_CHEETAH_SERVICE, cerSetting,cerState,2,0)){
			   btn_sd_history_save.setVisibility(Button.VISIBLE);
		   } else if(Util.compareBit(Util.Bit.BIT_MACHINE_ADMIN, cerSetting,cerState,2,0)){
			   btn_sd_history_save.setVisibility(Button.VISIBLE);
		   }else{
			   // INVISIBLE keeps the button's space in the layout, unlike GONE.
			   btn_sd_history_save.setVisibility(Button.INVISIBLE);
		   }
		   
	   }
	   
	/**
	 * Formats the first twelve characters of a name as a time, e.g. a name starting "abcdefghijkl"
	 * becomes "abcd-ef-gh ij:kl"; a name shorter than twelve characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public  String getTime(String file){
		String year=file.substring(0, 4);
		String mouth=file.substring(4, 6);
		String day=file.substring(6, 8);
		String hour=file.substring(8, 10);
		String min = file.substring(10, 12);
		return year+"-"+mouth+"-"+day+" "+hour+":"+min;
		
	}
	
	/**
	 * Shows a message from a string resource id with a single OK button that only dismisses it.
	 */
	public  void dialog(int StingId){ 
		AlertDialog.Builder builder; 
		builder = new AlertDialog.Builder(this); 
		builder.setMessage(getResources().getString(StingId)); 
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
			public void onClick(final DialogInterface dialog, final int which) { 
				dialog.dismiss();    
		  }
		});
		builder.create().show(); 
		}
	
	/**
	 * Carries one record's time and parsed entries from the background thread to onProgressUpdate.
	 */
	private class AppSet{
		public String time=null;
		public List<Map<String, String>> apps=null;
	}
	
   class UsbReceiver {
	   UsbReceiver(Context context){
		   mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// MEDIA_MOUNTED enables the button and every other registered media action
					// disables it, but only while sdSaveEnable is true.
					if (sdSaveEnable) {
						if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
							Log.i(TAG,"UsbReceiver:"+intent.getAction());
							btn_sd_history_save.setEnabled(true);
						} else {
							btn_sd_history_save.setEnabled(false);
						}
					}

				}
			};
			IntentFilter iF = new IntentFilter();
			iF.addAction("android.intent.action.MEDIA_SHARED");
			iF.addAction("android.intent.action.MEDIA_MOUNTED");
			iF.addAction("android.intent.action.MEDIA_UNMOUNTED");
			iF.addAction("android.intent.action.MEDIA_CHECKING");
			iF.addAction("android.intent.action.MEDIA_EJECT");
			iF.addAction("android.intent.action.MEDIA_REMOVED");
			// Media broadcasts carry a file: URI as data, and a filter without a data scheme would
			// not match them.
			iF.addDataScheme("file");
			context.registerReceiver(mReceiver, iF);
	   }
   }

   class onClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(TAG,"onClick");
			// historyContent is null or empty when no load has completed or the last one failed;
			// then the failure dialog is shown instead of starting the service.
			if (historyContent != null && !TextUtils.isEmpty(historyContent)) {
				Intent i = new Intent(SD_SAVE_SERVICE).setPackage(getPackageName());
				i.putExtra("content", historyContent);
				i.putExtra("fileName", "installRecordList_");
				startService(i);
			}  else {
				dialog(R.string.setting2_list_sd_failed);
			}
		}
		
	}
   
   @Override
protected void onStop() {
	super.onStop();
	Log.i(TAG,"onStop");
	unregisterReceiver(mReceiver);
	unregisterReceiver(receiver);
}
   
   class SdSaveReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as failure, so only an explicit true shows the success
			// dialog.
			Boolean isSave = intent.getBooleanExtra("save", false);
			Log.i(TAG,"SdSaveReceiver:" + isSave);
			if (isSave) {
				dialog(R.string.setting2_list_sd_success);
			} else {
				dialog(R.string.setting2_list_sd_failed);
			}
		}
		   
	   }
   
}

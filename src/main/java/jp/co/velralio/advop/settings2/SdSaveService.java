/*
 * Writes the text in a start intent's content extra to a timestamped .txt file under
 * Util.Path.SDPATH and reports the result as an intent.action.SD_SAVE broadcast with a boolean
 * save extra. onStart checks the input and the path, creates and writes the file, then hands the
 * file field to SaveCheckThread. That thread confirms the file is non-empty and stops the service.
 * Any IOException along the way stops the service and broadcasts save=false.
 */
package jp.co.velralio.advop.settings2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SdSaveService extends Service {

	private static final String TAG = "settings2:SdSaveService";
	File file;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// a restart without the request, or a request without content, has nothing to save
			if (intent == null || intent.getStringExtra("content") == null) {
				throw new IOException("No content to save");
			}
			SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

			FileOperation fileOperation = new FileOperation();
			String content = intent.getStringExtra("content");
			String fileNamePrefix = intent.getStringExtra("fileName");

			Log.i(TAG, content);

			File dir = new File(Util.Path.SDPATH);
			
			// The name is the prefix, then the 14-digit yyyyMMddHHmmss time, then ".txt", so two
			// saves with the same prefix in the same second get the same name.
			String fileName = fileNamePrefix + DATEFORMAT.format(new Date()) + "." + "txt" ;
			// Rejects a prefix that resolves outside the directory, such as one containing "../".
			if (!isInsideDir(dir, new File(Util.Path.SDPATH + fileName))) {
				throw new IOException("Invalid file name: " + fileName);
			}
			fileOperation.creatFile(dir, fileName);
			file = new File(Util.Path.SDPATH + fileName);
			long createFileLength = file.length();
			Log.i(TAG, "createFile size:" + createFileLength);
			fileOperation.writeFile(file, content);
			new SaveCheckThread().start();
		} catch (IOException e) {
			this.stopSelf();
			e.printStackTrace();
			sendBroadcast(new Intent("intent.action.SD_SAVE").putExtra("save", false));
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as /a/bc from passing as inside /a/b on a
		// plain prefix match.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	// Waits up to five seconds for the written file to become non-empty and reports the result
	class SaveCheckThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Makes five checks with a one-second sleep after each of the first four; a fifth
			// empty reading sends save=false.
			for (int i = 0; i < 5; i++) {
				try {
					long updataFileLength = file.length();
					Log.i(TAG, "updataFile size:" + updataFileLength);
					if (updataFileLength > 0) {
						sendBroadcast(new Intent("intent.action.SD_SAVE").putExtra("save", true));
						break;
					} else {
						if (i != 4) {
							sleep(1000);
						} else {
							sendBroadcast(new Intent("intent.action.SD_SAVE").putExtra("save", false));
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					sendBroadcast(new Intent("intent.action.SD_SAVE").putExtra("save", false));
					break;
				}
			}
			// Runs after every exit from the loop, so the service stops whether the save was
			// confirmed, timed out or interrupted.
			SdSaveService.this.stopSelf();
		}
	}
}

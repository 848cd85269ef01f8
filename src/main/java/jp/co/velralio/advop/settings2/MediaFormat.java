/*
 * Lets the microSD card be formatted only after two taps. The first layout's button swaps in a
 * second layout within the same activity. Only that layout's button starts the platform formatter
 * service with the FORMAT_ONLY action and then closes the activity.
 */
package jp.co.velralio.advop.settings2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Asks the user twice before the microSD card is formatted, then hands the formatting to the
 * platform's storage formatter service.
 */
public class MediaFormat extends Activity {
	private static final String FORMAT_ONLY = "com.android.internal.os.storage.FORMAT_ONLY";
	private static final ComponentName FORMATTER = new ComponentName("android",
			"com.android.internal.os.storage.ExternalStorageFormatter");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_format_primary);
		findViewById(R.id.initiate_media_format).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				establishFinalConfirmationState();
			}
		});
	}

	/**
	 * The listener is set after setContentView because the execute button exists only in the final
	 * layout; before the swap, findViewById would return null.
	 */
	private void establishFinalConfirmationState() {
		setContentView(R.layout.media_format_final);
		findViewById(R.id.execute_media_format).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FORMAT_ONLY);
				intent.setComponent(FORMATTER);
				startService(intent);
				// The activity closes as soon as the request is sent and does not wait for the
				// format to finish.
				finish();
			}
		});
	}
}

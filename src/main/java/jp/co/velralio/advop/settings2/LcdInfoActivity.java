/*
 * Shows one screen whose text is the LCD info title, a colon, and Util.getLcdInfo().
 */
package jp.co.velralio.advop.settings2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LcdInfoActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lcd_info);

        TextView lcd = (TextView) findViewById(R.id.lcd_info);
        lcd.setText(getString(R.string.lcd_info_title) + ":" + Util.getLcdInfo());
	}
}

/*
 * Lets the user choose two durations in milliseconds, stored in the default shared preferences as
 * sysmsg_show_time and sysmsg_hide_time. Each is picked in a NumberPicker dialog in steps of
 * Util.SYSMSG_INTERVAL. getMsecValue maps a picker index to min plus index times the step, and
 * getCurrentIndex maps the stored value back to an index. The picker and the summaries show each
 * value in seconds. Pressing OK saves the chosen value, updates the summary and broadcasts both
 * current times under NOTIFY_SYSMESSAGE_TIME, the action SystemMessageTimeReceiver also sends on
 * request.
 */
package jp.co.velralio.advop.settings2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

public class SystemMessageTimeActivity extends PreferenceActivity
{
	/**
	 * The two preferences from R.xml.systemmessagetime. The methods below tell them apart by
	 * reference comparison.
	 */
	Preference mDisplayTime;
	Preference mIntervalTime;
	/**
	 * Picker of the dialog opened last. The OK handler reads its value, and each showDialog call
	 * replaces it.
	 */
	private NumberPicker secPicker;

	private static final String TAG = "Settings2:SMTA";

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.systemmessagetime);
        mDisplayTime = findPreference("show_time");
        mIntervalTime = findPreference("hide_time");
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	// Summaries show seconds: a stored 5000 ms is shown as 5.0.
    	mDisplayTime.setSummary(String.valueOf(sp.getInt("sysmsg_show_time", Util.SYSMSG_SHOW_TIME_DEFAULT) / 1000.0));
    	mIntervalTime.setSummary(String.valueOf(sp.getInt("sysmsg_hide_time", Util.SYSMSG_HIDE_TIME_DEFAULT) / 1000.0));
    	mDisplayTime.setOnPreferenceClickListener(mPreferenceClickListener);
    	mIntervalTime.setOnPreferenceClickListener(mPreferenceClickListener);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

    private void showDialog(final Preference preference)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	secPicker = createSecPicker(preference);

    	builder.setTitle(preference.getTitle().toString());
    	FrameLayout parent = new FrameLayout(this);
    	parent.addView(secPicker, new FrameLayout.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    	builder.setView(parent);
    	builder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener()
    		{
                public void onClick(DialogInterface dialog, int which)
                {
                	final int msec;
                	final String prefKey;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // Reference comparison picks the key. Any other preference saves nothing and
                    // sends no broadcast.
                    if(preference == mDisplayTime)
                    {
                    	prefKey = "sysmsg_show_time";
                    }
                    else if(preference == mIntervalTime)
                    {
                    	prefKey = "sysmsg_hide_time";
                    }
                    else
                    {
                    	Log.e(TAG, "Illegal preference");
                    	return;
                    }

                	// Example: if the minimum is 1000 and the step is 500, index 2 saves 2000 ms.
                	msec = getMsecValue(secPicker.getValue(), preference);
                	SharedPreferences.Editor ed = sp.edit();
                	ed.putInt(prefKey, msec);
                	ed.commit();
    	        	preference.setSummary(String.valueOf(msec/1000.0));

                    Intent intent = new Intent("jp.co.velralio.advop.settings2.NOTIFY_SYSMESSAGE_TIME");
                	// Both values are read again from preferences, so the broadcast carries the
                	// pair, with the default for a time never stored.
                	intent.putExtra("show", sp.getInt("sysmsg_show_time", Util.SYSMSG_SHOW_TIME_DEFAULT));
                	intent.putExtra("hide", sp.getInt("sysmsg_hide_time", Util.SYSMSG_HIDE_TIME_DEFAULT));
                	sendBroadcast(intent);
                }
    		}
    	);
    	// Cancel only closes the dialog, and nothing is stored.
    	builder.setNegativeButton(android.R.string.cancel, null);
    	Dialog dialog = builder.create();
    	dialog.show();
    }

    private NumberPicker createSecPicker(Preference preference)
    {
    	NumberPicker periodPicker = new NumberPicker(this);
    	int minVal = 0;
    	int maxVal = 0;
        if(preference == mDisplayTime)
        {
        	minVal = Util.SYSMSG_SHOW_TIME_MIN;
        	maxVal = Util.SYSMSG_SHOW_TIME_MAX;
        }
        else if(preference == mIntervalTime)
        {
        	minVal = Util.SYSMSG_HIDE_TIME_MIN;
        	maxVal = Util.SYSMSG_HIDE_TIME_MAX;
        }
    	// Example: with min 1000, max 3000 and step 500, (3000-1000)/500+1 = 5 entries. Integer
    	// division drops a trailing partial step, so max is an entry only when the range is a
    	// whole number of steps.
    	String[] value = new String[(maxVal-minVal)/Util.SYSMSG_INTERVAL+1];
    	for(int i = 0; i < value.length; i++) {
    		value[i] = String.valueOf(getMsecValue(i, preference)/1000.0);
		}
    	// Blocking descendant focus keeps the picker's text field from taking focus and opening
    	// the keyboard.
    	periodPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    	periodPicker.setMaxValue(value.length - 1);
    	periodPicker.setMinValue(0);
    	// Starts at the index for the stored time, or for the default when nothing is stored.
    	periodPicker.setValue(getCurrentIndex(preference));
    	periodPicker.setDisplayedValues(value);
    	return periodPicker;
    }

    private int getMsecValue(int index, Preference preference)
    {
    	int offset = 0;
    	if(preference == mDisplayTime)
    	{
    		offset = Util.SYSMSG_SHOW_TIME_MIN;
    	}
    	else if(preference == mIntervalTime)
    	{
    		offset = Util.SYSMSG_HIDE_TIME_MIN;
    	}
    	// Inverse of getCurrentIndex. A preference that is neither of the two uses offset 0.
    	return (index * Util.SYSMSG_INTERVAL) + offset;
    }

    private int getCurrentIndex(Preference preference)
    {
    	int offset = 0;
    	int defVal = 0;
    	String prefKey = null;
    	int value;
    	if(preference == mDisplayTime)
    	{
    		prefKey = "sysmsg_show_time";
    		offset = Util.SYSMSG_SHOW_TIME_MIN;
    		defVal = Util.SYSMSG_SHOW_TIME_DEFAULT;
    	}
    	else if(preference == mIntervalTime)
    	{
    		prefKey = "sysmsg_hide_time";
    		offset = Util.SYSMSG_HIDE_TIME_MIN;
    		defVal = Util.SYSMSG_HIDE_TIME_DEFAULT;
    	}


    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Integer division rounds down, so a stored value between steps selects the step below it.
		// Example: with min 1000 and step 500, 2250 gives (1250)/500 = 2.
		value = (sp.getInt(prefKey, defVal) - offset) / Util.SYSMSG_INTERVAL;
    	return value;
    }

    Preference.OnPreferenceClickListener mPreferenceClickListener =
    	new Preference.OnPreferenceClickListener()
	{

		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			showDialog(preference);
			// Returning true marks the click as handled.
			return true;
		}
	};

}

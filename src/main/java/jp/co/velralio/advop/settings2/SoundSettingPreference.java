/*
 * Lets the user pick a melody for each tone type and set the volume. The choices are kept both in
 * a shared preference file keyed by the tone type number and in the static currentMelodyMap.
 * onCreate brings the file and the map into step, filling in default melodies when the file is
 * empty or has fewer keys than there are tone types, then builds the screen and drops entries the
 * device lacks. A melody entry opens a list dialog built by createView, where SoundPicker previews
 * each click. OK saves the choice, broadcasts the whole map on SET_ACTION plus a single change
 * notice, and starts MelodyUpdateTask to pass mute changes to the controller through
 * SoundForCtlUtil. StartReceiver broadcasts the stored map, or the defaults when nothing is
 * stored.
 */
package jp.co.velralio.advop.settings2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Activity for setting melody.
 */
public class SoundSettingPreference extends PreferenceActivity {

    /**
     * The key name of shared preference
     */
    public static final String SHARED_PREF_KEY = "SoundSettingPreference";

    /**
     * Action of the per-change broadcast from the OK handler, carrying one tone type number under
     * KEY_MELODY_KEY and its file name under KEY_MELODY_VALUE.
     */
    private static final String ACTION_NITIFY_CHANGE = "jp.co.velralio.advop.settings2.NOTIFY_SOUND_CHANGE";

    private static final String PREF_KEY_VOLUME = "volumepref"; // key in
                                                                // sound.xml

    private static final String SET_ACTION = "com.android.media.SET_AUDIO_SETTING";

    /**
     * Extra under which the whole tone-type-to-file-name map travels with each SET_ACTION
     * broadcast, from the OK handler and from StartReceiver.
     */
    private static final String INTENT_MELODY_EXTRA = "MELODY_SETTING";

    private static final String TAG = "Settings2:SoundSetting";

    private static final String MELODY_CATEGORY_KEY = "melodyCategory";

    private static final int PADDING_LEFT = 16;

    private static final int PADDING_NONE = 0;

    private static final String FAX_CONNECT_KEY = "10";

    private static final String FAX_KEY = "4";

    private static final String FAX_PRINTED_PREF_NAME = "printedfaxpref";

    private static final String FAX_SND_PREF_NAME = "sndfaxpref";

    private static final String FAX_RCV_PREF_NAME = "rcvfaxpref";

    private static final String AUTO_RESET_PREF_NAME = "rstpref";

    private static final String KEY_MELODY_KEY = "KEY";

    private static final String KEY_MELODY_VALUE = "VALUE";

    private static final String WHITE_PAPER_DETECTED_PREF_NAME = "wppref";

    /**
     * Text size of the dialog header; TextView.setTextSize with one float argument reads it as
     * scaled pixels.
     */
    private static final float TONE_SUMMARY_FONT_SIZE = 14.0f;

    /**
     * Header height in pixels, as TextView.setHeight takes it.
     */
    private static final int TONE_SUMMARY_HEIGHT = 36;

    /**
     * Tone type number to melody file name, static so that StartReceiver and every activity
     * instance share it; the code that mixes it with the preference file locks on the map itself.
     */
    private static HashMap<Integer, String> currentMelodyMap = new HashMap<Integer, String>();

    /**
     * Tone of the dialog now open, set by createView and read by the OK handler and by
     * MelodyUpdateTask.
     */
    private ToneTypeEnum selectedTone = null;

    /**
     * Melody checked in the open dialog: createView sets it to the stored one and each list click
     * in SoundPicker replaces it, so OK saves the last clicked entry.
     */
    private MelodyEnum selectedMelody = null;

    /**
     * Preview player for the open dialog, stopped on OK, cancel, back and onPause.
     */
    private SoundPicker picker = null;

    /**
     * Kept so that onPause can dismiss a dialog that is still showing.
     */
    private AlertDialog mMelodyPickerDialog;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // actionbar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sp = this.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);

        @SuppressWarnings("unchecked")
        HashMap<String, String> shared = (HashMap<String, String>) sp.getAll();

        // update current melody information
        // when the xml file does not exist or number of key does not equals from
        // xml file and melody enum.
        synchronized (currentMelodyMap) {
            // Nothing stored yet: the map is filled with each tone type's default melody and all
            // of them are written, keyed by String.valueOf of the tone type number.
            if (shared.isEmpty()) {
                createInitialMap(this);
                SharedPreferences.Editor editor = sp.edit();

                for (ToneTypeEnum type: ToneTypeEnum.values()) {
                    editor.putString(String.valueOf(type.getToneType()), currentMelodyMap.get(type.getToneType()));
                }

                editor.commit();
            } else {
                // Fewer keys than tone types, e.g. three stored of five: defaults are laid down
                // first, the three stored values overwrite theirs, and only the two absent keys
                // are written back, so stored choices survive.
                if (shared.size() < ToneTypeEnum.values().length) {
                    createInitialMap(this);
                    convertKeyClass(shared, currentMelodyMap);

                    SharedPreferences.Editor editor = sp.edit();
                    for (ToneTypeEnum type: ToneTypeEnum.values()) {
                        if (!sp.contains(String.valueOf(type.getToneType()))) {
                            editor.putString(String.valueOf(type.getToneType()), currentMelodyMap.get(type.getToneType()));
                        }
                    }
                    editor.commit();
                } else {
                    // Every type has a key, so the stored values are copied in as they are;
                    // entries the static map already holds stay unless a stored key overwrites
                    // them.
                    convertKeyClass(shared, currentMelodyMap);
                }
            }
        }

        // create preference.
        addPreferencesFromResource(R.xml.sound);
        // The cast assumes the volumepref entry in sound.xml is a SoundVolumePreference; its close
        // listener keeps the volume summary in step with the dialog.
        SoundVolumePreference volumePref = (SoundVolumePreference)getPreferenceScreen().findPreference(PREF_KEY_VOLUME);
        volumePref.setOnCloseListener(new VolumeDialogCloseListener());

        // Runs while every entry from sound.xml is still on the screen, before the fax and MFP
        // removals below.
        updateAllSummary();

        // Devices without fax lose the three fax melody entries from the screen, though their
        // values stay in the map, the file and the broadcasts.
        if (!Util.hasFax(this)) {
            PreferenceCategory category = (PreferenceCategory) getPreferenceScreen()
                    .findPreference(MELODY_CATEGORY_KEY);
            category.removePreference(findPreference(FAX_PRINTED_PREF_NAME));
            category.removePreference(findPreference(FAX_SND_PREF_NAME));
            category.removePreference(findPreference(FAX_RCV_PREF_NAME));
        }

        // Models that are not MFP lose the white paper and auto reset entries in the same way.
        if (!Util.isMFPModel(this)) {
            PreferenceCategory category = (PreferenceCategory) getPreferenceScreen()
                    .findPreference(MELODY_CATEGORY_KEY);
            category.removePreference(findPreference(WHITE_PAPER_DETECTED_PREF_NAME));
            category.removePreference(findPreference(AUTO_RESET_PREF_NAME));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes any open melody dialog and stops its preview when the activity leaves the
        // foreground; the next click builds a new dialog and picker.
        if (mMelodyPickerDialog != null) {
            mMelodyPickerDialog.dismiss();
            mMelodyPickerDialog = null;
        }

        if (picker != null) {
            picker.onStop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // return to main screen
            this.finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // if the item is other than volume
        String title = preference.getTitle().toString();
        // Entries are told apart by title: only the volume title goes to the stock handler, which
        // opens its dialog, and any other title must name a tone type, since createView looks it
        // up with ToneTypeEnum.getToneTypeEnum.
        if (title.equals(getResources().getString(R.string.volume_item))) {
            // DialogPreference
            super.onPreferenceTreeClick(preferenceScreen, preference);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ListView view = createView(title);
            builder.setTitle(title);
            builder.setView(view);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    synchronized (currentMelodyMap) {
                        // Stored file name before the change, compared with the chosen melody and
                        // handed to MelodyUpdateTask for its mute check.
                        String oldValue = currentMelodyMap.get(selectedTone.getToneType());
                        // Same melody as before: nothing is saved or broadcast and only the
                        // preview stops.
                        if (MelodyEnum.getMelodyEnum(oldValue, getResources()) == selectedMelody) {
                            if (picker != null) {
                                picker.onStop();
                            }
                        } else {
                            // Save changes
                            SharedPreferences sp = getSharedPreferences(SHARED_PREF_KEY, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
                            String fileName = getResources().getString(selectedMelody.getFileName());
                            // The file and then the map get the new name, both inside this block
                            // that holds the map lock, so no other locked reader sees them differ.
                            sp.edit().putString(String.valueOf(selectedTone.getToneType()), fileName).commit();
                            currentMelodyMap.put(selectedTone.getToneType(), fileName);

                            // Update melody setting (send intent)
                            HashMap<Integer, String> copyMap = new HashMap<Integer, String>(currentMelodyMap);

                            // The full map goes out as a copy taken under the lock, so this
                            // broadcast carries a fixed snapshot of the shared map.
                            Intent intent = new Intent(SET_ACTION);
                            intent.putExtra(INTENT_MELODY_EXTRA, copyMap);
                            sendBroadcast(intent);

                            // update summary
                            updateMelodySummary(selectedTone);

                            // Update melody setting for CatsController
                            MelodyUpdateTask task = new MelodyUpdateTask(oldValue);
                            // Controller calls run on a new thread, so this click handler does not
                            // wait for them.
                            new Thread(task).start();

                            if (picker != null) {
                                picker.onStop();
                            }

                            // Second broadcast, carrying only the changed tone type and its file
                            // name.
                            Intent notifyInstent = new Intent(ACTION_NITIFY_CHANGE);
                            notifyInstent.putExtra(KEY_MELODY_KEY, selectedTone.getToneType());
                            notifyInstent.putExtra(KEY_MELODY_VALUE, fileName);
                            sendBroadcast(notifyInstent);

                            Log.d(TAG, "melody set." + "type=" + selectedTone.getToneType() + ", " + "melody=" + fileName);
                            Log.d(TAG, "send " + ACTION_NITIFY_CHANGE + " KEY="+ selectedTone.getToneType() +" VALUE=" + fileName);
                        }
                    }
                }
            });

            // Cancel and back only stop the preview; the clicked melody is dropped because nothing
            // is saved.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (picker != null) {
                        picker.onStop();
                    }
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (picker != null) {
                        picker.onStop();
                    }
                }
            });

            mMelodyPickerDialog = builder.create();
            mMelodyPickerDialog.show();
        }

        // Always true, so the click counts as handled for every entry.
        return true;
    }

    /**
     * create ListView for melody selection.
     *
     * @param title
     * @return the displayed view
     */
    private ListView createView(String title) {
        // melody list in xml file.
        selectedTone = ToneTypeEnum.getToneTypeEnum(title, getResources());
        // Display names of the melodies offered for this tone, matched below against the current
        // melody's name to find the checked row.
        String []namelist = getResources().getStringArray(selectedTone.getKeyListId());

        // summary sentence which is shown in melody selection dialog
        String summary = getResources().getString(selectedTone.getSummary());

        // melody list with summary.
        ListView view = new ListView(this);
        TextView summaryView = new TextView(this);
        summaryView.setText(summary);
        // The header is added as not selectable, so a click on it is not taken as a melody choice.
        view.addHeaderView(summaryView, null, false);
        summaryView.setHeight(TONE_SUMMARY_HEIGHT);
        summaryView.setGravity(Gravity.CENTER_VERTICAL);
        summaryView.setTextSize(TONE_SUMMARY_FONT_SIZE);
        summaryView.setPadding(PADDING_LEFT, PADDING_NONE, PADDING_NONE, PADDING_NONE);

        String fileName;
        synchronized (currentMelodyMap) {
            fileName = currentMelodyMap.get(selectedTone.getToneType());
        }
        Log.d(TAG, "fileName :" + fileName + "/selectedTone:" + selectedTone.getToneType());

        // convert to melody enum from file name
        selectedMelody = MelodyEnum.getMelodyEnum(fileName, getResources());
        // The stored file name is turned back into a melody, whose display name locates its row in
        // namelist.
        String melodyName = getResources().getString(selectedMelody.getMelodyName());
        // Stays 0 when no name matches, so the first melody is checked; a match at index 2 checks
        // row 3 because of the header.
        int currentPosition = 0;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simpl_list_item_single_choice_padarrage
        );
        for (int i = 0; i < namelist.length; i++) {
            adapter.add(namelist[i]);
            if (namelist[i].equals(melodyName)) {
                currentPosition = i;
            }
        }

        view.setAdapter(adapter);
        view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // +1 for the header view
        view.setItemChecked(currentPosition + 1, true);
        // add click listener to play sound

        if (picker != null) {
            picker = null;
        }

        // A fresh picker for each dialog, bound to the tone being edited, with its own player and
        // tone generator.
        picker = new SoundPicker(selectedTone);
        view.setOnItemClickListener(picker);

        return view;
    }

    /**
     * update summary
     *
     */
    private void updateAllSummary() {
        updateVolumeSummary();
        // Update summary
        for (ToneTypeEnum type: ToneTypeEnum.values()) {
            updateMelodySummary(type);
        }
    }

    private void updateVolumeSummary() {
        Preference pref = getPreferenceScreen().findPreference(PREF_KEY_VOLUME);
        // Shows the seek bar position that getVolume derives from the music stream volume read
        // when the preference was built or last closed with OK.
        pref.setSummary(String.valueOf(((SoundVolumePreference)pref).getVolume()));
    }

    private void updateMelodySummary(ToneTypeEnum type) {
        Preference pref = getPreferenceScreen().findPreference(type.getPreferenceKey());
        // Null when sound.xml has no entry with this tone's preference key; such a tone gets no
        // summary.
        if (pref != null) {
            String file = currentMelodyMap.get(type.getToneType());
            MelodyEnum melody = MelodyEnum.getMelodyEnum(file, getResources());
            pref.setSummary(getResources().getString(melody.getMelodyName()));
        }
    }

    @SuppressLint("UseSparseArrays")
    public static class StartReceiver extends BroadcastReceiver {
        /**
         * Create the initial melody map when the sharedPreference is empty
         * and broadcast the melody setting.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs without the activity, so it reads the preference file itself.
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);

            @SuppressWarnings("unchecked")
            HashMap<String, String> shared = (HashMap<String, String>)sp.getAll();

            // Nothing stored: the defaults go into the static map and are broadcast, but the
            // preference file is left empty.
            if (shared.isEmpty()) {
                Log.d(TAG, "create sharedPreference");
                createInitialMap(context);
                updateMelody(currentMelodyMap, context);
            } else {
                // Stored values are broadcast from a local map, leaving the static map as it is.
                HashMap<Integer, String> osMap = new HashMap<Integer, String>();
                convertKeyClass(shared, osMap);
                updateMelody(osMap, context);
            }
        }
    }

    private static void updateMelody(HashMap<Integer, String> melodyMap, Context context) {
        Intent intent = new Intent(SET_ACTION);
        intent.putExtra(INTENT_MELODY_EXTRA, melodyMap);
        context.sendBroadcast(intent);
    }

    /**
     * Copies each entry under its key parsed as a tone type number; a key that is not a decimal
     * integer makes Integer.parseInt throw NumberFormatException, and a key already in dist is
     * overwritten.
     */
    private static void convertKeyClass(HashMap<String, String> target, HashMap<Integer, String> dist) {
        Iterator<String> keySet = target.keySet().iterator();
        while (keySet.hasNext()) {
            String key = keySet.next();
            String value = target.get(key);
            dist.put(Integer.parseInt(key), value);
        }
    }

    /**
     * fill the current melody map with the default melody of each tone type
     *
     * @param context
     */
    private static void createInitialMap(Context context) {
        // Overwrites every tone type's entry with its default file name, so callers that merge
        // stored values run convertKeyClass after it.
        for (ToneTypeEnum toneType: ToneTypeEnum.values()) {
            currentMelodyMap.put(
                    toneType.getToneType(),
                    context.getResources().getString(toneType.getDefaultMelody().getFileName())
            );
        }
    }

    /**
     * Listener called when the volume dialog is closed.
     *
     */
    private class VolumeDialogCloseListener implements SoundVolumePreference.OnCloseListener {
        @Override
        public void onClose(int to) {
            // Refreshes the summary from the volume the preference keeps.
            updateVolumeSummary();
        }
    }

    /**
     * Melody mute setting updater for CatsController
     *
     */
    private class MelodyUpdateTask implements Runnable {
        private String oldValue;
        // Taken when the melody is confirmed, as the dialog fields change with the next choice.
        private final MelodyEnum melody = selectedMelody;
        private final ToneTypeEnum tone = selectedTone;

        public MelodyUpdateTask(String oldValue) {
            this.oldValue = oldValue;
        }

        @Override
        public void run() {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int value;
            // Only mute changes reach the controller: choosing MUTE sends 1, leaving MUTE sends 0
            // unless the music volume is 0, and a change between two melodies that are not MUTE
            // sends nothing. These match the values SoundVolumePreference.setVolume sends when the
            // volume reaches or leaves zero.
            if (melody == MelodyEnum.MUTE) {
                value = 1;
            } else if (MelodyEnum.getMelodyEnum(oldValue, getResources()) == MelodyEnum.MUTE) {
                // At zero volume the controller sound stays off, as setVolume left it, even though
                // the melody is no longer MUTE.
                if (currentVolume == 0) {
                    return;
                }

                value = 0;
            } else {
                return;
            }

            // Only these three tone types have controller settings; the others change only through
            // the broadcasts. E.g. FIN going from MUTE to another melody at music volume 5 calls
            // setCtlJobendSound(0).
            switch (tone) {
            case FIN:
                SoundForCtlUtil.setCtlJobendSound(value);
                break;
            case WARM_UP:
                SoundForCtlUtil.setCtlWarmupSound(value);
                break;
            case ERROR_1:
                SoundForCtlUtil.setCtlLostSound(value);
                break;
            default:
                break;
            }
        }
    }

    /**
     * click listener for selection melody
     *
     */
    private class SoundPicker implements AdapterView.OnItemClickListener {

        /**
         * Folder holding the melody files; the file name from the melody's string resource is
         * appended to it.
         */
        private static final String MELODYDIR = "/system/media/audio/ricoh/";

        private static final String PICKER_TAG = "Settings2:SoundPick";

        private ToneTypeEnum type;

        private MediaPlayer mp;

        private ToneGenerator tg;

        /**
         * @param type sound type which is selected
         */
        public SoundPicker(ToneTypeEnum type) {
            this.type = type;
            mp = new MediaPlayer();
            // Full-volume generator on the music stream, used for the tone entry.
            tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String selectedName = (String) parent.getItemAtPosition(position);

            selectedMelody = MelodyEnum.getMelodyEnumFromName(selectedName, getResources());
            try {
                //stop melody
                if (tg != null) {
                    // Stops the previous preview first; reset puts the player back in its idle
                    // state, which setDataSource needs.
                    tg.stopTone();
                }
                if (mp != null) {
                    mp.reset();
                }

                // MUTE plays nothing; the tone entry plays the generator tone whose id is the tone
                // type number, with a duration of -1 so it lasts until stopTone; any other melody
                // is read from MELODYDIR.
                if (selectedMelody.getFileName() != R.string.mute_file_name) {
                    if (selectedMelody.getFileName() == R.string.tone_file_name) {
                        if (tg != null) {
                            tg.startTone(type.getToneType(), -1);
                        }
                    } else {
                        String melodyPath = MELODYDIR + getResources().getString(selectedMelody.getFileName());
                        if (mp != null) {
                            mp.setDataSource(melodyPath);
                            mp.prepare();
                            mp.start();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a file that cannot be opened, is only logged, and the
                // selection still stays changed.
                Log.e(TAG, "Exception: Can't open file" + getResources().getString(selectedMelody.getFileName()));
            }
            Log.d(PICKER_TAG, "melody=" + getResources().getString(selectedMelody.getFileName()));
        }

        /**
         * stop playing and release the tone generator
         */
        public void onStop() {
            // tg and mp are released and nulled, so nothing can play after onStop.
            if (tg != null) {
                tg.stopTone();
                tg.release();
                tg = null;
            }
            if (mp != null) {
                mp.stop();
                mp.reset();
                mp.release();
                mp = null;
            }
        }
    }
}

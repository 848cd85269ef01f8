/*
 * Copies two resource-change broadcasts into local storage. A Sysparam change writes its PnP model
 * into the pnp_model row of the data table on a worker thread, and a Sysconfig change stores the
 * machine type in the sysconfig preferences on the calling thread. Each path writes only when the
 * new value differs from the stored one, and both read the resource object from the same
 * RESOURCE_OBJECT extra.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.Sysparam;

public class Settings2Receiver extends BroadcastReceiver {
    private static final String TAG = "Settings2Receiver";

    private static final String INTENT_ACTION_DID_CHANGE_RESOURCE_SYSPARAM =
            "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.Sysparam";

    private static final String INTENT_ACTION_DID_CHANGE_RESOURCE_SYSCONFIG =
            "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.Sysconfig";

    /**
     * Intentに埋め込む、各ResourceObjectのキー
     */
    private static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT =
            "RESOURCE_OBJECT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (INTENT_ACTION_DID_CHANGE_RESOURCE_SYSPARAM.equals(action)) {
            onReceiveSysparam(context, intent);
        } else if (INTENT_ACTION_DID_CHANGE_RESOURCE_SYSCONFIG.equals(action)) {
            onReceiveSysconfig(context, intent);
        }
    }

    /**
     * The database work runs off the receiver's thread. The RuntimeException catch also covers a
     * failed cast or a missing Sysparam object.
     */
    private void onReceiveSysparam(final Context context, final Intent intent) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Sysparam sysparam = (Sysparam) intent
                            .getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT);
                    String pnpModel = sysparam.getPnpModel();
                    // A null or empty model leaves the stored value untouched.
                    if (pnpModel == null || pnpModel.equals("")) {
                        return;
                    }

                    // A new helper is made for each broadcast and closed at the end; opening it
                    // may create or upgrade the database.
                    Settings2OpenHelper settings2OpenHelper = new Settings2OpenHelper(
                            context);
                    SQLiteDatabase db = settings2OpenHelper
                            .getWritableDatabase();

                    Cursor cursor = null;

                    // The same selection and arguments are reused by the update below, so it
                    // targets the rows this query reads.
                    String selection = Settings2OpenHelper.DATA_KEY
                            + " LIKE ?";
                    String[] selectionArgs = { Settings2OpenHelper.DATA_KEY_PNP_MODEL };
                    if (db != null) {
                        cursor = db.query(Settings2OpenHelper.TABLE_NAME_DATA,
                                null, selection, selectionArgs, null, null,
                                null);
                    }
                    // When no pnp_model row exists, moveToFirst fails and nothing is written,
                    // because this path only updates and never inserts.
                    if (cursor != null && cursor.moveToFirst()) {
                        try {
                            String pnp = cursor.getString(cursor
                                    .getColumnIndex(Settings2OpenHelper.DATA_VALUE));
    
                            // For example, a stored "" and an incoming "ABC" differ, so the row is
                            // updated to "ABC".
                            if (pnp == null || !pnp.equals(pnpModel)) {
                                ContentValues insertValues = new ContentValues();
                                insertValues.put(Settings2OpenHelper.DATA_VALUE,
                                        pnpModel);
                                int update = db.update(
                                        Settings2OpenHelper.TABLE_NAME_DATA,
                                        insertValues, selection, selectionArgs);
                                Log.i(TAG, "pnpModel=" + pnpModel +" updated:" + update);
                            }
                        } catch (CursorIndexOutOfBoundsException e) {
                            Log.e(TAG, "MachineDetailResultReceiver: CursorIndexOutOfBoundsException");
                        }
                    }

                    // Closed in reverse order of opening: cursor, then database, then helper.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                    if (settings2OpenHelper != null) {
                        settings2OpenHelper.close();
                    }

                } catch (RuntimeException e) {
                    Log.w(TAG, "serialize error.", e);
                }
            }
        })).start();
    }

    /**
     * Public so that other classes can read the stored type from the same preferences file and
     * key.
     */
    public static final String PREFS_TAG_SYSCONFIG = "sysconfig";
    public static final String PREFS_KEY_MACHINE_TYPE = "machine_type";
    public static final int MACHINE_TYPE_MFP = 0;
    public static final int MACHINE_TYPE_LP = 1;

    private void onReceiveSysconfig(Context context, Intent intent) {
        Sysconfig sysconfig = (Sysconfig) intent
                .getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT);

        int machineType = sysconfig.getMachineType();

        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG_SYSCONFIG,
                Context.MODE_PRIVATE);

        // -1 is the value used before anything is stored. For example, a stored 0 (MFP) and an
        // incoming 1 (LP) differ, so 1 is written.
        int curMachineType = prefs.getInt(PREFS_KEY_MACHINE_TYPE, -1);
        if (curMachineType != machineType) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(PREFS_KEY_MACHINE_TYPE, machineType);
            // commit writes synchronously and returns whether it succeeded; the result is only
            // logged.
            boolean ret = edit.commit();
            Log.i(TAG, "update sysconfig: " + machineType + " ret:" + ret);
        }
    }
}

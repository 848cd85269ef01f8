/*
 * Defines and builds the settings2.db SQLite schema: a key/value data table seeded with six keys
 * whose values start empty, and an smc table with no seed rows. Other classes build their SQL from
 * these public name constants, so renaming one changes their queries. An upgrade to version 2
 * drops both tables and rebuilds them, which discards any stored values.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Settings2OpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "settings2:OpHlpr";

    private static final String DB = "settings2.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database.
     */
    private static final int DB_VERSION = 2;

    public Settings2OpenHelper(Context context) {
        super(context, DB, null, DB_VERSION);
    }

    public static final String TABLE_NAME_DATA = "data_table";

    /**
     * An INTEGER PRIMARY KEY column aliases the SQLite rowid and is filled in automatically on
     * insert.
     */
    public static final String DATA__ID = "_id";

    public static final String DATA_KEY = "key";
    public static final String DATA_VALUE = "value";

    /**
     * Data rows are looked up by this key text, not by _id.
     */
    public static final String DATA_KEY_PNP_MODEL = "pnp_model";
    public static final String DATA_KEY_MACHINE_DESTINATION = "machine_destination";
    /**
     * Destinations are stored as the strings "3" and "4", so comparisons must be made on text.
     */
    public static final String MACHINE_DESTINATION_CHINA = "3";
    public static final String MACHINE_DESTINATION_TAIWAN = "4";
    public static final String DATA_KEY_MACHINE_SERIAL = "machine_serial";
    public static final String DATA_KEY_WIFI = "wifi_disable";
    public static final String DATA_KEY_WIFI_DIRECT = "wifi_direct_disable";
    public static final String DATA_KEY_BLUETOOTH = "bluetooth_disable";

    /**
     * Seeded rows hold an empty string rather than NULL until something writes a value.
     */
    public static final String DATA_VALUE_EMPTY = "";
    public static final String TABLE_NAME_SMC = "smc_table";

    public static final String SMC__ID = "_id";

    public static final String SMC_SMC_ID = "smc_id";

    public static final String SMC_PACKAGE_NAME = "package_name";

    public static final String SMC_TITLE = "title";

    public static final String SMC_DEFAULT_VALUE = "default_value";

    public static final String SMC_VALUE = "value";

    public static final String SMC_ORDER_NUMBER = "order_number";

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");

        String sql = "CREATE TABLE " + TABLE_NAME_DATA + " (" + DATA__ID
                + " INTEGER PRIMARY KEY," + DATA_KEY + " TEXT," + DATA_VALUE
                + " TEXT);";
        db.execSQL(sql);

        // Key and value constants are placed between quotes directly in the SQL; none of them
        // contains a quote character.
        sql = "insert into " + TABLE_NAME_DATA + "("+DATA_KEY+","+DATA_VALUE+") values "
                + "('"+DATA_KEY_PNP_MODEL+"', '"+DATA_VALUE_EMPTY+"');";
        db.execSQL(sql);
        sql = "insert into " + TABLE_NAME_DATA + "("+DATA_KEY+","+DATA_VALUE+") values "
                + "('"+DATA_KEY_MACHINE_DESTINATION+"', '"+DATA_VALUE_EMPTY+"');";
        db.execSQL(sql);
        sql = "insert into " + TABLE_NAME_DATA + "("+DATA_KEY+","+DATA_VALUE+") values "
                + "('"+DATA_KEY_MACHINE_SERIAL+"', '"+DATA_VALUE_EMPTY+"');";
        db.execSQL(sql);
        sql = "insert into " + TABLE_NAME_DATA + "("+DATA_KEY+","+DATA_VALUE+") values "
                + "('"+DATA_KEY_WIFI+"', '"+DATA_VALUE_EMPTY+"');";
        db.execSQL(sql);
        sql = "insert into " + TABLE_NAME_DATA + "("+DATA_KEY+","+DATA_VALUE+") values "
                + "('"+DATA_KEY_WIFI_DIRECT+"', '"+DATA_VALUE_EMPTY+"');";
        db.execSQL(sql);
        sql = "insert into " + TABLE_NAME_DATA + "("+DATA_KEY+","+DATA_VALUE+") values "
                + "('"+DATA_KEY_BLUETOOTH+"', '"+DATA_VALUE_EMPTY+"');";
        db.execSQL(sql);

        // order_number is the only numeric column; every other smc field is TEXT.
        sql = "CREATE TABLE " + TABLE_NAME_SMC + " (" + SMC__ID
                + " INTEGER PRIMARY KEY," + SMC_SMC_ID + " TEXT,"
                + SMC_PACKAGE_NAME + " TEXT," + SMC_TITLE + " TEXT,"
                + SMC_DEFAULT_VALUE + " TEXT," + SMC_VALUE + " TEXT,"
                + SMC_ORDER_NUMBER + " INTEGER);";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade old[" + oldVersion + "] new[" + newVersion + "]");

        // バージョン２への変更時はDBを削除して再作成する
        if (newVersion == 2) {
            String sql;
            sql = "DROP TABLE IF EXISTS " + TABLE_NAME_DATA + ";";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS " + TABLE_NAME_SMC + ";";
            db.execSQL(sql);
            // Calling onCreate again reseeds the six data keys with empty values.
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this with a method that only logs keeps the existing tables on a downgrade,
        // instead of the SQLiteException that SQLiteOpenHelper throws by default.
        Log.i(TAG, "onDowngrade old[" + oldVersion + "] new[" + newVersion
                + "]");
    }
}

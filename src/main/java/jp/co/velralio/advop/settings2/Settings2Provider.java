/*
 * Exposes the settings2.db tables through a content provider: queries read the data table, either
 * every row or one row by id, and inserts go to the smc table. Delete and update do nothing and
 * report zero rows. A static URI matcher maps each path to a code, and getType, insert and query
 * each switch on that code.
 */
package jp.co.velralio.advop.settings2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class Settings2Provider extends ContentProvider {

	public static final String AUTHORITY = "jp.co.velralio.advop.settings2.settings2provider";

	public interface Data {
		public static final String PATH = "data";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + PATH);
	}
	public interface Smc {
		public static final String PATH = "smc";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + PATH);
	}
	/** MIMEタイプ（カーソルのタイプ）複数結果を含む時に使うタイプ */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jp.co.ricoh.contenttype";
	/** MIMEタイプ（カーソルのタイプ）一件だけの場合に使うタイプ */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jp.co.ricoh.contenttype";
	/** MIMEタイプ（カーソルのタイプ）SMCの場合に使うタイプ */
	public static final String CONTENT_TYPE_SMC = "vnd.android.cursor.smc/vnd.jp.co.ricoh.contenttype";

	// URI判別コード
	private static final int DATA_CODE = 1;
	/**
	 * An unmatched URI yields UriMatcher.NO_MATCH and reaches the default branch of each switch.
	 */
	private static final int DATA_ID_CODE = 2;
	private static final int SMC = 3;

	private static final String TAG = "Settings2Provider";

	private static UriMatcher sUriMatcher;

	static {
		// マッチさせるパターンを設定する。
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, Data.PATH, DATA_CODE);
		// "#" matches only a numeric segment, so data/5 gives DATA_ID_CODE while data/abc gives no
		// match.
		sUriMatcher.addURI(AUTHORITY, Data.PATH + "/#", DATA_ID_CODE);
		sUriMatcher.addURI(AUTHORITY, Smc.PATH, SMC);
	}

	private Settings2OpenHelper mSettings2OpenHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is created here; the database file is opened on the first
		// getWritableDatabase or getReadableDatabase call.
		mSettings2OpenHelper = new Settings2OpenHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted, and 0 rows are always reported.
		return 0;
	}

	@Override
	public String getType(Uri uri) {

		String type = null;
		switch (sUriMatcher.match(uri)) {
		case DATA_CODE:
			type = Settings2Provider.CONTENT_TYPE;
			break;
		case DATA_ID_CODE:
			type = Settings2Provider.CONTENT_ITEM_TYPE;
			break;
		case SMC:
			type = Settings2Provider.CONTENT_TYPE_SMC;
			break;
		default:
			// Thrown for any URI the matcher does not know.
			throw new IllegalArgumentException("Invalid URI：" + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri retUri = null;
		// Only the smc URI is handled; any other URI skips the switch and null is returned without
		// an error.
		switch (sUriMatcher.match(uri)) {
		case SMC:
		{
			SQLiteDatabase db = mSettings2OpenHelper.getWritableDatabase();
			if (db == null)
				return null;

			long rowId = db.insert(Settings2OpenHelper.TABLE_NAME_SMC, null, values);
			// SQLiteDatabase.insert returns -1 on failure, which is reported to the caller as
			// null.
			if (rowId < 0)
				return null;
			retUri = ContentUris.withAppendedId(uri, rowId);
		}
		}
		return retUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// テーブル名をセット
		builder.setTables(Settings2OpenHelper.TABLE_NAME_DATA);

		switch (sUriMatcher.match(uri)) {
		// 全データ検索時は何もしない
		case DATA_CODE:
			break;
		// ID指定時
		case DATA_ID_CODE:
			// Segment 1 is the numeric id, so data/5 adds the condition _id=5.
			builder.appendWhere(Settings2OpenHelper.DATA__ID + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Invalid URI " + uri);
		}

		SQLiteDatabase db = mSettings2OpenHelper.getReadableDatabase();

		// SQLiteQueryBuilder joins the caller's selection to the appended id condition with AND.
		Cursor cursor = builder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);

		// Lets observers of this cursor be told about changes that are notified on the same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// Nothing is updated, and 0 rows are always reported.
		return 0;
	}

}

/*
 * Defines the users table for SQLiteOpenHelper: onCreate runs when the database is first made, and
 * any version change wipes the table and rebuilds it.
 */
package bravelio.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the users table. DataHelper reads its columns by position, so their order is fixed.
 */
public class SqliteHelper extends SQLiteOpenHelper {
	private static final String TB_NAME = "users";

	public SqliteHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns run _id first and then uid through userIcon; the icon is kept as a blob.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, username TEXT, "
				+ "password TEXT, type TEXT, weibo_id TEXT, token TEXT, "
				+ "token_secret TEXT, nickname TEXT, userIcon BLOB)");
	}

	/**
	 * Drops the old table and creates it again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored account is lost here, since no rows are copied before the drop.
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		onCreate(db);
	}
}

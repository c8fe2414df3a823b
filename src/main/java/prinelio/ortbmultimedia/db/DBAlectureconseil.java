/*
 * Wraps a SQLite table of libelle and videoid text pairs with insert, delete-by-id, full read and
 * clear operations. open must be called before any other method, because db is set only there. It
 * uses the same database name and schema as DBAlectureslide, so both classes share the same rows.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAlectureconseil {
	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;
	public DBAlectureconseil(Context ct) 
	{
		context=ct;
		DBHelper=new DatabaseHelper(context);
	}

	public DBAlectureconseil open()
	{
		db=DBHelper.getWritableDatabase();
		return this;
	}
	public void close()
	{
		db.close();
	}
	public void Truncate()
	{
		// Removes every row but keeps the table; with AUTOINCREMENT, new ids continue past the old
		// highest one.
		db.execSQL("DELETE FROM lectureslide");
	}
	public long Inserer(String lib,String vid)
	{ContentValues cv=new ContentValues();
	cv.put("libelle", lib);
	cv.put("videoid", vid);
	// Returns the new _id, or -1 on failure, such as a null lib or vid hitting a not null column.
	return db.insert("lectureslide", null, cv);
	}
	public boolean Supprimer(long  l){

		// True only when a row with that _id existed and was removed.
		return db.delete("lectureslide", "_id=" + l, null)>0;
	}
	public Cursor recuperer()
	{
		// Returns all rows; cursor index 1 is libelle and 2 is videoid.
		return db.query("lectureslide", new String[]{"_id","libelle","videoid"},null, null, null, null, null);
	}	
	public class DatabaseHelper extends SQLiteOpenHelper
	{   
		Context context;
		public DatabaseHelper(Context ct)
		{
			super(ct, "lectureslide", null, 1);
			context=ct;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("create table lectureslide (_id integer primary key autoincrement, libelle text not null, videoid text not null);");	

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {

			// Any version rise drops the table and its rows before recreating it.
			db.execSQL("DROP TABLE IF EXISTS lectureslide");		
			onCreate(db);

		}

	}
}

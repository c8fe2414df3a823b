/*
 * Keeps libelle and videoid text pairs in a SQLite table through an open helper. open must be
 * called before insert, delete, read or clear, since db is only assigned there. The database name
 * and schema are identical to DBAlectureconseil, so the two classes operate on one shared table.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAlectureslide {
	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;
	public DBAlectureslide(Context ct) 
	{
		context=ct;
		DBHelper=new DatabaseHelper(context);
	}

	public DBAlectureslide open()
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
		// Deletes all rows while the table and its id counter remain.
		db.execSQL("DELETE FROM lectureslide");
	}
	public long Inserer(String lib,String vid)
	{ContentValues cv=new ContentValues();
	cv.put("libelle", lib);
	cv.put("videoid", vid);
	// Yields the inserted _id, or -1 if either value is null and the insert is rejected.
	return db.insert("lectureslide", null, cv);
	}
	public boolean Supprimer(long  l){

		// Reports whether at least one row matched the given _id.
		return db.delete("lectureslide", "_id=" + l, null)>0;
	}
	public Cursor recuperer()
	{
		// The full table; read libelle at index 1 and videoid at index 2.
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

			// Version changes wipe the table and rebuild it empty.
			db.execSQL("DROP TABLE IF EXISTS lectureslide");		
			onCreate(db);

		}

	}
}

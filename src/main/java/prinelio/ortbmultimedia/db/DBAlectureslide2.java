/*
 * Holds libelle, videoid and titre text rows in a table and database both named lectureslide2.
 * Callers open it first, because db is null until open runs, and close it afterwards. Rows are
 * inserted singly, deleted by _id, listed in full or all cleared.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAlectureslide2 {
	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;
	public DBAlectureslide2(Context ct) 
	{
		context=ct;
		DBHelper=new DatabaseHelper(context);
	}

	public DBAlectureslide2 open()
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
		// Clears every row; AUTOINCREMENT keeps new ids above any earlier one.
		db.execSQL("DELETE FROM lectureslide2");
	}
	public long Inserer(String lib,String vid,String titre)
	{ContentValues cv=new ContentValues();
	cv.put("libelle", lib);
	cv.put("videoid", vid);
	cv.put("titre", titre);
	// Returns the new _id, or -1 when a null value breaks a not null column.
	return db.insert("lectureslide2", null, cv);
	}
	public boolean Supprimer(long  l){

		// True only if a row with id l was deleted.
		return db.delete("lectureslide2", "_id=" + l, null)>0;
	}
	public Cursor recuperer()
	{
		// Cursor positions: 0 _id, 1 libelle, 2 videoid, 3 titre.
		return db.query("lectureslide2", new String[]{"_id","libelle","videoid","titre"},null, null, null, null, null);
	}	
	public class DatabaseHelper extends SQLiteOpenHelper
	{   
		Context context;
		public DatabaseHelper(Context ct)
		{
			super(ct, "lectureslide2", null, 1);
			context=ct;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("create table lectureslide2 (_id integer primary key autoincrement, libelle text not null, videoid text not null, titre text not null);");	

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {

			// An upgrade deletes all rows along with the table.
			db.execSQL("DROP TABLE IF EXISTS lectureslide2");		
			onCreate(db);

		}

	}
}

/*
 * Stores libelle, videoid and titre text rows in a table named lectures, in a database of the same
 * name. open must run first since it sets db. Rows are added one by one, removed by _id, read in
 * bulk or cleared together.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAlectureconseil2 {
	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;
	public DBAlectureconseil2(Context ct) 
	{
		context=ct;
		DBHelper=new DatabaseHelper(context);
	}

	public DBAlectureconseil2 open()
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
		// Empties the table; later inserts keep counting ids upward because of AUTOINCREMENT.
		db.execSQL("DELETE FROM lectures");
	}
	public long Inserer(String lib,String vid,String titre)
	{ContentValues cv=new ContentValues();
	cv.put("libelle", lib);
	cv.put("videoid", vid);
	cv.put("titre", titre);
	// Gives the new row id or -1; any null argument fails the not null columns.
	return db.insert("lectures", null, cv);
	}
	public boolean Supprimer(long  l){

		// Returns false when no row has that _id.
		return db.delete("lectures", "_id=" + l, null)>0;
	}
	public Cursor recuperer()
	{
		// Cursor indexes follow this array: 1 libelle, 2 videoid, 3 titre.
		return db.query("lectures", new String[]{"_id","libelle","videoid","titre"},null, null, null, null, null);
	}	
	public class DatabaseHelper extends SQLiteOpenHelper
	{   
		Context context;
		public DatabaseHelper(Context ct)
		{
			super(ct, "lectures", null, 1);
			context=ct;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("create table lectures (_id integer primary key autoincrement, libelle text not null, videoid text not null, titre text not null);");	

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {

			// Upgrading discards all stored rows.
			db.execSQL("DROP TABLE IF EXISTS lectures");		
			onCreate(db);

		}

	}
}

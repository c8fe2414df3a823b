/*
 * Keeps advert rows with libelle, videoid, lien and titre text in a SQLite table named pub. open
 * must be called before other methods and close afterwards. ServiceFragment reads this table twice
 * per display: index 2 for the image address and index 1 for the id it reports.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPub {
	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;
	public DBPub(Context ct) 
	{
		context=ct;
		DBHelper=new DatabaseHelper(context);
	}

	public DBPub open()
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
		// Empties the table; ids keep rising after it.
		db.execSQL("DELETE FROM pub");
	}
	public long Inserer(String lib,String vid,String ldp,String ti)
	{ContentValues cv=new ContentValues();
	cv.put("libelle", lib);
	cv.put("videoid", vid);
	cv.put("lien", ldp);
	cv.put("titre", ti);
	// Returns the new _id, or -1 when a null value is rejected by a not null column.
	return db.insert("pub", null, cv);
	}
	public boolean Supprimer(long  l){

		// True only if that _id existed.
		return db.delete("pub", "_id=" + l, null)>0;
	}
	public Cursor recuperer()
	{
		// Index order 0 _id, 1 libelle, 2 videoid, 3 lien, 4 titre, which ServiceFragment depends
		// on.
		return db.query("pub", new String[]{"_id","libelle","videoid","lien","titre"},null, null, null, null, null);
	}	

	public class DatabaseHelper extends SQLiteOpenHelper
	{   
		Context context;
		public DatabaseHelper(Context ct)
		{
			super(ct, "pub", null, 1);
			context=ct;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("create table pub (_id integer primary key autoincrement, libelle text not null, videoid text not null, lien text not null, titre text not null);");	

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {

			// Any version change drops all adverts.
			db.execSQL("DROP TABLE IF EXISTS pub");		
			onCreate(db);

		}

	}
}

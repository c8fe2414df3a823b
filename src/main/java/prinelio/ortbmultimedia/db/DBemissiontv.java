/*
 * Stores url, titre, date and lien text rows in a table and database both named bdlangue, with
 * insert, delete-by-id, full read and clear operations. db is set only by open, so that call must
 * come first.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBemissiontv {
	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;
	public DBemissiontv(Context ct) 
	{
		context=ct;
		DBHelper=new DatabaseHelper(context);
	}

	public DBemissiontv open()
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
		// Deletes every row but keeps the table and its id sequence.
		db.execSQL("DELETE FROM bdlangue");
	}
	public long Inserer(String url, String titre,String date,String lien)
	{ContentValues cv=new ContentValues();
	cv.put("url", url);
	cv.put("titre", titre);
	cv.put("date", date);
	cv.put("lien", lien);
	// Returns the new _id, or -1 when any argument is null and fails a not null column.
	return db.insert("bdlangue", null, cv);
	}
	public boolean Supprimer(long  l){

		// Returns whether a row with that _id was removed.
		return db.delete("bdlangue", "_id=" + l, null)>0;
	}
	public Cursor recuperer()
	{
		// Cursor index 1 is url, 2 titre, 3 date and 4 lien.
		return db.query("bdlangue", new String[]{"_id","url","titre","date","lien"},null, null, null, null, null);
	}	

	public class DatabaseHelper extends SQLiteOpenHelper
	{   
		Context context;
		public DatabaseHelper(Context ct)
		{
			super(ct, "bdlangue", null, 1);
			context=ct;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("create table bdlangue (_id integer primary key autoincrement, url text not null, titre text not null,date text not null,lien text not null);");	

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {

			// Upgrading drops all rows before the table is recreated.
			db.execSQL("DROP TABLE IF EXISTS bdlangue");		
			onCreate(db);

		}

	}

}

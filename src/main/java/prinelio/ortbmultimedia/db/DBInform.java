/*
 * Stores rows of fourteen text settings in a single SQLite table named inform, with insert,
 * delete-by-id, full read and clear. open must be called first, because it assigns db. Each
 * Inserer parameter goes to the column of its name, in recuperer's index order.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBInform {
	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;
	public DBInform(Context ct) 
	{
		context=ct;
		DBHelper=new DatabaseHelper(context);
	}

	public DBInform open()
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
		// Removes all rows without dropping the table.
		db.execSQL("DELETE FROM inform");
	}

	/**
	 * Every column is not null, so any null argument makes the insert return -1 instead of a new
	 * _id.
	 */
	public long Inserer(String necrotv, String necroradio, String bdefi, String bpub, String bapp, String comtv, String comradio, String pisite, String ppsite, String rept, String reptr, String vpvi, String vpvv, String comtvs)
	{
		ContentValues cv=new ContentValues();
		cv.put("necrotv",necrotv);
		cv.put("necroradio", necroradio);
		cv.put("bdefi", bdefi);
		cv.put("bpub", bpub);
		cv.put("bapp", bapp);
		cv.put("comtv", comtv);
		cv.put("comradio", comradio);


		cv.put("pisite", pisite);
		cv.put("ppsite", ppsite);
		cv.put("rept",rept);
		cv.put("reptr", reptr);
		cv.put("vpvi", vpvi);
		cv.put("vpvv", vpvv);
		cv.put("comtvs", comtvs);

		return db.insert("inform", null, cv);
	}
	public boolean Supprimer(long  l){

		// Returns true when a row with that _id was removed.
		return db.delete("inform", "_id=" + l, null)>0;
	}
	public Cursor recuperer()
	{
		// Column indexes follow this array, so index 1 holds the value given as necrotv and index
		// 14 the value given as comtvs.
		return db.query("inform", new String[]{"_id","necrotv","necroradio","bdefi","bpub","bapp","comtv","comradio","pisite","ppsite","rept","reptr","vpvi","vpvv","comtvs"},null, null, null, null, null);
	}	

	public class DatabaseHelper extends SQLiteOpenHelper
	{   
		Context context;
		public DatabaseHelper(Context ct)
		{
			super(ct, "inform", null, 1);
			context=ct;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("create table inform (_id integer primary key autoincrement, necrotv text not null, necroradio text not null, bdefi text not null, bpub text not null, bapp text not null, comtv text not null, comradio text not null, pisite text not null, ppsite text not null, rept text not null, reptr text not null, vpvi text not null, vpvv text not null, comtvs text not null);");	

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {

			// Dropping on upgrade loses every stored row.
			db.execSQL("DROP TABLE IF EXISTS inform");		
			onCreate(db);

		}

	}
}

/*
 * Keeps radio entries, six text fields each, in the SQLite table radioss, in a database file of
 * its own separate from bdservice. The constructor only builds the helper. open() must run before
 * any query or change, since db stays null until then, and close() releases it. On a version
 * change the helper drops and recreates the table, so every stored row is lost.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Dbemissionradio {

	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;

	public Dbemissionradio(Context context){
		this.context=context;
		DBHelper=new DatabaseHelper(context);
	}
	public Dbemissionradio open(){
		db=DBHelper.getWritableDatabase();
		return this ;
		}
	public void close(){db.close();}
	public void Truncate(){
		db.execSQL("DELETE FROM radioss");
	}
	/**
	 * All six columns are not null, so a null argument makes the insert return -1 instead of a row
	 * id.
	 */
	public long Insererradio(String url, String emission, String titre, String auteur, String lienurl, String date){
		ContentValues values=new ContentValues();
		values.put("url", url);
		values.put("emission", emission);
		values.put("titre", titre);
		values.put("auteur", auteur);
		values.put("lienurl", lienurl);
		values.put("date", date);
		return db.insert("radioss", null, values);

	}
	public boolean Supprimerradio(long rowid){
		return db.delete("radioss", "_id="+rowid, null)>0;
	}
	public Cursor recupererradio(){
		// Returns every row, unfiltered and unsorted, with _id first.
		return db.query("radioss", new String[]{"_id","url","emission","titre","auteur","lienurl","date"}, null, null, null, null, null);
	}
	public class DatabaseHelper extends SQLiteOpenHelper{
		Context context;
		public DatabaseHelper(Context context){
			super(context, "radioss",null, 1);
			this.context=context;
		}
		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL("create table radioss (_id integer primary key autoincrement, url text not null, " +
					"emission text not null, titre text not null,auteur text not null,lienurl text not null," +
					" date text not null);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion){
			db.execSQL("DROP TABLE IF EXISTS radioss");
			onCreate(db);
		}
	}

}

/*
 * Keeps url, titre and details rows in the SQLite table bdservice. The constructor only builds the
 * helper. open() must run before the other methods, since db stays null until then, and close()
 * releases it. The helper creates the table on first open and, when the version changes, drops and
 * recreates it, losing all rows.
 */
package prinelio.ortbmultimedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBservice {

	SQLiteDatabase db;
	DatabaseHelper DBHelper;
	Context context;

	public DBservice(Context context){
		this.context=context;
		DBHelper=new DatabaseHelper(context);
	}
	public DBservice open(){
		db=DBHelper.getWritableDatabase();
		return this ;
		}
	public void close(){db.close();}
	public void Truncate(){
		db.execSQL("DELETE FROM bdservice");
	}
	public long Inserer(String url, String titre, String details){
		ContentValues values=new ContentValues();
		values.put("url", url);
		values.put("titre", titre);
		values.put("details", details);
		// Returns the new row id, or -1 if the insert fails, as when an argument is null for a not
		// null column.
		return db.insert("bdservice", null, values);

	}
	public boolean Supprimer(long rowid){
		// True only if a row with that id existed and was removed.
		return db.delete("bdservice", "_id="+rowid, null)>0;
	}
	public Cursor recuperer(){
		return db.query("bdservice", new String[]{"_id","url","titre","details"}, null, null, null, null, null);
	}
	public class DatabaseHelper extends SQLiteOpenHelper{
		Context context;
		public DatabaseHelper(Context context){
			super(context, "bdservice",null, 1);
			this.context=context;
		}
		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL("create table bdservice (_id integer primary key autoincrement, url text not null, titre text not null, details text not null);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion){
			db.execSQL("DROP TABLE IF EXISTS bdservice");
			onCreate(db);
		}
	}

}

/*
 * Stores rows of a libelle, a videoid and a titre in a local SQLite table named lectureslide2,
 * kept in a database file of the same name. open must run before any other call, because Truncate,
 * Inserer, Supprimer, recuperer and close all use the db field it sets. DatabaseHelper creates the
 * table the first time the database is opened.
 */
package prinelio.ortbmultimedia.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAlectureslide2 {

	DatabaseHelper DBHelper;
	SQLiteDatabase db ;
	Context context;


	public static final String table = "lectureslide2";
	public static final String cle = "_id";
	public static final String colonneslibelle = "libelle";
	public static final String colonnesvideoid = "videoid";
	public static final String colonnestitre = "titre";


	public DBAlectureslide2(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	public class DatabaseHelper extends SQLiteOpenHelper
	{
		Context context;

		public DatabaseHelper(Context ctx)

		{
			// Version 1; raising this number would make SQLiteOpenHelper run onUpgrade.
			super(ctx, table, null, 1);
			this.context = ctx;
		}

		public void onCreate(SQLiteDatabase db)
		{


			db.execSQL("create table "+table+" ("
					+cle+" integer primary key autoincrement, " +

					colonneslibelle + " text not null, " +
					colonnesvideoid + " text not null, " +
                    colonnestitre + " text not null);"
			);

		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// An upgrade drops the table with all its rows, then builds it again empty.
			db.execSQL("DROP TABLE IF EXISTS "+table);
			onCreate(db);



		}
	}    

	public DBAlectureslide2 open()
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		db.close();
	}
	public void Truncate() 
	{ 
		db.execSQL("DELETE FROM "+table);
	}

	public long Inserer(final String libelle, final String videoid, final String titre) {

		ContentValues values = new ContentValues();

		values.put(colonneslibelle, libelle);
		values.put(colonnesvideoid, videoid);
		values.put(colonnestitre, titre);
        // Returns the new _id, or -1 if SQLite rejects the row, for example a null value in a not
        // null column.
        return db.insert(table, null, values);
		
	}

	public boolean Supprimer(final long id)
	{

		return db.delete(table, cle + "=" + id, null) > 0;
	}
    public Cursor recuperer()
    {
        return db.query(table, new String[] { cle,
                        colonneslibelle, colonnesvideoid, colonnestitre},
                null, null, null, null, null);

    }


}

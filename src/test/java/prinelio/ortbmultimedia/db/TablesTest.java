/*
 * Checks each local table class through reflection, because their insert methods take different
 * numbers of string columns. Each class is built with the application context and opened, and its
 * Inserer…, recuperer… and Supprimer… methods are found by name prefix. A second test shows that
 * DBAlectureconseil and DBAlectureslide read and write the same table.
 */
package prinelio.ortbmultimedia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    static final Class<?>[] TABLES = {DBservice.class, DBPub.class, DBInform.class, DBemissiontv.class,
            Dbemissionradio.class, DBAlectureconseil.class, DBAlectureconseil2.class, DBAlectureslide.class,
            DBAlectureslide2.class, prinelio.ortbmultimedia.Adapter.DBAlectureslide2.class};

    /** The table's own method whose name starts with prefix (Inserer…, recuperer…, Supprimer…). */
    static Method method(Class<?> type, String prefix) {
        // getDeclaredMethods returns methods in no fixed order, so the first method whose name
        // starts with the prefix is used.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().startsWith(prefix)) {
                return m;
            }
        }
        throw new AssertionError(type + " has no " + prefix);
    }

    static Object open(Class<?> type) throws Exception {
        Object table = type.getConstructor(Context.class).newInstance(RuntimeEnvironment.getApplication());
        type.getMethod("open").invoke(table);
        return table;
    }

    /**
     * Counts through the class's recuperer method and closes the cursor while leaving the table
     * open.
     */
    static int count(Object table) throws Exception {
        Cursor rows = (Cursor) method(table.getClass(), "recuperer").invoke(table);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void eachTableInsertsReadsDeletesAndTruncates() throws Exception {
        for (Class<?> type : TABLES) {
            Object table = open(type);
            Method insert = method(type, "Inserer");
            Method delete = method(type, "Supprimer");
            // Fills each parameter with the class name and its index, e.g. "DBPub 0", "DBPub 1",
            // so a column read back in the wrong place fails with a value that shows where it came
            // from.
            Object[] values = new Object[insert.getParameterCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = type.getSimpleName() + " " + i;
            }
            long id = (long) insert.invoke(table, values);
            assertTrue(type.getName(), id > 0);

            Cursor rows = (Cursor) method(type, "recuperer").invoke(table);
            assertTrue(rows.moveToFirst());
            // The cursor's first column is the row id and the inserted values follow in parameter
            // order, hence i + 1.
            assertEquals(id, rows.getLong(0));
            for (int i = 0; i < values.length; i++) {
                assertEquals(type.getName(), values[i], rows.getString(i + 1));
            }
            rows.close();

            // A null in the last column must make the insert return -1 and add no row.
            values[values.length - 1] = null;
            assertEquals(type.getName(), -1L, insert.invoke(table, values));
            assertEquals(1, count(table));

            // Deleting by id reports true once and false once the row is gone.
            assertTrue((boolean) delete.invoke(table, id));
            assertFalse((boolean) delete.invoke(table, id));
            values[values.length - 1] = "encore";
            // Two rows are inserted so that Truncate has more than one row to clear.
            insert.invoke(table, values);
            insert.invoke(table, values);
            type.getMethod("Truncate").invoke(table);
            assertEquals(type.getName(), 0, count(table));
            type.getMethod("close").invoke(table);
        }
    }

    @Test
    public void lectureconseilAndLectureslideShareOneTable() throws Exception {
        DBAlectureconseil conseil = new DBAlectureconseil(RuntimeEnvironment.getApplication()).open();
        long id = conseil.Inserer("Lecture du jour", "v42");
        conseil.close();
        DBAlectureslide slide = new DBAlectureslide(RuntimeEnvironment.getApplication()).open();
        Cursor rows = slide.recuperer();
        assertTrue(rows.moveToFirst());
        assertEquals(id, rows.getLong(0));
        assertEquals("Lecture du jour", rows.getString(1));
        assertEquals("v42", rows.getString(2));
        rows.close();
        slide.close();
    }
}

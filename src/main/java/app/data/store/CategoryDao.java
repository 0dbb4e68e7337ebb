/*
 * Reads and writes CATEGORIES rows. Both readers run the same query for enabled rows:
 * getCategories asks for the English rows, and getCategoriesForLanguage asks for the language that
 * LocaleHelper reports. Each turns every row into a Category keyed by its cid, closes the cursor
 * and then calls DatabaseManager release. saveCategory writes into a database the caller passes in
 * and does not release it.
 */
package app.data.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.types.Category;

import java.util.LinkedHashMap;

public class CategoryDao {
    /**
     * Entries keep cursor order, and with no ORDER BY that is whatever SQLite returns. A repeated
     * cid overwrites the earlier Category but keeps the earlier position.
     */
    public static LinkedHashMap<Integer, Category> getCategories() {
        LinkedHashMap<Integer, Category> categoryList = new LinkedHashMap<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("CATEGORIES", new String[]{
                "CID", "NAME"}, "ENABLED = 'y' and LANG = 'en'", null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Category category = new Category(cursor.getInt(0), cursor.getString(1));
            categoryList.put(category.getCid(), category);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().release();

        return categoryList;
    }

    public static LinkedHashMap<Integer, Category> getCategoriesForLanguage() {
        LinkedHashMap<Integer, Category> categoryList = new LinkedHashMap<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("CATEGORIES", new String[]{
                "CID", "NAME"}, "ENABLED = 'y' and LANG = '" + LocaleHelper.getLanguage() + "'", null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Category category = new Category(cursor.getInt(0), cursor.getString(1));
            categoryList.put(category.getCid(), category);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().release();

        return categoryList;
    }

    /**
     * replace inserts the row, or replaces an existing row whose key clashes with it, so saving
     * the same category again updates it instead of adding a copy.
     */
    public static void saveCategory(SQLiteDatabase database, Category category) {
        ContentValues values = new ContentValues();
        values.put("CID", category.getCid());
        values.put("LANG", category.getLang());
        values.put("NAME", category.getName());

        values.put("ENABLED", category.getEnabled());

        database.replace("CATEGORIES", null, values);
    }
}

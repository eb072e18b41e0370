package com.user.derekpoon.teleservicessubscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the single shortcut table in the MMIStorage database. Each method opens its own connection
 * through this helper.
 */
class MMIDatabaseHandler extends SQLiteOpenHelper {

    //Database version
    private static final int DATABASE_VERSION = 1;
    //Database name
    private static final String DATABASE_NAME = "MMIStorage";
    //Table
    private static final String TABLE_SHORTCUT = "shortcut";
    //Keys
    private static final String KEY_ID = "_id";
    private static final String KEY_LITERAL_NAME = "literal_name";
    private static final String KEY_MMI_STRING = "mmi_string";

    //Constructors
    MMIDatabaseHandler(Context context) {
        //Construct handler to manages database creation and version management.
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns _id on insert because it is an INTEGER PRIMARY KEY. getAllItem reads the
        // columns by position, so keep the order _id, literal_name, mmi_string.
        String CREATE_SHORTCUT_TABLE = "CREATE TABLE " + TABLE_SHORTCUT + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_LITERAL_NAME + " TEXT,"
                + KEY_MMI_STRING + " TEXT" + ")";
        //Executes a single SQL statement that is NOT a SELECT or any other SQL statement that returns data
        db.execSQL(CREATE_SHORTCUT_TABLE);
    }

    //Drop previous table and re-create new table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop older table if stored data are created by old version
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHORTCUT);
        //Create new table
        onCreate(db);
    }

    //CRUD operations
    //Create an MMIItem object and save it into database
    void addMMIItem(MMIItem mmiItem) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        //Column names with values is to be inserted to a row in database table
        contentValues.put(KEY_LITERAL_NAME, mmiItem.getLiteralName());
        contentValues.put(KEY_MMI_STRING, mmiItem.getActionString());
        // The item's own id is not written, and the new row id returned by insert is not used, so
        // mmiItem keeps the id it had.
        db.insert(TABLE_SHORTCUT, null, contentValues);
        db.close(); //close db to release references
    }

    /**
     * True when at least one stored row has exactly this MMI string. Favorites are kept unique by
     * MMI string, not by name.
     */
    boolean checkMMIString(String mmi){
        SQLiteDatabase db = getReadableDatabase();

        //Query the rows whose MMI string matches the given one
        Cursor cursor = db.query(TABLE_SHORTCUT, new String[]{KEY_MMI_STRING},
                KEY_MMI_STRING + "=?", new String[]{mmi},null,null,null,null);
        // The count is taken before the database and cursor are closed.
        int count = cursor.getCount();

        db.close(); //close db to release references
        cursor.close(); //close cursor to release resources
        return count != 0;
    }

    //Get all items stored in database
    List<MMIItem> getAllItem() {
        List<MMIItem> itemList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_SHORTCUT;

        SQLiteDatabase db = this.getWritableDatabase();
        //Runs the provided SQL and returns a cursor over the result set
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, so an empty list is returned, never null.
        if (cursor.moveToFirst()) {
            //Move the cursor to the first row
            do {
                // Indexes follow the CREATE TABLE order: 0 is _id, 1 is literal_name, 2 is
                // mmi_string.
                MMIItem mmiItem = new MMIItem(cursor.getInt(0),
                        cursor.getString(1),cursor.getString(2));
                itemList.add(mmiItem);
            } while (cursor.moveToNext());
            //Move the cursor to the next row
        }

        db.close(); //close db to release references
        cursor.close(); //close cursor to release resources
        return itemList;
    }

    /**
     * Only the id argument selects the row; mmiItem's own id is ignored. _id is the primary key,
     * so this returns 1 if the row exists and 0 otherwise.
     */
    public int updateItem(MMIItem mmiItem, int id) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        //Column names with values is to be inserted to a row in database table
        contentValues.put(KEY_LITERAL_NAME, mmiItem.getLiteralName());
        contentValues.put(KEY_MMI_STRING, mmiItem.getActionString());

        //update row
        return db.update(TABLE_SHORTCUT, contentValues, KEY_ID + " = " + String.valueOf(id), null);
    }

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    void deleteItem(int id) {
        SQLiteDatabase db = getWritableDatabase();
        //Delete item
        db.delete(TABLE_SHORTCUT, KEY_ID + "=" + String.valueOf(id), null);

        db.close(); //close db to release references
    }

}

/*
 * SQLite storage for saved barcodes in a single table, created on first open and rebuilt empty
 * when the schema version rises. Each write copies a BarcodesModel into a row and turns the expiry
 * Date into day-first text. Each read turns rows back into models, parsing that text and falling
 * back to the current time when it cannot. Reads either fetch one entry by id or return a
 * name-sorted list filtered by type, where 0 is keycard, 1 is coupon and any other value lists
 * every entry.
 */
package ds.spark.rebar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Logcat tag
    public static String TAG = "tag";
    public static String DATABASE_NAME = "barcode_database.db";
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Table Name
    private static final String TABLE_BARCODES = "barcodes";
    // Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_BARCODE_VALUE = "barcode_value";
    private static final String KEY_BARCODE_FORMAT = "barcode_format";
    private static final String KEY_BARCODE_TYPE = "barcode_type";
    private static final String KEY_BARCODE_EXP_DATE = "barcode_exp_date";
    /**
     * Day first, so the 5th of February is written with 05 before 02. Writes and reads share this
     * one pattern, so rows stay readable.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    // Barcode types
    private static final int KEYCARD = 0;
    private static final int COUPON = 1;

    // Table Create Statements
    private static final String CREATE_TABLE_BARCODES = "CREATE TABLE "
            + TABLE_BARCODES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_NAME + " TEXT," + KEY_BARCODE_VALUE + " TEXT,"
            + KEY_BARCODE_FORMAT + " TEXT," + KEY_BARCODE_TYPE  + " INTEGER,"
            + KEY_BARCODE_EXP_DATE + " DATE);";

    /**
     * All three queries sort by name. The two filtered ones embed the KEYCARD and COUPON values as
     * literals.
     */
    private static final String SELECT_ALL  = "SELECT  * FROM " + TABLE_BARCODES + " ORDER BY " + KEY_NAME;
    private static final String SELECT_KEYCARDS = "SELECT  * FROM " + TABLE_BARCODES + " WHERE " + KEY_BARCODE_TYPE + " = " + KEYCARD + " ORDER BY " + KEY_NAME;
    private static final String SELECT_COUPONS = "SELECT  * FROM " + TABLE_BARCODES + " WHERE " + KEY_BARCODE_TYPE + " = " + COUPON + " ORDER BY " + KEY_NAME;

    /**
     * Shared by every write and read, so the expiry column always holds text in this pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

    public DatabaseHelper(Context context) {
        // Opens or creates barcode_database.db with the default cursor factory at schema version
        // 1.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating Tables
        db.execSQL(CREATE_TABLE_BARCODES);
    }

    /**
     * Dropping the table discards every stored barcode before the empty table is recreated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BARCODES);

        // create new tables
        onCreate(db);
    }

    // operations on table
    public long addBarcodeDetail(BarcodesModel barcode) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, barcode.getName());
        values.put(KEY_BARCODE_VALUE, barcode.getBarcode_value());
        values.put(KEY_BARCODE_FORMAT, barcode.getBarcode_format());
        values.put(KEY_BARCODE_TYPE,barcode.getBarcode_type());

        // Expects a non-null expiry date. The edit screen always sets one before saving.
        String formatted_date = dateFormat.format(barcode.getBarcode_exp_date());
        values.put(KEY_BARCODE_EXP_DATE,formatted_date);

        // insert row
        long id = db.insert(TABLE_BARCODES, null, values);
        // The row id assigned by insert, or -1 when the insert fails.
        return id;
    }

    /**
     * Rewrites every column except id in the row matching the model's id. Returns the number of
     * rows changed, which is 0 when no row has that id.
     */
    public int updateEntry(BarcodesModel barcode) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, barcode.getName());
        values.put(KEY_BARCODE_VALUE, barcode.getBarcode_value());
        values.put(KEY_BARCODE_FORMAT, barcode.getBarcode_format());
        values.put(KEY_BARCODE_TYPE,barcode.getBarcode_type());

        String formatted_date = dateFormat.format(barcode.getBarcode_exp_date());
        values.put(KEY_BARCODE_EXP_DATE,formatted_date);

        // updating row
        return db.update(TABLE_BARCODES, values, KEY_ID + " = ?",
                new String[]{String.valueOf(barcode.getId())});
    }

    /**
     * Removes the row with this id. Deleting an id that is not there changes nothing.
     */
    public void deleteEntry(long id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // deleting row
        db.delete(TABLE_BARCODES, KEY_ID + " = ?",
                new String[] { String.valueOf(id) });
    }

    public BarcodesModel getBarcode(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is a long, so it is concatenated straight into the query rather than bound as an
        // argument.
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES + " WHERE "
                + KEY_ID + " = " + id;

        Log.d(TAG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null)
            c.moveToFirst();

        BarcodesModel barcodes = new BarcodesModel();
        barcodes.setId(c.getInt(c.getColumnIndex(KEY_ID)));
        barcodes.setBarcode_value(c.getString(c.getColumnIndex(KEY_BARCODE_VALUE)));
        barcodes.setName(c.getString(c.getColumnIndex(KEY_NAME)));
        barcodes.setBarcode_format(c.getString(c.getColumnIndex(KEY_BARCODE_FORMAT)));
        barcodes.setBarcode_type(c.getInt(c.getColumnIndex(KEY_BARCODE_TYPE)));

        try {
            // Stored text that does not match dd/MM/yyyy yields the current time instead of an
            // error.
            barcodes.setBarcode_exp_date(dateFormat.parse(c.getString(c.getColumnIndex(KEY_BARCODE_EXP_DATE))));
        } catch (ParseException e) {
            barcodes.setBarcode_exp_date(new Date());
        }
        c.close();

        return barcodes;
    }

    public List<BarcodesModel> getAllBarcodesList(int barcode_type) {
        List<BarcodesModel> barcodesArrayList = new ArrayList<BarcodesModel>();
        String selectQuery;

        // Picks the prepared query: 0 gives keycards, 1 gives coupons and any other value gives
        // all rows.
        switch (barcode_type){
            case KEYCARD:
                selectQuery = SELECT_KEYCARDS;
                break;
            case COUPON:
                selectQuery = SELECT_COUPONS;
                break;
            default:
                selectQuery = SELECT_ALL;
        }

        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // An empty result skips the loop, so the method returns an empty list rather than null.
        if (c.moveToFirst()) {
            do {
                BarcodesModel barcodes = new BarcodesModel();
                barcodes.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                barcodes.setBarcode_value(c.getString(c.getColumnIndex(KEY_BARCODE_VALUE)));
                barcodes.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                barcodes.setBarcode_format(c.getString(c.getColumnIndex(KEY_BARCODE_FORMAT)));
                barcodes.setBarcode_type(c.getInt(c.getColumnIndex(KEY_BARCODE_TYPE)));

                try {
                    // Same fallback as getBarcode: unparsable date text becomes the current time.
                    barcodes.setBarcode_exp_date(dateFormat.parse(c.getString(c.getColumnIndex(KEY_BARCODE_EXP_DATE))));
                } catch (ParseException e) {
                    barcodes.setBarcode_exp_date(new Date());
                }

                // adding to list
                barcodesArrayList.add(barcodes);
            } while (c.moveToNext());
        }
        c.close();
        return barcodesArrayList;
    }
}

/*
 * A single SQLite helper for the process, with one table, login_record, keyed by user id.
 * updateLoginRecordToken is the only write that creates a row: it updates first, inserts if no row
 * matched, and stamps the time used for ordering. updateLoginRecordRole only changes a row that
 * already exists, so it has an effect only after a token was stored for that user. getLoginRecords
 * reads rows back by that time and turns the stored JSON role back into a UnionRole.
 */
package com.dalrevex.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrevex.sdk.bean.UnionRole;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's login records (user, token, last role), newest first, for the account switch
 * screen.
 */
public class DataRepository extends SQLiteOpenHelper {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DataRepository INSTANCE;

    public static class LoginRecord {
        public String userId;
        public String token;
        public UnionRole role;
    }

    private DataRepository(Context context) {
        // The application context is held rather than the caller's context, so the singleton never
        // keeps an activity alive; the version is 1 and onUpgrade does nothing.
        super(context.getApplicationContext(), "union_sdk.db", null, 1);
    }

    public static DataRepository getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DataRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataRepository(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE login_record (user_id TEXT PRIMARY KEY, token TEXT, role TEXT, updated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the user's latest token and makes the record the newest.
     */
    public void updateLoginRecordToken(String userId, String token) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("updated", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed; 0 means this user has no row yet, so user_id
        // is added and the same values are inserted, with role left null.
        if (db.update("login_record", values, "user_id = ?", new String[]{userId}) == 0) {
            values.put("user_id", userId);
            db.insert("login_record", null, values);
        }
    }

    public void updateLoginRecordRole(String userId, UnionRole role) {
        ContentValues values = new ContentValues();
        // The role is stored as Gson JSON text; updated is not touched, so a role change does not
        // move the record in the newest-first order.
        values.put("role", new Gson().toJson(role));
        getWritableDatabase().update("login_record", values, "user_id = ?", new String[]{userId});
    }

    /**
     * The records that hold a token, newest first, at most the given count.
     */
    public List<LoginRecord> getLoginRecords(int limit) {
        List<LoginRecord> records = new ArrayList<>();
        // The limit becomes the SQL LIMIT, rows with a null token are skipped, and
        // try-with-resources closes the cursor; the indices 0 to 2 below follow the projection
        // order.
        try (Cursor cursor = getReadableDatabase().query("login_record", new String[]{"user_id", "token", "role"},
                "token IS NOT NULL", null, null, null, "updated DESC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                LoginRecord record = new LoginRecord();
                record.userId = cursor.getString(0);
                record.token = cursor.getString(1);
                // Gson returns null for a null role column, so a record that never got a role has
                // a null role, and the switch screen then labels it with the user id alone.
                record.role = new Gson().fromJson(cursor.getString(2), UnionRole.class);
                records.add(record);
            }
        }
        return records;
    }
}

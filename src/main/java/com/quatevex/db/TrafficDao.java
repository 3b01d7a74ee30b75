/*
 * Creates the traffic table under the shared DatabaseHelper lock: one row per usetime key, with
 * wifi and non-wifi amounts stored as reals. SQL errors during creation are printed and then
 * ignored.
 */
package com.quatevex.db;

import android.annotation.SuppressLint;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

@SuppressLint("SimpleDateFormat")
public class TrafficDao {

    public void createTable(SQLiteDatabase db) {
        try {
            synchronized (DatabaseHelper.getInstance().getLock()) {
                db.execSQL("create table if not exists traffic(" +
                        "usetime datetime primary key not null," +
                        "wifi real," +
                        "notwifi real)");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

// Stand-in for the web engine's widget database: an SQLite database with the widget table.
package org.sytavik.wbpalmstar.widgetone.dataservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WidgetDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public WidgetDatabase(Context context) {
        super(context, "widgetone.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE widget (appId TEXT PRIMARY KEY, spaceStatus INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public void execSQL(String sql, Object... args) {
        db.execSQL(sql, args);
    }
}

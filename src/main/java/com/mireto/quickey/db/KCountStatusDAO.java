/*
 * Maps KCountStatuService calls onto kcountstatus rows through DBOpenHelper. Each write reports
 * success only if at least one row changed.
 */
package com.mireto.quickey.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class KCountStatusDAO implements KCountStatuService {
    private final DBOpenHelper helper;

    public KCountStatusDAO(Context context) {
        helper = new DBOpenHelper(context);
    }

    @Override
    public boolean addStatus(Object[] args) {
        // The args order must match the column list: appkey, channel, pakgever, kstatus, kcount.
        return helper.execute("INSERT INTO kcountstatus (appkey, channel, pakgever, kstatus, kcount)"
                + " VALUES (?, ?, ?, ?, ?)", args) > 0;
    }

    @Override
    public boolean updateStatus(Object[] args) {
        // An id that matches no row changes nothing, so the method returns false.
        return helper.execute("UPDATE kcountstatus SET kstatus = ?, kcount = ? WHERE id = ?", args) > 0;
    }

    @Override
    public List<Map<String, String>> listStatusMaps(String[] selectionArgs) {
        // Returns every row; the SQL has no placeholder.
        return helper.query("SELECT * FROM kcountstatus", selectionArgs);
    }
}

/*
 * Keeps knetwork rows through DBOpenHelper. Each write returns true only if a row changed.
 */
package com.mireto.quickey.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class KNetworkDAO implements KNetworkService {
    private final DBOpenHelper helper;

    public KNetworkDAO(Context context) {
        helper = new DBOpenHelper(context);
    }

    @Override
    public boolean addNetwork(String type, String params) {
        // num is left out, so the column default of 0 applies.
        return helper.execute("INSERT INTO knetwork (type, params) VALUES (?, ?)", type, params) > 0;
    }

    @Override
    public boolean deleteNetwork(String id) {
        // The id is bound as text. SQLite applies the integer column's affinity in the comparison,
        // so "5" matches row 5.
        return helper.execute("DELETE FROM knetwork WHERE id = ?", id) > 0;
    }

    @Override
    public boolean updateNetwork(String id) {
        // The increment is done in SQL, with no read first, so a row at num 2 becomes 3 in a
        // single statement.
        return helper.execute("UPDATE knetwork SET num = num + 1 WHERE id = ?", id) > 0;
    }

    @Override
    public List<Map<String, String>> listNetworkMaps(String[] selectionArgs) {
        // Every row is returned, with all four columns as strings.
        return helper.query("SELECT id, type, params, num FROM knetwork", selectionArgs);
    }
}

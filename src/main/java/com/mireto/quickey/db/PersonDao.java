/*
 * Writes person rows keyed by the order number corder through DBOpenHelper. There is no read
 * method, and each write reports whether any row changed.
 */
package com.mireto.quickey.db;

import android.content.Context;

public class PersonDao implements PersonService {
    private final DBOpenHelper helper;

    public PersonDao(Context context) {
        helper = new DBOpenHelper(context);
    }

    @Override
    public boolean addPersion(Object[] args) {
        // Only corder and checkgm are written, so custom stays NULL until updatePerson sets it.
        return helper.execute("INSERT INTO person (corder, checkgm) VALUES (?, ?)", args) > 0;
    }

    @Override
    public boolean updatePerson(Object[] args) {
        // The args arrive as corder, checkgm, custom and are reordered to fit the placeholders.
        // For example, {"A1", 2, "x"} sets checkgm 2 and custom "x" on rows whose corder is "A1".
        // An array shorter than three throws.
        return helper.execute("UPDATE person SET checkgm = ?, custom = ? WHERE corder = ?",
                args[1], args[2], args[0]) > 0;
    }

    @Override
    public boolean deletePerson(String corder) {
        // corder is not unique in the schema, so every row with that value is removed.
        return helper.execute("DELETE FROM person WHERE corder = ?", corder) > 0;
    }
}

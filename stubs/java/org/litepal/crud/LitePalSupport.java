// Replacement of LitePal's LitePalSupport for this build: a model stored as one row of its class's table.
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.util.List;

public abstract class LitePalSupport {
    /** The row id once saved or found, else 0. */
    private long baseObjId;

    /** Inserts the row, or updates it if this object was saved or found before. False if the insert is refused. */
    public boolean save() {
        SQLiteDatabase db = LitePal.database(getClass());
        String table = LitePal.tableName(getClass());
        if (baseObjId > 0) {
            return db.update(table, LitePal.values(this), "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(table, null, LitePal.values(this));
        if (id == -1) {
            return false;
        }
        LitePal.assignId(this, id);
        return true;
    }

    /** Updates the rows the conditions (a where clause and its ? parameters) match, or saves a new row if none does. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions.length == 0) {
            return save();
        }
        List<? extends LitePalSupport> found = LitePal.where(conditions).find(getClass());
        if (found.isEmpty()) {
            return save();
        }
        boolean all = true;
        for (LitePalSupport row : found) {
            LitePal.assignId(this, row.baseObjId);
            all &= save();
        }
        return all;
    }
}

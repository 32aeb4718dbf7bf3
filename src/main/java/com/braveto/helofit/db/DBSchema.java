/*
 * Names the session table and its id column, reusing Android's standard BaseColumns _ID name.
 */
package com.braveto.helofit.db;

import android.provider.BaseColumns;

public class DBSchema {

    public interface Tables {
        String TABLE_SESSION = "table_session";
    }

    public interface Session {
        String ID = BaseColumns._ID;
    }

}

/*
 * Creates a plain SQLiteCursor for each query on the database, logging the query through Timber at
 * debug level first when debugQueries is set.
 */
package net.landevan.pos.common.utils

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery

import timber.log.Timber

/**
 * An SQLiteCursorFactory that adds debug logging
 */
class SQLiteCursorFactory(private var debugQueries: Boolean = false): SQLiteDatabase.CursorFactory {
    override fun newCursor(db: SQLiteDatabase, masterQuery: SQLiteCursorDriver, editTable: String?, query: SQLiteQuery): Cursor {
        // No code here changes the flag, so logging stays on or off for the factory's whole life.
        if (debugQueries) {
            Timber.d("SQL: $query")
        }
        return SQLiteCursor(db, masterQuery, editTable, query)
    }
}

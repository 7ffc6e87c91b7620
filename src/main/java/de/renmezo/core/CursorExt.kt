/*
 * Maps rows of a possibly null Cursor to values, running the block on the cursor at each row.
 */
package de.renmezo.core

import android.database.Cursor

fun <T : Cursor, R> T?.map(block: Cursor.() -> R): List<R> {
    val cursor = this ?: return emptyList()
    val size = cursor.count
    if (size == 0) {
        return emptyList()
    }
    val result = ArrayList<R>(size)
    // Reading starts from the cursor's current position, and neither function closes the cursor.
    while (cursor.moveToNext()) {
        result.add(block(cursor))
    }
    return result
}

fun <T : Cursor, R> T?.mapFirst(block: Cursor.() -> R): R? {
    val cursor = this ?: return null
    return if (cursor.moveToNext()) {
        block(cursor)
    } else {
        null
    }
}

/*
 * Keeps each channel's program list as a single JSON text row in a one-table SQLite database.
 * storeProgram serializes the whole list and replaces the row keyed by the channel id;
 * readPrograms parses it back. A Jackson mapper with a custom module converts the VideoProgram
 * objects.
 */
package de.renmezo.seventv.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.module.SimpleModule
import de.renmezo.googlediscovery.channelapi.model.VideoProgram

/**
 * The preview programs published for each home-screen channel, kept on the device: one row per
 * channel holding its program list as JSON.
 */
class AppDb(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {

    /**
     * This module makes Uri fields round-trip through their string form: toString when writing and
     * Uri.parse when reading.
     */
    private val mapper = ObjectMapper().registerModule(SimpleModule()
        .addSerializer(Uri::class.java, object : JsonSerializer<Uri>() {
            override fun serialize(value: Uri, generator: JsonGenerator, provider: SerializerProvider) =
                generator.writeString(value.toString())
        })
        .addDeserializer(Uri::class.java, object : JsonDeserializer<Uri>() {
            override fun deserialize(parser: JsonParser, context: DeserializationContext): Uri = Uri.parse(parser.valueAsString)
        }))

    override fun onCreate(db: SQLiteDatabase) {
        // channel_id is the primary key, so each channel has at most one row.
        db.execSQL("CREATE TABLE programs (channel_id INTEGER PRIMARY KEY, programs TEXT NOT NULL)")
    }

    /**
     * Runs only when the version passed to the helper rises above 1; as long as it stays 1, this
     * is never called.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** The programs stored for the channel; none when nothing is stored. */
    fun readPrograms(channelId: Long): List<VideoProgram> =
        readableDatabase.query("programs", arrayOf("programs"), "channel_id = ?", arrayOf(channelId.toString()), null, null, null)
            .use { cursor ->
                if (cursor.moveToFirst()) mapper.readValue(cursor.getString(0), object : TypeReference<List<VideoProgram>>() {})
                else emptyList()
            }

    /** Replaces the channel's stored programs with [programs]. */
    fun storeProgram(channelId: Long, programs: List<VideoProgram>) {
        val values = ContentValues().apply {
            put("channel_id", channelId)
            put("programs", mapper.writeValueAsString(programs))
        }
        // CONFLICT_REPLACE removes any existing row with the same channel_id before inserting, so
        // storing replaces the whole list. Storing an empty list keeps a row holding "[]" rather
        // than deleting it.
        writableDatabase.insertWithOnConflict("programs", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}

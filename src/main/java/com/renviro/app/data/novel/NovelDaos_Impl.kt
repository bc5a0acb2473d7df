/*
 * Implements the novel DAOs directly on Room's SQLite connection API. Every call runs inside
 * performSuspending, with reads marked read-only and writes run in a transaction, or inside
 * createFlow for observed queries. Shelf and history share one eleven-column layout, so private
 * helpers prepare, bind, step and close statements once for both tables. Shelf entities are
 * converted to the history-shaped row on the way in and back with toShelfEntity on the way out.
 */
package com.renviro.app.data.novel

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/**
 * Runs a statement that returns no rows: it steps once and ignores the result. The finally block
 * closes the statement even when binding or stepping throws.
 */
private fun SQLiteConnection.exec(sql: String, vararg args: Any) {
    val statement = prepare(sql)
    try {
        bindAll(statement, args)
        statement.step()
    } finally {
        statement.close()
    }
}

/**
 * SQLite parameters are 1-based, hence i + 1. For example, args ("a", 3, true) bind as text 1 =
 * "a", long 2 = 3 and long 3 = 1. Floats widen to double, and any other type is bound as its
 * toString text.
 */
private fun bindAll(statement: SQLiteStatement, args: Array<out Any>) {
    args.forEachIndexed { i, value ->
        when (value) {
            is String -> statement.bindText(i + 1, value)
            is Int -> statement.bindLong(i + 1, value.toLong())
            is Long -> statement.bindLong(i + 1, value)
            is Float -> statement.bindDouble(i + 1, value.toDouble())
            is Boolean -> statement.bindLong(i + 1, if (value) 1L else 0L)
            else -> statement.bindText(i + 1, value.toString())
        }
    }
}

/**
 * Resolves each column index once per prepared statement, before stepping, so every row read
 * reuses them. The constructor throws if the result lacks any of the eleven columns.
 */
private class BookRow(statement: SQLiteStatement) {
    val bookUrl = getColumnIndexOrThrow(statement, "bookUrl")
    val origin = getColumnIndexOrThrow(statement, "origin")
    val originName = getColumnIndexOrThrow(statement, "originName")
    val name = getColumnIndexOrThrow(statement, "name")
    val author = getColumnIndexOrThrow(statement, "author")
    val intro = getColumnIndexOrThrow(statement, "intro")
    val tocUrl = getColumnIndexOrThrow(statement, "tocUrl")
    val chapterIndex = getColumnIndexOrThrow(statement, "chapterIndex")
    val chapterTitle = getColumnIndexOrThrow(statement, "chapterTitle")
    val scrollOffset = getColumnIndexOrThrow(statement, "scrollOffset")
    val updatedAt = getColumnIndexOrThrow(statement, "updatedAt")

    /**
     * The argument order must match the NovelHistoryEntity constructor. The INTEGER chapterIndex
     * is read as a Long and narrowed, and the REAL scrollOffset is read as a double and narrowed
     * to a float.
     */
    fun history(s: SQLiteStatement) = NovelHistoryEntity(
        s.getText(bookUrl), s.getText(origin), s.getText(originName), s.getText(name), s.getText(author),
        s.getText(intro), s.getText(tocUrl), s.getLong(chapterIndex).toInt(), s.getText(chapterTitle),
        s.getDouble(scrollOffset).toFloat(), s.getLong(updatedAt),
    )
}

/**
 * Shared by the shelf and history queries because both tables have the same columns. A query that
 * matches nothing yields an empty list.
 */
private fun SQLiteConnection.books(sql: String, vararg args: Any): List<NovelHistoryEntity> {
    val statement = prepare(sql)
    try {
        bindAll(statement, args)
        val row = BookRow(statement)
        val result = ArrayList<NovelHistoryEntity>()
        while (statement.step()) result.add(row.history(statement))
        return result
    } finally {
        statement.close()
    }
}

/**
 * Eleven columns and eleven placeholders. Their order must match the argument order in upsertBook
 * and BookInsertAdapter.bind, since values are bound by position.
 */
private const val BOOK_COLUMNS =
    "(`bookUrl`,`origin`,`originName`,`name`,`author`,`intro`,`tocUrl`,`chapterIndex`,`chapterTitle`,`scrollOffset`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

/**
 * A row with the same bookUrl and origin, the table's composite key, is replaced rather than
 * duplicated.
 */
private fun SQLiteConnection.upsertBook(table: String, e: NovelHistoryEntity) = exec(
    "INSERT OR REPLACE INTO `$table` $BOOK_COLUMNS",
    e.bookUrl, e.origin, e.originName, e.name, e.author, e.intro, e.tocUrl, e.chapterIndex, e.chapterTitle, e.scrollOffset, e.updatedAt,
)

/** Inserts (or replaces) book rows of [table], each row taken from the entity by [row]. */
private class BookInsertAdapter<T : Any>(private val table: String, private val row: (T) -> NovelHistoryEntity) : EntityInsertAdapter<T>() {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `$table` $BOOK_COLUMNS"

    // Converts the entity to the history row shape first, so shelf and history writes bind in the
    // same order.
    override fun bind(statement: SQLiteStatement, entity: T) {
        val e = row(entity)
        bindAll(statement, arrayOf(e.bookUrl, e.origin, e.originName, e.name, e.author, e.intro, e.tocUrl, e.chapterIndex, e.chapterTitle, e.scrollOffset, e.updatedAt))
    }
}

/**
 * Lets shelf writes reuse the history-shaped binding. toShelfEntity converts the row back after a
 * read.
 */
private fun NovelShelfEntity.asRow() =
    NovelHistoryEntity(bookUrl, origin, originName, name, author, intro, tocUrl, chapterIndex, chapterTitle, scrollOffset, updatedAt)

class NovelSourceDao_Impl(private val db: RoomDatabase) : NovelSourceDao {
    // The builtin and enabled columns are stored as 0 or 1 by bindAll, and any non-zero value
    // reads as true.
    private fun read(connection: SQLiteConnection, sql: String): List<NovelSourceEntity> {
        val statement = connection.prepare(sql)
        try {
            val url = getColumnIndexOrThrow(statement, "sourceUrl")
            val name = getColumnIndexOrThrow(statement, "name")
            val json = getColumnIndexOrThrow(statement, "jsonText")
            val builtin = getColumnIndexOrThrow(statement, "builtin")
            val enabled = getColumnIndexOrThrow(statement, "enabled")
            val updatedAt = getColumnIndexOrThrow(statement, "updatedAt")
            val result = ArrayList<NovelSourceEntity>()
            while (statement.step()) {
                result.add(
                    NovelSourceEntity(
                        statement.getText(url), statement.getText(name), statement.getText(json),
                        statement.getLong(builtin) != 0L, statement.getLong(enabled) != 0L, statement.getLong(updatedAt),
                    )
                )
            }
            return result
        } finally {
            statement.close()
        }
    }

    // This read is marked read-only and runs without a transaction. Only rows with enabled = 1
    // qualify, sorted by name.
    override suspend fun getEnabled(): List<NovelSourceEntity> = performSuspending(db, true, false) {
        read(it, "SELECT * FROM sources WHERE enabled = 1 ORDER BY name")
    }

    override suspend fun getAll(): List<NovelSourceEntity> = performSuspending(db, true, false) {
        read(it, "SELECT * FROM sources ORDER BY name")
    }

    // createFlow re-runs the query and emits again whenever the sources table is invalidated by a
    // write through this database.
    override fun observeAll(): Flow<List<NovelSourceEntity>> =
        createFlow(db, false, arrayOf("sources")) { read(it, "SELECT * FROM sources ORDER BY name") }

    // Writing with an existing sourceUrl replaces that source's row.
    override suspend fun upsert(entity: NovelSourceEntity) = performSuspending(db, false, true) {
        it.exec(
            "INSERT OR REPLACE INTO `sources` (`sourceUrl`,`name`,`jsonText`,`builtin`,`enabled`,`updatedAt`) VALUES (?,?,?,?,?,?)",
            entity.sourceUrl, entity.name, entity.jsonText, entity.builtin, entity.enabled, entity.updatedAt,
        )
    }

    override suspend fun delete(sourceUrl: String) = performSuspending(db, false, true) {
        it.exec("DELETE FROM sources WHERE sourceUrl = ?", sourceUrl)
    }
}

class NovelShelfDao_Impl(private val db: RoomDatabase) : NovelShelfDao {
    @JvmField val insertAdapter: EntityInsertAdapter<NovelShelfEntity> = BookInsertAdapter("shelf") { it.asRow() }

    /**
     * Returns the shelf ordered with the most recently updated book first.
     */
    override suspend fun getAll(): List<NovelShelfEntity> = performSuspending(db, true, false) { c ->
        c.books("SELECT * FROM shelf ORDER BY updatedAt DESC").map { it.toShelfEntity() }
    }

    override fun observeAll(): Flow<List<NovelShelfEntity>> =
        createFlow(db, false, arrayOf("shelf")) { c -> c.books("SELECT * FROM shelf ORDER BY updatedAt DESC").map { it.toShelfEntity() } }

    /**
     * LIMIT 1 with firstOrNull gives null when the book is not on the shelf.
     */
    override suspend fun find(bookUrl: String, origin: String): NovelShelfEntity? = performSuspending(db, true, false) { c ->
        c.books("SELECT * FROM shelf WHERE bookUrl = ? AND origin = ? LIMIT 1", bookUrl, origin).firstOrNull()?.toShelfEntity()
    }

    override suspend fun upsert(entity: NovelShelfEntity) = performSuspending(db, false, true) {
        insertAdapter.insert(it, entity)
    }

    override suspend fun delete(bookUrl: String, origin: String) = performSuspending(db, false, true) {
        it.exec("DELETE FROM shelf WHERE bookUrl = ? AND origin = ?", bookUrl, origin)
    }

    /**
     * A plain UPDATE: if the book is not on the shelf, no row changes and nothing is inserted.
     */
    override suspend fun updateProgress(
        bookUrl: String, origin: String, chapterIndex: Int, chapterTitle: String, scrollOffset: Float, updatedAt: Long,
    ) = performSuspending(db, false, true) {
        it.exec(
            "UPDATE shelf SET chapterIndex = ?, chapterTitle = ?, scrollOffset = ?, updatedAt = ? WHERE bookUrl = ? AND origin = ?",
            chapterIndex, chapterTitle, scrollOffset, updatedAt, bookUrl, origin,
        )
    }
}

class NovelHistoryDao_Impl(private val db: RoomDatabase) : NovelHistoryDao {
    override suspend fun delete(bookUrl: String, origin: String) = performSuspending(db, false, true) {
        it.exec("DELETE FROM history WHERE bookUrl = ? AND origin = ?", bookUrl, origin)
    }

    /**
     * The entity already has the row shape, so the identity lambda passes it through.
     */
    @JvmField val insertAdapter: EntityInsertAdapter<NovelHistoryEntity> = BookInsertAdapter("history") { it }

    /**
     * The limit is bound as a long parameter; for example, a limit of 20 returns the 20
     * newest-updated history rows.
     */
    override suspend fun getRecent(limit: Int): List<NovelHistoryEntity> = performSuspending(db, true, false) {
        it.books("SELECT * FROM history ORDER BY updatedAt DESC LIMIT ?", limit)
    }

    override suspend fun find(bookUrl: String, origin: String): NovelHistoryEntity? = performSuspending(db, true, false) {
        it.books("SELECT * FROM history WHERE bookUrl = ? AND origin = ? LIMIT 1", bookUrl, origin).firstOrNull()
    }

    override suspend fun upsert(entity: NovelHistoryEntity) = performSuspending(db, false, true) {
        insertAdapter.insert(it, entity)
    }

    override suspend fun updateProgress(
        bookUrl: String, origin: String, chapterIndex: Int, chapterTitle: String, scrollOffset: Float, updatedAt: Long,
    ) = performSuspending(db, false, true) {
        it.exec(
            "UPDATE history SET chapterIndex = ?, chapterTitle = ?, scrollOffset = ?, updatedAt = ? WHERE bookUrl = ? AND origin = ?",
            chapterIndex, chapterTitle, scrollOffset, updatedAt, bookUrl, origin,
        )
    }
}

class NovelDao_Impl(private val db: RoomDatabase) : NovelDao {
    /**
     * Runs as a write transaction, so the lookup and the insert happen together. A new row has
     * empty strings, chapter 0, offset 0 and the current time, and the returned entity is the same
     * one that was inserted.
     */
    override suspend fun getOrInsertBook(bookUrl: String, origin: String): NovelHistoryEntity = performSuspending(db, false, true) { c ->
        c.books("SELECT * FROM history WHERE bookUrl = ? AND origin = ? LIMIT 1", bookUrl, origin).firstOrNull()
            ?: NovelHistoryEntity(bookUrl, origin, "", "", "", "", "", 0, "", 0f, System.currentTimeMillis())
                .also { c.upsertBook("history", it) }
    }
}

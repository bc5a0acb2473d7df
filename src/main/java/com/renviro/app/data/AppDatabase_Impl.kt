package com.renviro.app.data

import kotlin.reflect.KClass
import unnamed.BookmarkDao
import unnamed.ChatGptConversationDao
import unnamed.DaoFactory
import unnamed.DatabaseOpenDelegate
import unnamed.DownloadDao
import unnamed.ExclusiveSection
import unnamed.HistoryDao
import unnamed.LazyValue
import unnamed.OpenHelper
import unnamed.TabDao

class AppDatabase_Impl : AppDatabase() {

    /**
     * Each holder passes its own number, 0 to 4, to DaoFactory; no two holders share one.
     */
    @JvmField
    val historyDaoHolder = LazyValue(DaoFactory(this, 1))

    @JvmField
    val bookmarkDaoHolder = LazyValue(DaoFactory(this, 0))

    @JvmField
    val tabDaoHolder = LazyValue(DaoFactory(this, 2))

    @JvmField
    val downloadDaoHolder = LazyValue(DaoFactory(this, 3))

    @JvmField
    val chatGptDaoHolder = LazyValue(DaoFactory(this, 4))

    override fun createOpenHelper(): OpenHelper {
        return DatabaseOpenDelegate(this)
    }

    override fun createInvalidationTracker(): ExclusiveSection {
        // The five tables listed here match the five DAO holders above; a new table would need
        // adding too.
        return ExclusiveSection(
            this,
            linkedMapOf<Any?, Any?>(),
            linkedMapOf<Any?, Any?>(),
            "history",
            "bookmarks",
            "tabs",
            "downloads",
            "chatgpt_conversations",
        )
    }

    /**
     * Every DAO maps to an empty list, so none of them lists a type converter.
     */
    override fun getRequiredTypeConverters(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
        return linkedMapOf<KClass<*>, List<KClass<*>>>().apply {
            put(BookmarkDao::class, emptyList())
            put(HistoryDao::class, emptyList())
            put(TabDao::class, emptyList())
            put(DownloadDao::class, emptyList())
            put(ChatGptConversationDao::class, emptyList())
        }
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<Any?>> {
        return linkedSetOf()
    }

    override fun createAutoMigrations(autoMigrationSpecsMap: LinkedHashMap<KClass<*>, MutableList<KClass<*>>>): List<Any?> {
        return ArrayList()
    }

    /**
     * Unchecked cast: a value of another type throws ClassCastException here.
     */
    override fun historyDao(): HistoryDao {
        return historyDaoHolder.value as HistoryDao
    }

    override fun chatGptConversationDao(): ChatGptConversationDao {
        return chatGptDaoHolder.value as ChatGptConversationDao
    }

    override fun downloadDao(): DownloadDao {
        return downloadDaoHolder.value as DownloadDao
    }

    override fun bookmarkDao(): BookmarkDao {
        return bookmarkDaoHolder.value as BookmarkDao
    }

    override fun tabDao(): TabDao {
        return tabDaoHolder.value as TabDao
    }
}

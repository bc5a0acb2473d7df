package com.renviro.app.data

import unnamed.BookmarkDao
import unnamed.ChatGptConversationDao
import unnamed.DownloadDao
import unnamed.HistoryDao
import unnamed.Request
import unnamed.SiteRepository
import unnamed.TabDao

abstract class AppDatabase : Request() {

    abstract fun historyDao(): HistoryDao

    abstract fun bookmarkDao(): BookmarkDao

    abstract fun downloadDao(): DownloadDao

    abstract fun tabDao(): TabDao

    abstract fun chatGptConversationDao(): ChatGptConversationDao

    companion object {
        @Volatile
        @JvmField
        var instance: AppDatabase? = null

        @JvmField
        val lock = SiteRepository()
    }
}

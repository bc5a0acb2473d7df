/*
 * Concrete Room database behind MusicDatabase: it supplies the open delegate, an invalidation
 * tracker over the five table names and lazily built DAO implementations. Each DAO accessor forces
 * its lazy field, so the first call builds the DAO from this database and later calls return that
 * same object. clearAllTables empties every table in one transaction while foreign-key checks are
 * relaxed. No type converters, auto-migrations or migration specs are declared.
 */
package com.renviro.app.data.music

import android.os.Build
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import unnamed.MusicDownloadDao
import unnamed.MusicDownloadDao_Impl
import unnamed.MusicFavoriteDao
import unnamed.MusicFavoriteDao_Impl
import unnamed.MusicHistoryDao
import unnamed.MusicHistoryDao_Impl
import unnamed.MusicPlaylistDao
import unnamed.MusicPlaylistDao_Impl
import unnamed.MusicPlaylistItemDao
import unnamed.MusicPlaylistItemDao_Impl
import unnamed.OpenHelperImpl

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MusicDatabase_Impl : MusicDatabase() {
  /**
   * Kotlin's default lazy mode is synchronized, so concurrent first calls still produce one DAO.
   */
  private val _favoriteDao: Lazy<MusicFavoriteDao> = lazy {
    MusicFavoriteDao_Impl(this)
  }


  private val _historyDao: Lazy<MusicHistoryDao> = lazy {
    MusicHistoryDao_Impl(this)
  }


  private val _playlistDao: Lazy<MusicPlaylistDao> = lazy {
    MusicPlaylistDao_Impl(this)
  }


  private val _playlistItemDao: Lazy<MusicPlaylistItemDao> = lazy {
    MusicPlaylistItemDao_Impl(this)
  }


  private val _downloadDao: Lazy<MusicDownloadDao> = lazy {
    MusicDownloadDao_Impl(this)
  }


  protected override fun createOpenDelegate(): RoomOpenDelegate = OpenHelperImpl(this)

  /**
   * Exposes the base class's tracker setup for a given connection to code in the same module.
   */
  internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

  /**
   * The tracker watches exactly these five table names. With no shadow tables or views, both maps
   * stay empty.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap = mutableMapOf<String, String>()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorite", "history", "playlist",
        "playlist_item", "download")
  }

  public override fun clearAllTables() {
    // Rejects calls from the main thread because the deletes below block.
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    val _supportsDeferForeignKeys: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    try {
      if(!_supportsDeferForeignKeys) {
            _db.execSQL("PRAGMA foreign_keys = FALSE")}

      super.beginTransaction()
      if(_supportsDeferForeignKeys) {
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE")}

      // Because checks are deferred or disabled, the order of these deletes need not follow the
      // playlist to playlist_item link.
      _db.execSQL("DELETE FROM `favorite`")
      _db.execSQL("DELETE FROM `history`")
      _db.execSQL("DELETE FROM `playlist`")
      _db.execSQL("DELETE FROM `playlist_item`")
      _db.execSQL("DELETE FROM `download`")
      super.setTransactionSuccessful()
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran and otherwise rolls back. On
      // old versions, foreign keys are switched back on either way.
      super.endTransaction()
      if(!_supportsDeferForeignKeys) {
            _db.execSQL("PRAGMA foreign_keys = TRUE")
      }
    }
  }

  /**
   * Every DAO maps to an empty list, so none of them needs a type converter.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap.put(MusicFavoriteDao::class, emptyList())
    _typeConvertersMap.put(MusicHistoryDao::class, emptyList())
    _typeConvertersMap.put(MusicPlaylistDao::class, emptyList())
    _typeConvertersMap.put(MusicPlaylistItemDao::class, emptyList())
    _typeConvertersMap.put(MusicDownloadDao::class, emptyList())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so this set and the migration list below are always
   * empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations = mutableListOf<Migration>()
    return _autoMigrations
  }

  public override fun favoriteDao(): MusicFavoriteDao = _favoriteDao.value

  public override fun historyDao(): MusicHistoryDao = _historyDao.value

  public override fun playlistDao(): MusicPlaylistDao = _playlistDao.value

  public override fun playlistItemDao(): MusicPlaylistItemDao = _playlistItemDao.value

  public override fun downloadDao(): MusicDownloadDao = _downloadDao.value
}

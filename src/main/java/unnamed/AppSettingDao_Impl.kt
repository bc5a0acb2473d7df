/*
 * Reads and writes single rows of `app_settings` through the Room database, and each call blocks
 * its thread until it is done. getValue runs a read-only query outside a transaction, and insert
 * writes inside a transaction through the shared insert adapter.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.AppSetting

/** Room-style implementation of [AppSettingDao] over the `app_settings` table. */
class AppSettingDao_Impl(
    @JvmField val db: RoomDatabase,
) : AppSettingDao {
    /**
     * OR REPLACE makes a second insert for an existing key overwrite that row's value instead of
     * failing.
     */
    private val insertAdapter = object : EntityInsertAdapter<AppSetting>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `app_settings` (`key`,`value`) VALUES (?,?)"

        override fun bind(statement: SQLiteStatement, entity: AppSetting) {
            statement.bindText(1, entity.key)
            statement.bindText(2, entity.value)
        }
    }

    override fun getValue(key: String): String? = performBlocking(db, true, false) { connection ->
        val statement = connection.prepare("SELECT value FROM `app_settings` WHERE `key` = ?")
        try {
            statement.bindText(1, key)
            // step() is false when no row matches, so an unknown key and a stored NULL value both
            // give null.
            if (statement.step() && !statement.isNull(0)) statement.getText(0) else null
        } finally {
            statement.close()
        }
    }

    override fun insert(setting: AppSetting) = performBlocking(db, false, true) { connection ->
        insertAdapter.insert(connection, setting)
    }
}

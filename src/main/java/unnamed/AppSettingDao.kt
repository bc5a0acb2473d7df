package unnamed

import com.renviro.app.data.AppSetting

/** Key/value rows of the app database's `app_settings` table. */
interface AppSettingDao {
    fun getValue(key: String): String?

    fun insert(setting: AppSetting)
}

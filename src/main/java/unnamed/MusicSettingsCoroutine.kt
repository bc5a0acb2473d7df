/*
 * Extension functions on MusicSettingsActivity that clear cached or downloaded music on
 * Dispatchers.IO and then refresh the shown storage usage. The toast and view updates run after
 * withContext returns, back in the caller's context.
 */
package unnamed

import android.widget.Toast
import com.renviro.app.ui.music.MusicSettingsActivity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 清除缓存后提示并刷新存储占用 */
suspend fun MusicSettingsActivity.clearCacheAndRefresh() {
    withContext(Dispatchers.IO) { clearCache() }
    Toast.makeText(this, R.string.music_storage_cache_cleared, Toast.LENGTH_SHORT).show()
    refreshStorageUsage()
}

/** 删除全部缓存文件与下载内容 */
suspend fun MusicSettingsActivity.deleteAllMusicData() {
    MusicCache.deleteCacheFiles(this, null)
    MusicCache.deleteDownloads(this, repository, null)
}

/** 在后台删除全部音乐数据后刷新存储占用 */
suspend fun MusicSettingsActivity.deleteAllMusicDataAndRefresh() {
    withContext(Dispatchers.IO) { deleteAllMusicData() }
    refreshStorageUsage()
}

/** 读取缓存与下载占用并显示 */
suspend fun MusicSettingsActivity.showStorageUsage() {
    // The pair is destructured as cache bytes first, then download bytes.
    val (cacheBytes, downloadBytes) = withContext(Dispatchers.IO) { measureStorageUsage() }
    binding.storageUsageText.text =
        getString(R.string.music_storage_usage, formatSize(cacheBytes), formatSize(downloadBytes))
}

/*
 * Builds the music settings screen from its view binding, wires its two buttons to suspend
 * functions launched on the activity's lifecycle scope, and starts one storage-usage refresh when
 * the screen is created. measureStorageUsage returns the byte sizes of the cache directory and the
 * download directory, in that order, and formatSize turns a byte count into a short, locale-aware
 * string.
 */
package com.renviro.app.ui.music

import android.os.Bundle
import android.text.format.Formatter
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import unnamed.ActivityMusicSettingsBinding
import unnamed.BaseActivity
import unnamed.MusicCache
import unnamed.RemotePlaylistSync
import unnamed.clearCacheAndRefresh
import unnamed.deleteAllMusicDataAndRefresh
import unnamed.showStorageUsage

/** Music settings: storage used by the cache and the downloads, clear the cache, delete all. */
class MusicSettingsActivity : BaseActivity() {
    lateinit var binding: ActivityMusicSettingsBinding
    lateinit var repository: RemotePlaylistSync

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMusicSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Assigned before the first refresh at the end of onCreate, so the lateinit field is set
        // before any later step can read it.
        repository = RemotePlaylistSync(application)
        binding.clearCacheButton.setOnClickListener { lifecycleScope.launch { clearCacheAndRefresh() } }
        binding.deleteAllButton.setOnClickListener { lifecycleScope.launch { deleteAllMusicDataAndRefresh() } }
        refreshStorageUsage()
    }

    fun clearCache() {
        MusicCache.deleteCacheFiles(this, null)
    }

    fun refreshStorageUsage() {
        // Launched on the lifecycle scope, so the work is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { showStorageUsage() }
    }

    /** Bytes used by the cache and by the downloads. */
    fun measureStorageUsage(): Pair<Long, Long> =
        MusicCache.sizeOf(MusicCache.cacheDir(this)) to MusicCache.sizeOf(MusicCache.downloadDir(this))

    fun formatSize(bytes: Long): String = Formatter.formatShortFileSize(this, bytes)
}

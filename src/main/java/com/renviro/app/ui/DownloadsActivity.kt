/*
 * Lists download records in a RecyclerView and lets the user control each one through
 * DownloadCoordinator. onResume loads the records once and, if any is queued or running, starts a
 * coroutine that reloads every 400 ms until none is active or the list is empty. onPause cancels
 * that loop. The downloads field is the shared state: reload and the poll loop replace it, and the
 * adapter, the empty view and hasActive read it. Selection lives in selectionMode and selectedIds,
 * which the long press, row taps, back and the delete-selected button change.
 */
package com.renviro.app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.AppComponent
import com.renviro.app.download.DownloadEntity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import unnamed.ActionClickListener
import unnamed.DownloadCoordinator
import unnamed.DownloadLink
import unnamed.normalizeDownloadFile
import unnamed.DownloadProgress
import unnamed.StartupTask
import unnamed.clearDownloadsAndRefresh
import java.io.File

/**
 * The downloads list: refreshed every 400 ms while a download is queued or running; pause,
 * resume, cancel, open and delete a row; clear the finished ones. A long press starts selection
 * mode, in which rows are picked and deleted together; back leaves selection mode first.
 */
class DownloadsActivity : AppCompatActivity() {
    companion object {
        const val defaultMode = 0
        private const val POLL_MS = 400L
    }

    /**
     * Null until the first load finishes; until then the adapter reports zero rows and the empty
     * view shows.
     */
    var downloads: List<DownloadEntity>? = null
    /**
     * Non-null while a poll loop runs. reload and the resume button check it so that a second loop
     * is not started beside the first.
     */
    var pollJob: Job? = null
    var selectionMode = false
    /**
     * Ignores duplicate ids and keeps them in the order they were picked.
     */
    val selectedIds = LinkedHashSet<Long>()

    private lateinit var list: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var deleteSelected: Button
    private val adapter = DownloadAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloads)
        list = findViewById(R.id.downloads_list)
        emptyView = findViewById(R.id.downloads_empty)
        deleteSelected = findViewById(R.id.downloads_delete_selected)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<View>(R.id.downloads_clear).setOnClickListener {
            lifecycleScope.launch { clearDownloadsAndRefresh(this@DownloadsActivity) }
        }
        deleteSelected.setOnClickListener {
            // The ids and matching items are copied before exitSelectionMode clears selectedIds,
            // so the deletes still see the picked rows.
            val ids = selectedIds.toList()
            val items = downloads.orEmpty().filter { it.id in ids }
            exitSelectionMode()
            items.forEach(::delete)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first leaves selection mode and only closes the screen when no selection is
                // active.
                if (selectionMode) exitSelectionMode() else finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // A fresh load on every resume; polling starts again here after onPause cancelled it.
        reload(false)
    }

    override fun onPause() {
        // Stops polling while the screen is in the background. Clearing the field lets the next
        // reload start a new loop.
        pollJob?.cancel()
        pollJob = null
        super.onPause()
    }

    /** Loads the list once; keeps polling while a download is queued or running. */
    fun reload(keepPolling: Boolean) {
        lifecycleScope.launch {
            downloads = load(1)
            renderDownloads()
            updateEmptyView()
            // keepPolling true never starts a loop. With false, a loop starts only if none is
            // running and the list just loaded has a queued or running download.
            if (!keepPolling && pollJob == null && hasActive()) startPolling()
        }
    }

    private fun startPolling() {
        pollJob = lifecycleScope.launch {
            while (isActive) {
                // The delay comes first, so the first poll happens 400 ms after the load that
                // started the loop.
                delay(POLL_MS)
                val loaded = load(2)
                downloads = loaded
                renderDownloads()
                updateEmptyView()
                // The loop ends itself once nothing is queued or running; a cancel from onPause
                // ends it inside the delay instead.
                if (loaded.isEmpty() || !hasActive()) break
            }
            // Cleared so that a later reload or resume tap can start a new loop.
            pollJob = null
        }
    }

    /**
     * Only these two status strings count as active; paused, failed and completed rows stop the
     * polling.
     */
    private fun hasActive() = downloads.orEmpty().any { it.status == "queued" || it.status == "running" }

    /** Every record, read by StartupTask's kind 1 (a load) or 2 (a poll). */
    @Suppress("UNCHECKED_CAST")
    private suspend fun load(kind: Int): List<DownloadEntity> =
        withContext(Dispatchers.IO) { StartupTask(kind).run(null) as List<DownloadEntity> }

    fun renderDownloads() {
        // Rebinds every row, which also updates each row's selected look, and shows the
        // delete-selected button only in selection mode.
        adapter.notifyDataSetChanged()
        deleteSelected.visibility = if (selectionMode) View.VISIBLE else View.GONE
    }

    fun updateEmptyView() {
        val empty = downloads.isNullOrEmpty()
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        // The list and the empty text are never visible together.
        list.visibility = if (empty) View.GONE else View.VISIBLE
    }

    fun exitSelectionMode() {
        selectionMode = false
        selectedIds.clear()
        renderDownloads()
    }

    private fun delete(entity: DownloadEntity) {
        // Stops a running transfer first; then the files and the row go.
        DownloadCoordinator.cancel(this, entity.id)
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                DownloadCoordinator.deleteDownloadFiles(entity)
                AppComponent.get().database().downloadDao().deleteById(entity.id)
            }
            // Reloading drops the deleted row and restarts polling if other downloads are still
            // active.
            reload(false)
        }
    }

    private fun open(entity: DownloadEntity) {
        // A stored content URI is preferred. Otherwise the local path is shared through the app's
        // FileProvider authority. With neither, nothing opens.
        val uri: Uri = entity.contentUri?.let(Uri::parse)
            ?: entity.localPath?.let { FileProvider.getUriForFile(this, "$packageName.fileProvider", File(it)) }
            ?: return
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, entity.mimeType ?: "*/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no app able to show the type, the exception text, or the file name when it has
            // none, goes to the coordinator's message.
            DownloadCoordinator.showMessage(this, e.message ?: entity.fileName)
        }
    }

    /** Asks for a finished download's new name; the record (and its file while in filesDir) takes it. */
    private fun askRename(entity: DownloadEntity) {
        val input = EditText(this).apply { setText(entity.fileName) }
        AlertDialog.Builder(this)
            .setTitle(R.string.downloads_rename)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                // A name that is blank after trimming is ignored.
                if (name.isNotEmpty()) lifecycleScope.launch {
                    withContext(Dispatchers.IO) { normalizeDownloadFile(entity.id, this@DownloadsActivity, name) }
                    reload(false)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private inner class DownloadAdapter : RecyclerView.Adapter<DownloadHolder>() {
        /**
         * Reports zero rows while downloads is null, so onBindViewHolder is only called once the
         * list exists.
         */
        override fun getItemCount() = downloads?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DownloadHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download, parent, false))

        override fun onBindViewHolder(holder: DownloadHolder, position: Int) = holder.bind(downloads!![position])
    }

    inner class DownloadHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.download_name)
        private val status: TextView = view.findViewById(R.id.download_status)
        private val progress: ProgressBar = view.findViewById(R.id.download_progress)
        private val pause: Button = view.findViewById(R.id.download_pause)
        private val cancel: Button = view.findViewById(R.id.download_cancel)
        private val open: Button = view.findViewById(R.id.download_open)
        private val delete: Button = view.findViewById(R.id.download_delete)
        private val rename: Button = view.findViewById(R.id.download_rename)
        private val copyLink: Button = view.findViewById(R.id.download_copy_link)

        fun bind(entity: DownloadEntity) {
            // Live progress from the coordinator, when present, takes precedence over the stored
            // byte counts, so a running row moves between database writes.
            val live = DownloadCoordinator.downloadProgress[entity.id] as? DownloadProgress
            val done = live?.bytesDownloaded ?: entity.bytesDownloaded
            val total = live?.totalBytes ?: entity.totalBytes
            name.text = entity.fileName
            status.text = getString(R.string.downloads_status, entity.status, Formatter.formatShortFileSize(this@DownloadsActivity, done))
            // A running download with no known total size shows an indeterminate bar.
            progress.isIndeterminate = entity.status == "running" && total <= 0
            // done per thousand of total: 250 of 1000 bytes gives 250. A total of 0 or less gives
            // 0.
            progress.progress = if (total > 0) (done * 1000 / total).toInt() else 0
            val active = entity.status == "queued" || entity.status == "running"
            val resumable = entity.status == "paused" || entity.status == "failed"
            // Queued and running rows get a pause button; paused and failed rows get the same
            // button labelled resume.
            pause.visibility = if (active || resumable) View.VISIBLE else View.GONE
            pause.setText(if (active) R.string.downloads_pause else R.string.downloads_resume)
            pause.setOnClickListener {
                if (active) DownloadCoordinator.pauseDownload(entity.id)
                else DownloadCoordinator.resumeDownload(entity.id, this@DownloadsActivity)
                // The row changes off the main thread: a resumed download is followed by polling
                // (the list refreshes while it runs), a paused one by a reload.
                if (active) reload(false) else if (pollJob == null) startPolling()
            }
            // Cancel is offered for queued, running and paused rows, but not for failed or
            // completed ones.
            cancel.visibility = if (active || entity.status == "paused") View.VISIBLE else View.GONE
            cancel.setOnClickListener {
                DownloadCoordinator.cancel(this@DownloadsActivity, entity.id)
                reload(false)
            }
            open.visibility = if (entity.status == "completed") View.VISIBLE else View.GONE
            open.setOnClickListener { open(entity) }
            delete.setOnClickListener { delete(entity) }
            rename.visibility = if (entity.status == "completed") View.VISIBLE else View.GONE
            rename.setOnClickListener { askRename(entity) }
            copyLink.setOnClickListener(ActionClickListener(this@DownloadsActivity, DownloadLink(entity.url), 5))
            // The activated state marks a row that is picked in selection mode.
            itemView.isActivated = entity.id in selectedIds
            // A long press enters selection mode with this row picked, and the redraw shows the
            // delete-selected button.
            itemView.setOnLongClickListener {
                selectionMode = true
                selectedIds.add(entity.id)
                renderDownloads()
                true
            }
            itemView.setOnClickListener {
                if (!selectionMode) return@setOnClickListener
                // Toggles this row's pick; removing the last picked row leaves selection mode.
                if (!selectedIds.remove(entity.id)) selectedIds.add(entity.id)
                if (selectedIds.isEmpty()) exitSelectionMode() else renderDownloads()
            }
        }
    }
}

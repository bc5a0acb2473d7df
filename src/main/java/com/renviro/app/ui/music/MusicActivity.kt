package com.renviro.app.ui.music

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renviro.browser.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.CallbackDispatcher
import unnamed.FavoriteAddTask
import unnamed.FavoriteSong
import unnamed.LayoutViews
import unnamed.MusicStateCollector
import unnamed.NowPlayingViews
import unnamed.SearchHistory
import unnamed.MusicSearchViewModel
import unnamed.MusicScrollListener
import unnamed.MusicActivityRunnable
import unnamed.removePlaylistTrack
import unnamed.syncPlaylistRemote
import unnamed.IppPlaylistSummary
import unnamed.MusicPlayer
import unnamed.MusicTrackAdapter
import unnamed.PlayerState
import unnamed.SongKeys
import unnamed.PlaylistRefreshCoroutine
import unnamed.SearchTab
import unnamed.uploadPlaylist
import unnamed.downloadMusicTrack
import unnamed.MusicPlaylistDialogListener
import unnamed.PlaylistRef
import unnamed.SuspendFunction1
import unnamed.ValueRef

/**
 * The music screen: search box, tabs (discover and search results, library, my playlists,
 * downloads) and the lists of the tab. MusicStateCollector renders MusicSearchViewModel.uiState
 * into them (kind 0) and the player into the player bar (kind 1).
 */
class MusicActivity : BaseActivity() {
    lateinit var viewModel: MusicSearchViewModel
        private set
    /** The screen's views (activity_music.xml). */
    lateinit var binding: LayoutViews
    /** The key of the song the player has (SongKeys.keyOf), null when none. */
    @JvmField var currentSongKey: String? = null
    /** The player has no song going: stopped (no service) or failed; a paused song is not stopped. */
    @JvmField var isStopped = true
    /** The player's last state and its flags, as MusicStateCollector renders them. */
    @JvmField var playbackState: PlayerState? = null
    @JvmField var isPlayerLoading = false
    @JvmField var isPlayerPlaying = false
    @JvmField var isPlayerBuffering = false
    /** The song and artwork the player bar's image shows, so it loads again only when they change. */
    @JvmField var artworkKey: String? = null
    /** The now-playing sheet while it is open (nothing opens it yet), and the song it was loaded for. */
    @JvmField var nowPlayingSheet: NowPlayingViews? = null
    @JvmField var lastSongKey: String? = null
    /** The search box's past queries. */
    lateinit var searchHistory: SearchHistory
    private val toolbar get() = binding.toolbar
    private lateinit var uploadItem: android.view.MenuItem
    private lateinit var newPlaylistItem: android.view.MenuItem
    private lateinit var editPlaylistItem: android.view.MenuItem
    private lateinit var syncItem: android.view.MenuItem
    private val seekBar get() = binding.seekBar
    /** The user is dragging the seek bar: the playing position leaves it alone. */
    @JvmField var isSeeking = false
    /** The cover the open playlist dialog picked (set by [coverPicker]) and its button. */
    private var dialogCover: ValueRef<android.net.Uri?>? = null
    private var dialogCoverButton: Button? = null
    private val coverPicker = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            dialogCover?.value = uri
            dialogCoverButton?.text = uri.lastPathSegment
        }
    }
    private val searchInput get() = binding.searchInput
    /**
     * The track rows MusicStateCollector fills: a search's results (trackRow), discover's songs
     * (playlistRow), the favourites (albumRow), the play history (artistRow), the downloads
     * (genreRow) and the open playlist's songs (featuredRow).
     */
    lateinit var trackRow: MusicTrackAdapter
    lateinit var artistRow: MusicTrackAdapter
    lateinit var featuredRow: MusicTrackAdapter
    lateinit var playlistRow: MusicTrackAdapter
    lateinit var albumRow: MusicTrackAdapter
    lateinit var genreRow: MusicTrackAdapter
    /** featuredRow is one of these: a local playlist's rows have the "more" menu in place of the favourite, download and play buttons. */
    private lateinit var localPlaylistRow: MusicTrackAdapter
    private lateinit var hotPlaylistRow: MusicTrackAdapter
    /** The local playlists: open on tap, delete on long tap. */
    @JvmField val myPlaylistsAdapter = PlaylistRowAdapter { playlist ->
        playlist as PlaylistRef
        PlaylistRow(
            playlist.name,
            getString(R.string.music_playlist_track_count, playlist.trackCount),
            { lifecycleScope.launch { PlaylistRefreshCoroutine(viewModel, playlist.id, 2).run() } },
            { lifecycleScope.launch { PlaylistRefreshCoroutine(viewModel, playlist.id, 1).run() } },
        )
    }
    /** Discover's hot playlists (its songs are playlistRow's). */
    @JvmField val discoverTrackAdapter = DiscoverLists(PlaylistRowAdapter { playlist ->
        playlist as IppPlaylistSummary
        PlaylistRow(playlist.title, getString(R.string.music_playlist_track_count, playlist.trackCount), { viewModel.openRemotePlaylist(playlist) }, null)
    })

    /** Colour of links, favourite/downloaded marks and the current track. */
    val accentColor: Int
        get() = ContextCompat.getColor(this, R.color.brand)

    fun accentColor(): Int = accentColor

    /** Colour of the play buttons of the other tracks. */
    val iconColor: Int
        get() = 0xFF888888.toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music)
        binding = bind()
        viewModel = ViewModelProvider(this)[MusicSearchViewModel::class.java]
        toolbar.setTitle(R.string.music_title)
        toolbar.menu.add(R.string.music_settings_title).setOnMenuItemClickListener {
            startActivity(android.content.Intent(this, MusicSettingsActivity::class.java))
            true
        }
        uploadItem = toolbar.menu.add(R.string.music_playlist_upload).setOnMenuItemClickListener {
            val id = viewModel.uiState.value.selectedPlaylistId
            if (id != null && viewModel.uiState.value.pendingPlaylistId == null) {
                lifecycleScope.launch { viewModel.uploadPlaylist(id) { _, message -> showToast(message) } }
            }
            true
        }
        newPlaylistItem = toolbar.menu.add(R.string.music_playlist_new).setOnMenuItemClickListener {
            showPlaylistDialog(null, null)
            true
        }
        editPlaylistItem = toolbar.menu.add(R.string.music_playlist_edit).setOnMenuItemClickListener {
            val state = viewModel.uiState.value
            state.playlists.firstOrNull { it.id == state.selectedPlaylistId }?.let { showPlaylistDialog(it, null) }
            true
        }
        // An uploaded playlist is synced with its remote copy: its songs' sync states follow it.
        syncItem = toolbar.menu.add(R.string.music_playlist_sync).setOnMenuItemClickListener {
            val id = viewModel.uiState.value.selectedPlaylistId
            if (id != null) {
                lifecycleScope.launch {
                    val result = syncPlaylistRemote(viewModel, id, application)
                    showToast(result.fold({ getString(R.string.music_playlist_synced) }, { getString(R.string.music_playlist_sync_failed, it.message) }))
                }
            }
            true
        }
        searchHistory = SearchHistory(android.widget.ListPopupWindow(this).apply { anchorView = searchInput }) { openItem(it) }
        // Songs found or kept (discover, search, favourites, downloads, a hot playlist) show their buttons; the
        // play history and a local playlist's songs show the "more" menu (add to a playlist).
        trackRow = newTrackAdapter(false)
        artistRow = newTrackAdapter(true)
        localPlaylistRow = newTrackAdapter(true)
        hotPlaylistRow = newTrackAdapter(false)
        featuredRow = hotPlaylistRow
        playlistRow = newTrackAdapter(false)
        albumRow = newTrackAdapter(false)
        genreRow = newTrackAdapter(false)
        setUpList(binding.listPrimary, featuredRow)
        setUpList(binding.listSecondary, trackRow)
        setUpList(binding.listTertiary, playlistRow)
        setUpList(binding.listQuaternary, discoverTrackAdapter.playlists)
        setUpList(binding.listQuinary, myPlaylistsAdapter)
        setUpList(binding.listSenary, albumRow)
        setUpList(binding.listSeptenary, artistRow)
        setUpList(binding.listOctonary, genreRow)
        // Scrolling the search page down to its last third of a screen loads the search's next page.
        findViewById<androidx.core.widget.NestedScrollView>(R.id.search_scroll).setOnScrollChangeListener(MusicScrollListener(this))
        binding.refreshLayout.setOnRefreshListener { viewModel.refreshDiscover() }

        binding.actionButton.setOnClickListener { viewModel.search(searchInput.text.toString()) }
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.search(searchInput.text.toString())
                true
            } else {
                false
            }
        }
        findViewById<View>(R.id.tab_discover).setOnClickListener { viewModel.selectTab(SearchTab.SEARCH) }
        findViewById<View>(R.id.tab_library).setOnClickListener { viewModel.selectTab(SearchTab.LIBRARY) }
        findViewById<View>(R.id.tab_playlists).setOnClickListener { viewModel.selectTab(SearchTab.MY_PLAYLISTS) }
        findViewById<View>(R.id.tab_downloads).setOnClickListener { viewModel.selectTab(SearchTab.DOWNLOADS) }

        binding.stopButton.setOnClickListener { MusicPlayer.instance.togglePlayPause() }
        binding.forwardButton.setOnClickListener { MusicPlayer.instance.next() }
        binding.backButton.setOnClickListener { MusicPlayer.instance.previous() }
        seekBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: android.widget.SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(bar: android.widget.SeekBar) {
                isSeeking = true
            }

            // The song goes on from the picked point; the bar and the time show it (MusicActivityRunnable).
            override fun onStopTrackingTouch(bar: android.widget.SeekBar) {
                isSeeking = false
                val position = bar.progress * MusicPlayer.instance.state.value.duration / 1000
                MusicPlayer.instance.seekTo(position)
                bar.post(MusicActivityRunnable(this@MusicActivity, position))
            }
        })

        lifecycleScope.launch {
            // An open local playlist's songs go to the rows with the "more" menu.
            viewModel.uiState.onEach { state ->
                featuredRow = if (state.playlistId != null) localPlaylistRow else hotPlaylistRow
                if (binding.listPrimary.adapter !== featuredRow) binding.listPrimary.adapter = featuredRow
            }.collect(MusicStateCollector(this@MusicActivity, 0))
        }
        lifecycleScope.launch {
            MusicPlayer.instance.state.onEach { isStopped = !it.playing && !it.loading && (it.errorMessage != null || MusicPlayer.instance.service == null) }.collect(MusicStateCollector(this@MusicActivity, 1))
        }
        // While a song plays, its time and progress move on each second.
        lifecycleScope.launch {
            while (isActive) {
                delay(1000)
                val service = MusicPlayer.instance.service
                if (service != null && MusicPlayer.instance.state.value.playing && !isSeeking) updatePlayback(false, service.currentPosition())
            }
        }
    }

    /** Back from another screen (Music settings may have deleted the downloads): the downloads show what is on disk. */
    override fun onRestart() {
        super.onRestart()
        lifecycleScope.launch { viewModel.refreshDownloads() }
    }

    /** The screen's views as LayoutViews (in its constructor's order). */
    private fun bind() = LayoutViews(
        findViewById(R.id.music_root), findViewById(R.id.search_button), findViewById(R.id.source_label),
        findViewById(R.id.player_previous), findViewById(R.id.player_next), findViewById(R.id.reload_button),
        findViewById(R.id.player_play_pause), findViewById(R.id.menu_button), findViewById(R.id.category_chips),
        findViewById(R.id.filter_chips), findViewById(R.id.tag_chips), findViewById(R.id.search_input),
        findViewById(R.id.content_scroll), findViewById(R.id.track_section), findViewById(R.id.player_artwork),
        findViewById(R.id.player_subtitle), findViewById(R.id.player_title), findViewById(R.id.status_text),
        findViewById(R.id.detail_empty_text), findViewById(R.id.tab_row), findViewById(R.id.toolbar),
        findViewById(R.id.playlist_detail_container), findViewById(R.id.search_container),
        findViewById(R.id.my_playlists_container), findViewById(R.id.favorites_container),
        findViewById(R.id.history_container), findViewById(R.id.downloads_container), findViewById(R.id.player_bar),
        findViewById(R.id.search_row), findViewById(R.id.loading_indicator), findViewById(R.id.detail_loading),
        findViewById(R.id.player_loading), findViewById(R.id.detail_track_list), findViewById(R.id.items_list),
        findViewById(R.id.track_list), findViewById(R.id.discover_playlist_list), findViewById(R.id.playlist_list),
        findViewById(R.id.music_favorites_list), findViewById(R.id.music_history_list),
        findViewById(R.id.music_downloads_list), findViewById(R.id.discover_refresh), findViewById(R.id.filter_more),
        findViewById(R.id.category_more), findViewById(R.id.player_seek), findViewById(R.id.my_playlists_empty_text),
        findViewById(R.id.tag_title), findViewById(R.id.filter_title), findViewById(R.id.category_title),
        findViewById(R.id.items_title), findViewById(R.id.discover_empty_text), findViewById(R.id.downloads_empty_text),
        findViewById(R.id.player_time),
    )

    private fun setUpList(list: RecyclerView, listAdapter: RecyclerView.Adapter<*>) {
        list.apply {
            layoutManager = LinearLayoutManager(this@MusicActivity)
            adapter = listAdapter
        }
    }

    private fun newTrackAdapter(withMenu: Boolean): MusicTrackAdapter {
        lateinit var rows: MusicTrackAdapter
        rows = newTrackAdapter(withMenu) { track -> playFrom(rows, track) }
        return rows
    }

    private fun newTrackAdapter(withMenu: Boolean, play: (FavoriteSong) -> Unit) = MusicTrackAdapter(
        this,
        { track: Any? -> lifecycleScope.launch { FavoriteAddTask(track as FavoriteSong, viewModel).run() }; Unit },
        { track: Any? -> (track as FavoriteSong).let { lifecycleScope.launch { downloadMusicTrack(viewModel, ::showToast, it, SongKeys.trackKey(it)) } }; Unit },
        { track: Any? -> play(track as FavoriteSong); Unit },
        { artist: Any? -> searchInput.setText(artist as String); viewModel.search(artist); Unit },
        { album: Any? -> searchInput.setText(album as String); viewModel.search(album); Unit },
        if (withMenu) { track: Any?, anchor: Any? -> addToPlaylistMenu(track as FavoriteSong, anchor as View); Unit } else null,
        true,
    )

    /** The track's "more" menu: the local playlists to add it to. */
    private fun addToPlaylistMenu(track: FavoriteSong, anchor: View) {
        val playlists = viewModel.uiState.value.playlists
        val menu = android.widget.PopupMenu(this, anchor)
        playlists.forEachIndexed { index, playlist -> menu.menu.add(0, index, index, playlist.name) }
        // The last entry makes a new playlist that the song goes into.
        menu.menu.add(0, playlists.size, playlists.size, R.string.music_playlist_new)
        // A song of the open local playlist can be taken out of it.
        val openPlaylist = viewModel.uiState.value.selectedPlaylistId
            ?.takeIf { featuredRow === localPlaylistRow && track in featuredRow.tracks }
        if (openPlaylist != null) menu.menu.add(0, playlists.size + 1, playlists.size + 1, R.string.music_playlist_remove_track)
        menu.setOnMenuItemClickListener { item ->
            if (openPlaylist != null && item.itemId == playlists.size + 1) {
                lifecycleScope.launch { viewModel.removePlaylistTrack(openPlaylist, { showToast(getString(R.string.music_playlist_track_removed)) }, track) }
                return@setOnMenuItemClickListener true
            }
            if (item.itemId == playlists.size) {
                showPlaylistDialog(null, object : SuspendFunction1 {
                    override fun invoke(id: Any?): Any? = lifecycleScope.launch {
                        viewModel.searchRepository.addToPlaylist(id as Long, track)
                        viewModel.loadPlaylists()
                    }
                })
                return@setOnMenuItemClickListener true
            }
            val playlist = playlists[item.itemId]
            lifecycleScope.launch {
                viewModel.searchRepository.addToPlaylist(playlist.id, track)
                viewModel.loadPlaylists()
                CallbackDispatcher(this@MusicActivity, playlist, 15).invoke(null)
            }
            true
        }
        menu.show()
    }

    /**
     * The dialog that creates a local playlist ([playlist] null; [completion] gets the new id) or
     * edits one: title, artist and a cover picked from the device.
     */
    fun showPlaylistDialog(playlist: PlaylistRef?, completion: SuspendFunction1?) {
        val view = layoutInflater.inflate(R.layout.dialog_music_playlist, null)
        val titleInput = view.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.playlist_title_input)
        val artistInput = view.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.playlist_artist_input)
        titleInput.setText(playlist?.name)
        artistInput.setText(playlist?.description)
        val cover = ValueRef<android.net.Uri?>()
        dialogCover = cover
        dialogCoverButton = view.findViewById<Button>(R.id.playlist_cover_button).apply {
            setOnClickListener { coverPicker.launch("image/*") }
        }
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(if (playlist == null) R.string.music_playlist_new else R.string.music_playlist_edit)
            .setView(view)
            .setPositiveButton(android.R.string.ok, MusicPlaylistDialogListener(titleInput, artistInput, playlist, this, cover, completion))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Plays the list of [rows] (where the track was tapped), from that track. */
    private fun playFrom(rows: MusicTrackAdapter, track: FavoriteSong) {
        @Suppress("UNCHECKED_CAST")
        val list = rows.tracks as List<FavoriteSong>
        val state = MusicPlayer.instance.state.value
        // A song of the list that is playing already is picked in the playing queue (kind 13:
        // the current song pauses or resumes, another one plays from its place).
        if (state.queue == list && MusicPlayer.instance.service != null) {
            CallbackDispatcher(this, state, 13).invoke(track)
            return
        }
        MusicPlayer.instance.play(this, list, list.indexOf(track))
    }

    /** The toolbar's items of the page MusicStateCollector renders: upload, edit and sync for an open local playlist, new on the playlists tab. */
    override fun invalidateOptionsMenu() {
        super.invalidateOptionsMenu()
        if (!::syncItem.isInitialized) return
        val state = viewModel.uiState.value
        val local = state.selectedPlaylistId != null && state.detailTitle != null
        uploadItem.isVisible = local
        editPlaylistItem.isVisible = local
        syncItem.isVisible = local && state.playlists.firstOrNull { it.id == state.selectedPlaylistId }?.syncState != null
        newPlaylistItem.isVisible = (state.tab == SearchTab.MY_PLAYLISTS || state.tab == SearchTab.PLAYLIST_DETAIL) && state.detailTitle == null
    }

    /** The playing song at [position] (ms) on the seek bar and as "elapsed / duration"; [seeked] right after the user moved the bar. */
    fun updatePlayback(seeked: Boolean, position: Long) {
        val duration = MusicPlayer.instance.state.value.duration.coerceAtLeast(0)
        val elapsed = position.coerceAtLeast(0)
        binding.statLabel8.text = if (duration > 0) formatTime(elapsed) + " / " + formatTime(duration) else formatTime(elapsed)
        if (seeked || !isSeeking) seekBar.progress = if (duration > 0) (elapsed * 1000 / duration).toInt().coerceIn(0, 1000) else 0
    }

    /** The now-playing sheet takes [song]. */
    fun loadNowPlaying(song: FavoriteSong) {
        lastSongKey = SongKeys.keyOf(song)
        updateProgress(false, MusicPlayer.instance.state.value.position)
    }

    /** The now-playing sheet's time at [position] (ms); [seeked] right after the user moved it. */
    fun updateProgress(seeked: Boolean, position: Long) {
        updatePlayback(seeked, position)
    }

    /** The music source as the screen names it. */
    fun describe(source: String): CharSequence = source

    /** [items] as chips in [group] under [title] (and [more], the chips' scroller); all hidden when there are none. A chip searches for its text. */
    fun bindChips(group: com.google.android.material.chip.ChipGroup, title: TextView, items: List<*>, more: View?) {
        val visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        title.visibility = visibility
        group.visibility = visibility
        more?.visibility = visibility
        group.removeAllViews()
        for (item in items) {
            group.addView(com.google.android.material.chip.Chip(this).apply {
                text = item.toString()
                setOnClickListener { openItem(item.toString()) }
            })
        }
    }

    /** Shows a short message (CallbackDispatcher kind 15: a song added to a playlist). */
    fun showToast(text: String) {
        android.widget.Toast.makeText(this, text, android.widget.Toast.LENGTH_SHORT).show()
    }

    /** Searches for a picked name (an artist or album link; ActionClickListener kind 10). */
    fun openItem(text: String) {
        searchInput.setText(text)
        viewModel.search(text)
    }

    companion object {
        @JvmField val stableFlags = 0

        /** Milliseconds as m:ss (e.g. 90000 → 1:30). */
        @JvmStatic fun formatTime(ms: Long): String = String.format(java.util.Locale.US, "%d:%02d", ms / 60_000, ms / 1000 % 60)
    }

    /** Discover's songs ([trackItems], which playlistRow shows) and hot playlists ([trackRows], which [playlists] shows). */
    class DiscoverLists(@JvmField val playlists: PlaylistRowAdapter) {
        @JvmField var trackItems: Collection<*> = emptyList<Any>()
        @JvmField var trackRows: List<*> = emptyList<Any>()

        fun notifyDataSetChanged() {
            playlists.playlistEntries = trackRows
            playlists.notifyDataSetChanged()
        }
    }

    /** A playlist row: title, track count, open on tap and delete on long tap. */
    class PlaylistRow(val title: String, val meta: String, val onOpen: (() -> Unit)?, val onDelete: (() -> Unit)?)

    /** Rows of playlists: [playlistEntries] as [rowOf] makes them; the one an upload runs for ([highlightedPlaylistId]) says so. */
    class PlaylistRowAdapter(private val rowOf: (Any?) -> PlaylistRow) : RecyclerView.Adapter<PlaylistRowAdapter.Holder>() {
        @JvmField var playlistEntries: List<*> = emptyList<Any>()
        @JvmField var highlightedPlaylistId: Long? = null

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.text_playlist_title)
            val meta: TextView = view.findViewById(R.id.text_playlist_meta)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            android.view.LayoutInflater.from(parent.context).inflate(R.layout.item_music_playlist, parent, false)
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val entry = playlistEntries[position]
            val row = rowOf(entry)
            holder.title.text = row.title
            val uploading = highlightedPlaylistId != null && (entry as? PlaylistRef)?.id == highlightedPlaylistId
            holder.meta.text = if (uploading) row.meta + " · " + holder.meta.context.getString(R.string.music_cloud_uploading) else row.meta
            holder.itemView.setOnClickListener(row.onOpen?.let { open -> View.OnClickListener { open() } })
            holder.itemView.setOnLongClickListener(row.onDelete?.let { delete -> View.OnLongClickListener { delete(); true } })
        }

        override fun getItemCount() = playlistEntries.size
    }
}

package com.renviro.app.ui.music

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renviro.browser.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.CallbackDispatcher
import unnamed.FavoriteAddTask
import unnamed.FavoriteSong
import unnamed.MusicSearchViewModel
import unnamed.MusicScrollListener
import unnamed.MusicActivityRunnable
import unnamed.removePlaylistTrack
import unnamed.syncPlaylistRemote
import unnamed.MusicState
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
 * downloads) and the lists of the tab, all rendered from MusicSearchViewModel.uiState.
 */
class MusicActivity : BaseActivity() {
    lateinit var viewModel: MusicSearchViewModel
        private set
    /** The key of the song the player has (SongKeys.keyOf), null when none. */
    @JvmField var currentSongKey: String? = null
    /** The player neither plays nor loads. */
    @JvmField var isStopped = true
    private lateinit var toolbar: Toolbar
    private lateinit var uploadItem: android.view.MenuItem
    private lateinit var newPlaylistItem: android.view.MenuItem
    private lateinit var editPlaylistItem: android.view.MenuItem
    private lateinit var syncItem: android.view.MenuItem
    private lateinit var playerTime: TextView
    private lateinit var seekBar: android.widget.SeekBar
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
    private lateinit var searchInput: EditText
    private lateinit var searchButton: Button
    private lateinit var statusText: TextView
    private lateinit var topArtistsText: TextView
    private lateinit var topAlbumsText: TextView
    private lateinit var secondaryTitle: TextView
    lateinit var trackAdapter: MusicTrackAdapter
        private set
    lateinit var secondaryAdapter: MusicTrackAdapter
        private set
    /** The rows of an open local playlist: a "more" menu in place of the favourite, download and play buttons. */
    lateinit var playlistTrackAdapter: MusicTrackAdapter
        private set
    val playlistAdapter = PlaylistRowAdapter()

    /** Colour of links, favourite/downloaded marks and the current track. */
    val accentColor: Int
        get() = ContextCompat.getColor(this, R.color.brand)

    /** Colour of the play buttons of the other tracks. */
    val iconColor: Int
        get() = 0xFF888888.toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music)
        viewModel = ViewModelProvider(this)[MusicSearchViewModel::class.java]
        toolbar = findViewById(R.id.toolbar)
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
        searchInput = findViewById(R.id.search_input)
        searchButton = findViewById(R.id.search_button)
        statusText = findViewById(R.id.status_text)
        topArtistsText = findViewById(R.id.top_artists_text)
        topAlbumsText = findViewById(R.id.top_albums_text)
        secondaryTitle = findViewById(R.id.secondary_title)
        // Songs found or kept (discover, search, favourites, downloads) show their buttons; the play history
        // and a local playlist's songs show the "more" menu (add to a playlist).
        trackAdapter = newTrackAdapter(false)
        secondaryAdapter = newTrackAdapter(true)
        playlistTrackAdapter = newTrackAdapter(true)
        setUpList(R.id.track_list, trackAdapter)
        setUpList(R.id.secondary_track_list, secondaryAdapter)
        setUpList(R.id.playlist_list, playlistAdapter)
        // Scrolling the page down to its last third of a screen loads the search's next page.
        findViewById<androidx.core.widget.NestedScrollView>(R.id.content_scroll).setOnScrollChangeListener(MusicScrollListener(this))

        searchButton.setOnClickListener { viewModel.search(searchInput.text.toString()) }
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

        findViewById<View>(R.id.player_play_pause).setOnClickListener { MusicPlayer.instance.togglePlayPause() }
        findViewById<View>(R.id.player_next).setOnClickListener { MusicPlayer.instance.next() }
        findViewById<View>(R.id.player_previous).setOnClickListener { MusicPlayer.instance.previous() }
        playerTime = findViewById(R.id.player_time)
        seekBar = findViewById(R.id.player_seek)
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
            viewModel.uiState.collect { render(it) }
        }
        lifecycleScope.launch {
            MusicPlayer.instance.state.collect { renderPlayer(it) }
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

    private fun setUpList(id: Int, listAdapter: RecyclerView.Adapter<*>) {
        findViewById<RecyclerView>(id).apply {
            layoutManager = LinearLayoutManager(this@MusicActivity)
            adapter = listAdapter
        }
    }

    private fun newTrackAdapter(withMenu: Boolean) = MusicTrackAdapter(
        this,
        { track: Any? -> lifecycleScope.launch { FavoriteAddTask(track as FavoriteSong, viewModel).run() }; Unit },
        { track: Any? -> (track as FavoriteSong).let { lifecycleScope.launch { downloadMusicTrack(viewModel, ::showToast, it, SongKeys.trackKey(it)) } }; Unit },
        { track: Any? -> playFrom(track as FavoriteSong); Unit },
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
            ?.takeIf { findViewById<RecyclerView>(R.id.track_list).adapter === playlistTrackAdapter && track in playlistTrackAdapter.tracks }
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

    /** Plays the list the tapped track is in, from that track. */
    private fun playFrom(track: FavoriteSong) {
        @Suppress("UNCHECKED_CAST")
        val list = listOf(trackAdapter, playlistTrackAdapter, secondaryAdapter).map { it.tracks as List<FavoriteSong> }.first { track in it }
        val state = MusicPlayer.instance.state.value
        // A song of the list that is playing already is picked in the playing queue (kind 13:
        // the current song pauses or resumes, another one plays from its place).
        if (state.queue == list && MusicPlayer.instance.service != null) {
            CallbackDispatcher(this, state, 13).invoke(track)
            return
        }
        MusicPlayer.instance.play(this, list, list.indexOf(track))
    }

    /** The mini player follows the player: song, loading or error text, play/pause. */
    private fun renderPlayer(state: PlayerState) {
        val song = state.song
        findViewById<View>(R.id.player_bar).visibility =
            if (song != null || state.loading || state.errorMessage != null) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.player_title).text = song?.name.orEmpty()
        findViewById<TextView>(R.id.player_subtitle).text = when {
            state.loading -> getString(R.string.music_play_preparing)
            state.errorMessage != null -> getString(R.string.music_play_failed_detail, state.errorMessage)
            song != null && song.singer.isNotBlank() -> song.singer
            else -> getString(R.string.music_now_playing)
        }
        findViewById<android.widget.ImageButton>(R.id.player_play_pause)
            .setImageResource(if (state.playing) R.drawable.ic_music_pause else R.drawable.ic_music_play)
        val key = song?.let { SongKeys.keyOf(it) }
        currentSongKey = key
        isStopped = !state.playing && !state.loading
        seekBar.isEnabled = !state.loading && state.duration > 0
        if (!isSeeking) updatePlayback(false, state.position)
        trackAdapter.updatePlaybackState(key, state.loading, state.playing, state.loading)
        playlistTrackAdapter.updatePlaybackState(key, state.loading, state.playing, state.loading)
        secondaryAdapter.updatePlaybackState(key, state.loading, state.playing, state.loading)
    }

    private fun render(state: MusicState) {
        val message = state.errorMessage ?: state.emptyMessage ?: when (state.tab) {
            SearchTab.SEARCH -> if (state.hasSearched && state.statusText != null) state.statusText else state.discoverMessage
            else -> state.libraryMessage
        }
        statusText.text = message
        statusText.visibility = if (message != null) View.VISIBLE else View.GONE
        searchButton.isEnabled = !state.isSearching

        var tracks: List<FavoriteSong> = emptyList()
        var secondary: List<FavoriteSong> = emptyList()
        var playlistRows: List<PlaylistRow> = emptyList()
        var secondaryLabel: String? = null
        toolbar.subtitle = null
        var showUpload = false
        when (state.tab) {
            SearchTab.LIBRARY -> {
                toolbar.setTitle(R.string.music_menu_favorites)
                tracks = state.favorites
                secondary = state.history
                secondaryLabel = getString(R.string.music_menu_history)
            }
            SearchTab.MY_PLAYLISTS, SearchTab.PLAYLIST_DETAIL -> {
                // A local playlist (selectedPlaylistId) or a hot playlist opened from discover.
                if (state.detailTitle != null) {
                    showUpload = state.selectedPlaylistId != null
                    toolbar.title = state.detailTitle
                    toolbar.subtitle = state.detailSubtitle
                    tracks = state.detailTracks
                } else {
                    toolbar.setTitle(R.string.music_menu_my_playlists)
                    playlistRows = state.playlists.map { playlist ->
                        PlaylistRow(
                            playlist.name,
                            getString(R.string.music_playlist_track_count, playlist.trackCount),
                            { lifecycleScope.launch { PlaylistRefreshCoroutine(viewModel, playlist.id, 2).run() } },
                            { lifecycleScope.launch { PlaylistRefreshCoroutine(viewModel, playlist.id, 1).run() } },
                        )
                    }
                }
            }
            SearchTab.DOWNLOADS -> {
                toolbar.setTitle(R.string.music_menu_downloads)
                tracks = state.downloads
            }
            SearchTab.SEARCH -> {
                toolbar.setTitle(R.string.music_title)
                if (state.hasSearched && state.results.isNotEmpty()) {
                    tracks = state.results
                } else {
                    tracks = state.discoverTracks
                    playlistRows = state.discoverPlaylists.map {
                        PlaylistRow(it.title, getString(R.string.music_playlist_track_count, it.trackCount), { viewModel.openRemotePlaylist(it) }, null)
                    }
                }
            }
        }
        uploadItem.isVisible = showUpload
        editPlaylistItem.isVisible = showUpload
        syncItem.isVisible = showUpload && state.playlists.firstOrNull { it.id == state.selectedPlaylistId }?.syncState != null
        newPlaylistItem.isVisible = (state.tab == SearchTab.MY_PLAYLISTS || state.tab == SearchTab.PLAYLIST_DETAIL) && state.detailTitle == null
        // Discover shows the chart's top artists and albums; a search shows those of its results.
        val searched = state.tab == SearchTab.SEARCH && state.hasSearched && state.results.isNotEmpty()
        val artists = if (searched) state.artistResults else if (state.tab == SearchTab.SEARCH) state.topArtists else emptyList()
        val albums = if (searched) state.albumResults else if (state.tab == SearchTab.SEARCH) state.topAlbums else emptyList()
        topArtistsText.text = artists.joinToString(" · ")
        topArtistsText.visibility = if (artists.isEmpty()) View.GONE else View.VISIBLE
        topAlbumsText.text = albums.joinToString(" · ")
        topAlbumsText.visibility = if (albums.isEmpty()) View.GONE else View.VISIBLE
        secondaryTitle.text = secondaryLabel
        secondaryTitle.visibility = if (secondaryLabel != null && secondary.isNotEmpty()) View.VISIBLE else View.GONE
        val playing = MusicPlayer.instance.state.value
        val key = playing.song?.let { SongKeys.keyOf(it) }
        // A local playlist's songs go to the rows with the "more" menu.
        val list = findViewById<RecyclerView>(R.id.track_list)
        val shown = if (showUpload) playlistTrackAdapter else trackAdapter
        if (list.adapter !== shown) list.adapter = shown
        shown.setData(tracks, state.favoriteKeys, state.downloadedKeys, state.downloadQueue, key, playing.loading, playing.playing, playing.loading, null)
        secondaryAdapter.setData(secondary, state.favoriteKeys, state.downloadedKeys, state.downloadQueue, key, playing.loading, playing.playing, playing.loading, null)
        playlistAdapter.rows = playlistRows
        playlistAdapter.notifyDataSetChanged()
    }

    /** The playing song at [position] (ms) on the seek bar and as "elapsed / duration"; [seeked] right after the user moved the bar. */
    fun updatePlayback(seeked: Boolean, position: Long) {
        val duration = MusicPlayer.instance.state.value.duration.coerceAtLeast(0)
        val elapsed = position.coerceAtLeast(0)
        playerTime.text = if (duration > 0) formatTime(elapsed) + " / " + formatTime(duration) else formatTime(elapsed)
        if (seeked || !isSeeking) seekBar.progress = if (duration > 0) (elapsed * 1000 / duration).toInt().coerceIn(0, 1000) else 0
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

    /** A playlist row: title, track count, open on tap and delete on long tap. */
    class PlaylistRow(val title: String, val meta: String, val onOpen: (() -> Unit)?, val onDelete: (() -> Unit)?)

    /** Rows of playlists. */
    class PlaylistRowAdapter : RecyclerView.Adapter<PlaylistRowAdapter.Holder>() {
        var rows: List<PlaylistRow> = emptyList()

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.text_playlist_title)
            val meta: TextView = view.findViewById(R.id.text_playlist_meta)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            android.view.LayoutInflater.from(parent.context).inflate(R.layout.item_music_playlist, parent, false)
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            holder.title.text = row.title
            holder.meta.text = row.meta
            holder.itemView.setOnClickListener(row.onOpen?.let { open -> View.OnClickListener { open() } })
            holder.itemView.setOnLongClickListener(row.onDelete?.let { delete -> View.OnLongClickListener { delete(); true } })
        }

        override fun getItemCount() = rows.size
    }
}

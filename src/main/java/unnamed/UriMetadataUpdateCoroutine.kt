/*
 * Writes title and author metadata on the IO dispatcher, reloads the view model, and only then
 * edits the UI state. The state edit happens only if the state's metadata timestamp still equals
 * the one this call began with. Every path that returns normally reports true to the callback.
 */
package unnamed

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes the metadata for [uri], reloads, and updates the state if it still refers to [timestamp]. */
suspend fun uriMetadataUpdate(
    viewModel: MusicSearchViewModel,
    timestamp: Long,
    callback: BooleanCallback,
    uri: Uri?,
    title: String,
    author: String,
) {
    val stateFlow = viewModel.uiStateFlow
    withContext(Dispatchers.IO) {
        uriMetadataWrite(uri, viewModel, timestamp, title, author)
    }
    viewModel.launchInitialLoad()

    val expectedTimestamp = timestamp
    val currentTimestamp = stateFlow.value.metadataTimestamp
    if (currentTimestamp != null && currentTimestamp == expectedTimestamp) {
        var next: MusicState
        // The compare-and-set loop retries when another writer changes the state between the read
        // and the set. An author that is empty after trimming becomes a null artist.
        do {
            val current = stateFlow.value
            next = current.copy(
                title = title,
                artist = author.trim().takeIf { it.isNotEmpty() },
            )
        } while (!stateFlow.compareAndSet(current, next))
    }
    callback.invoke(true)
}

/*
 * Runs one of six coroutine bodies chosen by kind, with recs and scope cast to a different type in
 * each branch and joinAll acting as that branch's flag: a probe batch, a traffic reward reminder
 * toggle, adding or removing a site, a site search, loading novel chapters or sources, and
 * refreshing a probe list. Most branches do their slow work in withContext(Dispatchers.IO) and
 * then touch the UI on the caller's context. A recs or scope that does not match its branch throws
 * ClassCastException.
 */
package unnamed

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.lifecycle.Lifecycle
import com.renviro.app.MainActivity
import com.renviro.app.data.novel.NovelSourceEntity
import com.renviro.app.ui.MoreSitesActivity
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class SiteCoroutine(
  val kind: Int,
  val joinAll: Boolean,
  val recs: Any?,
  val scope: Any?,
) {
  suspend fun invokeSuspend(): Any? =
    when (kind) {
      0 -> {
        val service = recs as ProbeService
        // The awaited probe result itself is returned; the other branches mostly return Unit.
        service.probeClient().probeAll(scope as Collection<*>, joinAll).await()
      }
      1 -> {
        val activity = recs as MainActivity
        val state =
          withContext(Dispatchers.IO) {
            (scope as TrafficRewardRepository).setReminderEnabled(joinAll)
          }
        // The setting has already been changed by the time this runs, so a finishing or destroyed
        // activity only skips the UI and scheduling.
        if (!activity.isFinishing && !activity.isDestroyed) {
          activity.layoutConfig = state
          activity.updateRewardPanel(state)
          // Analytics errors are swallowed so they cannot stop the reminder from being scheduled.
          try {
            AnalyticsManager2.trackEvent(
              activity,
              "traffic_reward_reminder_changed",
              mapOf("enabled" to joinAll),
            )
          } catch (_: Throwable) {}
          if (joinAll) {
            // Below API 33 no runtime notification permission exists, so scheduling goes ahead; on
            // 33 and up without the grant it launches the permission request instead of
            // scheduling.
            if (
              Build.VERSION.SDK_INT < 33 ||
                activity.checkSelfPermission(
                  "android.permission.POST_NOTIFICATIONS"
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
              TrafficReminder.schedule(activity, activity.layoutConfig)
            } else {
              activity.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            }
          } else {
            // Turning the reminder off also passes the new state to schedule, with no permission
            // check.
            TrafficReminder.schedule(activity, state)
          }
        }
        Unit
      }
      2 -> {
        val activity = recs as MoreSitesActivity
        val item = scope as SiteQuery
        // joinAll picks between adding and removing the same site.
        if (joinAll) activity.addSite(item) else activity.removeSite(item)
        Unit
      }
      3 -> {
        val activity = recs as MoreSitesActivity
        val sites =
          if (joinAll) {
            val items = scope as String
            val locale = LocaleResolver.resolve(activity)
            val locales = locale.country
            val app = activity.applicationContext
            ApiClient.init(app)
            // For the query " fantasy " with locale en-US this builds
            // q=fantasy&limit=50&offset=0&lang=en&country=US; an empty language or country leaves
            // that parameter out.
            val urlPath = buildString {
              append("q=")
              append(Uri.encode(items.trim().toString()))
              append("&limit=50&offset=0")
              val languages = locale.language
              if (languages.isNotEmpty()) {
                append("&lang=")
                append(Uri.encode(languages))
              }
              if (locales.isNotEmpty()) {
                append("&country=")
                append(Uri.encode(locales))
              }
            }
            val response = ApiClient.request(activity, "GET", "/api/v1/sites/search?$urlPath", null)
            ApiClient.parseSites(response)
          } else ApiClient.defaultSites(activity)
        activity.showSites(sites)
      }
      4 -> {
        val vm = recs as NovelReaderViewModel
        vm.prepare()
        // fetchChapters returns a pair whose key holds the chapter list and whose value holds the
        // chapter sources.
        val result = withContext(Dispatchers.IO) { vm.fetchChapters() } as KeyValuePair<*, *>
        val list = result.key as List<*>
        val sourceList = result.value as List<*>
        // bookTitle gets the book name only when joinAll is true and a book was given; otherwise
        // it is reset to null.
        val bookName = scope as Book?
        vm._state.update {
          it.copy(
            screen = NavDestination.DETAIL,
            chapters = list as List<BookChapter>,
            chapterSources = sourceList,
            detailLoaded = true,
            bookTitle = if (joinAll && bookName != null) bookName.name else null,
          )
        }
        Unit
      }
      5 -> {
        val vm = recs as NovelReaderViewModel
        val result =
          withContext(Dispatchers.IO) { vm.loadSources(scope as String, joinAll) } as KeyValuePair<*, *>
        val allSources = result.key as List<NovelSourceEntity>
        val bookSources = result.value as List<BookSource>
        // sourceCount counts the stored book sources, while the options list is built from all
        // source entities, so the two sizes can differ.
        vm.bookSources = bookSources
        vm._state.update { stub ->
          stub.copy(
            sourceCount = bookSources.size,
            sources = allSources.map { NovelReaderViewModel.toOption(it) },
          )
        }
        Unit
      }
      else -> {
        val lines = scope as ArrayList<ProbeEntry>
        val fragment = recs as ProbeListFragment
        try {
          val result =
            withContext(Dispatchers.IO) { GamepadProbeClient.probeSources(lines, joinAll) }
              as GamepadProbeClient.SourceResult
          // Results are applied only while the fragment's view is at least STARTED, so a stopped
          // view keeps its old list.
          if (fragment.viewLifecycleOwner.lifecycle.currentState >= Lifecycle.State.STARTED) {
            // Results are matched to lines by id, and a line without a matching result passes null
            // to createItem.
            val map = result.items.associateBy { it.id }
            fragment.adapter.setItems(
              fragment.sortLines(
                fragment.markSelected(lines.map { it -> fragment.createItem(it, map[it.id], false) }.toMutableList())
              )
            )
          }
        } finally {
          // loading is cleared in finally, so it resets even when the probe throws or the
          // coroutine is cancelled.
          fragment.loading = false
        }
        Unit
      }
    }
}

/*
 * Implements one Function1 whose behaviour is picked by an integer given at construction, so a
 * single class serves as many small one-argument callbacks. Each instance captures two objects,
 * and invoke casts them and its argument to the types the chosen case expects. Many cases run a
 * Room insert adapter on the SQLiteConnection passed in and return either the new row id or Unit.
 * The other cases pass a completion cause on to deferreds or callbacks, update music playback or
 * UI state, or launch coroutines. A classId paired with captured values of the wrong types fails
 * only when invoke runs, with a ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.work.impl.model.Dependency;
import androidx.work.impl.model.Preference;

import com.renviro.app.MainActivity;
import com.renviro.app.analytics.AnalyticsEventEntity;
import com.renviro.app.data.BookmarkEntity;
import com.renviro.app.data.HistoryEntity;
import com.renviro.app.data.music.MusicDownloadEntity;
import com.renviro.app.data.music.MusicFavoriteEntity;
import com.renviro.app.data.music.MusicHistoryEntity;
import com.renviro.app.data.music.MusicPlaylistEntity;
import com.renviro.app.data.music.MusicPlaylistItemEntity;
import com.renviro.app.data.novel.NovelHistoryEntity;
import com.renviro.app.data.novel.NovelShelfEntity;
import com.renviro.app.ui.CustomizeMenuActivity;
import com.renviro.app.ui.music.MusicActivity;
import com.renviro.app.ui.music.MusicPlaybackService;
import com.renviro.browser.R;

import io.legado.app.help.JsExtensions;
import io.legado.app.model.analyzeRule.AnalyzeUrl;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteConnection;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import androidx.recyclerview.widget.RecyclerView;
import com.renviro.app.data.novel.NovelHistoryDao_Impl;
import com.renviro.app.data.novel.NovelShelfDao_Impl;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;
import androidx.lifecycle.LifecycleOwnerKt;

// Runs one of several small callbacks, chosen by classId, on two captured values and the argument.
public final class CallbackDispatcher implements Function1 {
   /**
    * Selects the branch in invoke: 0 to 28 have their own cases, and any other value, negative
    * ones included, runs the default branch.
    */
   public final int classId;
   /**
    * First captured value. Its type depends on classId, for example a DAO, an activity, a
    * deferred, a list or a map.
    */
   public final Object reference;
   /**
    * Second captured value, usually the entity or object that the first one acts on.
    */
   public final Object reference2;

   /**
    * classId comes last here, unlike the field order. Nothing is checked on construction, so wrong
    * types surface only when invoke casts them.
    */
   public CallbackDispatcher(Object reference, Object reference2, int classId) {
      this.classId = classId;
      this.reference = reference;
      this.reference2 = reference2;
   }

   @Override
   public final Object invoke(Object p) {
      // Shared by case 19, which holds the parsed HTTP code in it, and by the default branch,
      // which holds the resolved value; null means nothing was found.
      Object result = null;
      switch(this.classId) {
         case 0: {
            AnalyticsDao_Impl store = (AnalyticsDao_Impl)this.reference;
            AnalyticsEventEntity entity = (AnalyticsEventEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            // Returns the row id that insertAndReturnId yields. The insert-only cases return Unit
            // instead.
            return store.insertAdapter.insertAndReturnId(connection, entity);
         }
         case 1:
            // Delegates entirely; the argument is the continuation for the request.
            return AnalyzeUrl.handleRequest((AnalyzeUrl)this.reference, (String)this.reference2, (RequestContinuation)p);
         case 2: {
            BookmarkDao_Impl store = (BookmarkDao_Impl)this.reference;
            BookmarkEntity entity = (BookmarkEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            // The inserted row's id is not needed here, so Unit is returned to satisfy Function1.
            store.insertAdapter.insert(connection, entity);
            return Unit.INSTANCE;
         }
         case 3: {
            Deferred task = (Deferred)this.reference;
            CompletableDeferred target = (CompletableDeferred)this.reference2;
            Throwable cause = (Throwable)p;
            // Runs as a completion handler: a null cause means the task finished normally.
            // getCompleted is only valid because the handler runs after completion. A
            // CancellationException is passed on as cancel, not completeExceptionally, so the
            // target ends up cancelled rather than failed.
            if (cause != null) {
               if (cause instanceof CancellationException) {
                  target.cancel((CancellationException)cause);
               } else {
                  target.completeExceptionally(cause);
               }
            } else {
               target.complete(task.getCompleted());
            }
            return Unit.INSTANCE;
         }
         case 4: {
            ResultCallback callback = (ResultCallback)this.reference;
            Deferred job = (CompletableDeferred)this.reference2;
            Throwable cause = (Throwable)p;
            // Same three-way split as case 3, but reported to a callback: cancelled, failed, or
            // finished with the task's value.
            if (cause != null) {
               if (cause instanceof CancellationException) {
                  callback.onCancel();
               } else {
                  callback.onError(cause);
               }
            } else {
               callback.onResult(job.getCompleted());
            }
            return Unit.INSTANCE;
         }
         case 5: {
            CustomizeMenuActivity activity = (CustomizeMenuActivity)this.reference;
            MenuAdapter adapter = (MenuAdapter)this.reference2;
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)p;
            // A drag starts only while dragEnabled is set on the activity; otherwise the touched
            // holder is ignored.
            if (activity.dragEnabled) {
               adapter.startDrag(holder);
            }
            return Unit.INSTANCE;
         }
         case 6: {
            DependencyStore store = (DependencyStore)this.reference;
            Dependency dependency = (Dependency)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            store.insertAdapter.insert(connection, dependency);
            return Unit.INSTANCE;
         }
         case 7: {
            CancelRegistry registry = (CancelRegistry)this.reference;
            Registration registration = (Registration)this.reference2;
            Throwable cause = (Throwable)p;
            // The cause is ignored. The registration is removed after success, failure or
            // cancellation alike, so the registry does not keep it afterwards.
            registry.handles.remove(registration);
            return Unit.INSTANCE;
         }
         case 8: {
            ContextHolder holder = (ContextHolder)this.reference;
            ScheduledTask task = (ScheduledTask)this.reference2;
            Throwable cause = (Throwable)p;
            // Takes the captured task off the handler whatever the cause, so it cannot run after
            // this point.
            holder.handler.removeCallbacks(task);
            return Unit.INSTANCE;
         }
         case 9: {
            HistoryDao_Impl store = (HistoryDao_Impl)this.reference;
            HistoryEntity entity = (HistoryEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            return store.insertAdapter.insertAndReturnId(connection, entity);
         }
         case 10:
            // Delegates; the captured ref, thread and the thrown error are passed straight
            // through.
            return JsExtensions.handleUncaught((Ref.ObjectRef)this.reference, (Thread)this.reference2, (Throwable)p);
         case 11: {
            MainActivity activity = (MainActivity)this.reference;
            DownloadRequest request = (DownloadRequest)this.reference2;
            String fileName = (String)p;
            // Every download detail comes from the captured request except the file name, which is
            // the callback argument.
            DownloadCoordinator.INSTANCE.enqueue(activity, request.url, request.contentDisposition, request.mimeType, request.userAgent, null, true, false, fileName, request.contentLength, true);
            return Unit.INSTANCE;
         }
         case 12: {
            File target = (File)this.reference;
            ConstraintsController controller = (ConstraintsController)this.reference2;
            String name = (String)p;
            Unit unit = Unit.INSTANCE;
            // Emits only when the reported name equals the watched file's name exactly; for
            // example, target "a.db" and name "a.db-wal" emit nothing. A null name compares
            // unequal.
            if (Intrinsics.areEqual(name, target.getName())) {
               Emitters.emit(controller, unit);
            }
            return unit;
         }
         case 13: {
            MusicActivity activity = (MusicActivity)this.reference;
            PlayerState controller = (PlayerState)this.reference2;
            FavoriteSong song = (FavoriteSong)p;
            // Position of the chosen song in the current queue, or -1 if absent.
            Iterator iterator = controller.getQueue().iterator();
            // Linear search by SongKeys key. For a queue [A, B, C] and song B the index is 1; a
            // song not in the queue gives -1, and nothing happens.
            int index = 0;
            while(true) {
               if (!iterator.hasNext()) {
                  index = -1;
                  break;
               }
               if (SongKeys.keyOf((FavoriteSong)iterator.next()).equals(SongKeys.keyOf(song))) {
                  break;
               }
               ++index;
            }
            if (index >= 0) {
               // Tapping the song that is already current while not stopped only toggles play and
               // pause; any other case switches playback to the tapped index.
               if (SongKeys.keyOf(song).equals(activity.currentSongKey) && !activity.isStopped) {
                  MusicPlayer.getInstance().togglePlayPause();
               } else {
                  Context context = MusicPlayer.getInstance().getContext();
                  if (context != null) {
                     // Binds first when a context exists, so the service may be available below.
                     // If getService still returns null, the tap has no effect.
                     MusicPlayer.getInstance().bind(context);
                  }
                  MusicPlaybackService service = MusicPlayer.getInstance().getService();
                  // The index comes from the controller's queue, but it is used on the service's
                  // playlist, so it is bounds-checked against that list. A queue index of 4 with a
                  // 3-item playlist is skipped.
                  if (service != null && index >= 0 && index < service.playlist.size()) {
                     service.currentIndex = index;
                     // Reset so the newly chosen song starts with no retries or failures carried
                     // over from the previous one.
                     service.retryCount = 0;
                     service.failureCount = 0;
                     Job playJob = service.playJob;
                     if (playJob != null) {
                        // The running play job is cancelled before the new one is launched,
                        // leaving one job in service.playJob.
                        playJob.cancel(null);
                     }
                     service.playJob = BuildersKt.launch(service.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlaybackBlock(service, null, 4));
                  }
               }
            }
            return Unit.INSTANCE;
         }
         case 14: {
            Integer placeholder = R.drawable.ic_home_music;
            Ref.ObjectRef holder = (Ref.ObjectRef)this.reference;
            ImageView view = (ImageView)this.reference2;
            Uri uri = (Uri)p;
            // The holder is updated even for null, so it also records that no image is chosen.
            holder.element = uri;
            if (uri != null) {
               // Removes the view's tint so the loaded image shows its own colours. This only
               // happens when there is an image to load.
               view.setImageTintList(null);
               ImageLoader fetcher = ImageLoaders.get(view.getContext());
               RequestBuilder builder = new RequestBuilder(view.getContext());
               builder.data = uri;
               builder.target = new ViewTarget(view);
               builder.lifecycleOverride = null;
               builder.sizeOverride = null;
               builder.scaleOverride = null;
               // The music icon serves as both placeholder and error image, so a failed load shows
               // the same icon as an empty one.
               builder.placeholderRes = placeholder;
               builder.placeholderDrawable = null;
               builder.errorRes = placeholder;
               builder.errorDrawable = null;
               builder.resetOverrides();
               fetcher.enqueue(builder.build());
            }
            return Unit.INSTANCE;
         }
         case 15: {
            MusicActivity activity = (MusicActivity)this.reference;
            Object[] args = new Object[1];
            PlaylistRef playlist = (PlaylistRef)this.reference2;
            args[0] = playlist.name;
            // The playlist's name fills the single format argument of the confirmation string.
            String text = activity.getString(R.string.music_add_to_playlist_done, args);
            activity.showToast(text);
            return Unit.INSTANCE;
         }
         case 16: {
            MusicDownloadDao_Impl store = (MusicDownloadDao_Impl)this.reference;
            MusicDownloadEntity entity = (MusicDownloadEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            store.insertAdapter.insert(connection, entity);
            return Unit.INSTANCE;
         }
         case 17: {
            MusicFavoriteDao_Impl store = (MusicFavoriteDao_Impl)this.reference;
            MusicFavoriteEntity entity = (MusicFavoriteEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            store.insertAdapter.insert(connection, entity);
            return Unit.INSTANCE;
         }
         case 18: {
            MusicHistoryDao_Impl store = (MusicHistoryDao_Impl)this.reference;
            MusicHistoryEntity entity = (MusicHistoryEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            store.insertAdapter.insert(connection, entity);
            return Unit.INSTANCE;
         }
         case 19: {
            Context context = (MusicPlaybackService)this.reference;
            Throwable error = (Throwable)this.reference2;
            PlayerState controller = (PlayerState)p;
            // A null message is treated as empty, so none of the checks below match and the
            // generic error is chosen.
            String message = error.getMessage();
            if (message == null) {
               message = "";
            }
            // Map the playback failure to a user-facing message.
            String text;
            // Checks run in this order: "duration mismatch" ignoring case, then "audio http"
            // followed by digits, then timeout, and otherwise generic. The regex is
            // case-sensitive: "audio http 404" gives code 404, while "Audio HTTP 404" skips the
            // HTTP message and ends on the generic one.
            if (StringsKt.contains(message, "duration mismatch", true)) {
               text = context.getString(R.string.music_play_error_resolve);
            } else {
               Pattern pattern = Pattern.compile("audio http (\\d+)");
               Matcher matcher = pattern.matcher(message);
               kotlin.text.MatchResult match = new kotlin.text.Regex(pattern).find(message, 0);
               if (match != null) {
                  String code = (String)CollectionsKt.getOrNull(match.getGroupValues(), 1);
                  if (code != null) {
                     // toIntOrNull gives null for digits beyond the int range, such as
                     // "99999999999". Then result stays null and the timeout or generic message is
                     // used.
                     result = StringsKt.toIntOrNull(code, 10);
                  }
               }
               if (result != null) {
                  text = context.getString(R.string.music_play_error_http, result);
               } else if (!StringsKt.contains(message, "timeout", true) && !StringsKt.contains(message, "Timeout", true)) {
                  text = context.getString(R.string.music_play_error_generic);
               } else {
                  text = context.getString(R.string.music_play_error_timeout);
               }
            }
            // The state is not changed in place. The copy keeps queue, index, song, position and
            // duration, sets the three boolean flags to false and carries the chosen message.
            return controller.copy(controller.getQueue(), controller.getIndex(), controller.song, false, false, controller.position, controller.duration, text, false);
         }
         case 20: {
            MusicPlaylistItemDao_Impl store = (MusicPlaylistItemDao_Impl)this.reference;
            MusicPlaylistItemEntity entity = (MusicPlaylistItemEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            store.insertAdapter.insert(connection, entity);
            return Unit.INSTANCE;
         }
         case 21: {
            MusicPlaylistDao_Impl store = (MusicPlaylistDao_Impl)this.reference;
            MusicPlaylistEntity entity = (MusicPlaylistEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            // Returns the id of the new playlist row, as case 0 does for events.
            return store.insertAdapter.insertAndReturnId(connection, entity);
         }
         case 22: {
            Job job = (Job)this.reference;
            ConstraintsController controller = (ConstraintsController)this.reference2;
            ConstraintEvent event = (ConstraintEvent)p;
            // The job is cancelled first, and the event is then forwarded through the controller
            // cast to ConstraintsChannel; a controller of any other type fails that cast.
            job.cancel(null);
            ((ConstraintsChannel)controller).send(event);
            return Unit.INSTANCE;
         }
         case 23: {
            NovelHistoryDao_Impl store = (NovelHistoryDao_Impl)this.reference;
            NovelHistoryEntity entity = (NovelHistoryEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            store.insertAdapter.insert(connection, entity);
            return Unit.INSTANCE;
         }
         case 24: {
            NovelShelfDao_Impl store = (NovelShelfDao_Impl)this.reference;
            NovelShelfEntity entity = (NovelShelfEntity)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            store.insertAdapter.insert(connection, entity);
            return Unit.INSTANCE;
         }
         case 25: {
            EntityInsertAdapter insertAdapter = (EntityInsertAdapter)this.reference;
            List list = (List)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            // Inserts the whole list through the single captured adapter on this connection; an
            // empty list inserts nothing.
            insertAdapter.insert(connection, list);
            return Unit.INSTANCE;
         }
         case 26: {
            PreferenceStore store = (PreferenceStore)this.reference;
            Preference preference = (Preference)this.reference2;
            SQLiteConnection connection = (SQLiteConnection)p;
            store.insertAdapter.insert(connection, preference);
            return Unit.INSTANCE;
         }
         case 27: {
            SecureDnsController dnsController = (SecureDnsController)this.reference;
            DnsQuery query = (DnsQuery)this.reference2;
            LookupState state = (LookupState)p;
            Unit unit = Unit.INSTANCE;
            // A finished lookup state is ignored, and so is a call while a lookup job is still
            // active.
            if (!state.finished) {
               Job lookupJob = (Job)dnsController.lookupJob;
               // Start a new lookup only when none is running.
               if (lookupJob == null || !lookupJob.isActive()) {
                  // The job runs in the host activity's lifecycle scope, so it is cancelled when
                  // that lifecycle is destroyed. The host must be a MainActivity for this cast.
                  dnsController.lookupJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope((MainActivity)dnsController.host), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AsyncTaskBlock(dnsController, query, state, null, 12));
               }
            }
            return unit;
         }
         case 28: {
            List list = (List)this.reference;
            PendingRegistry registry = (PendingRegistry)this.reference2;
            Throwable cause = (Throwable)p;
            // Every deferred in the list gets the same outcome: the failure cause, or Unit on
            // success.
            if (cause != null) {
               Iterator iterator = list.iterator();
               while(iterator.hasNext()) {
                  ((CompletableDeferred)iterator.next()).completeExceptionally(cause);
               }
            } else {
               Iterator iterator = list.iterator();
               while(iterator.hasNext()) {
                  ((CompletableDeferred)iterator.next()).complete(Unit.INSTANCE);
               }
            }
            // Entries leave the pending set only after every deferred above has been completed.
            // removeAll drops each listed item while holding the registry's lock.
            synchronized(registry.lock) {
               registry.pending.removeAll(list);
            }
            return Unit.INSTANCE;
         }
         default: {
            HashMap map = (HashMap)this.reference;
            Resolver resolver = (Resolver)this.reference2;
            Progress progress = (Progress)p;
            // The progress object is the key. A missing entry goes to Errors.illegalState, and
            // result stays null if that call returns.
            Object value = map.get(progress);
            if (value != null) {
               ResolverArgs args = (ResolverArgs)value;
               // The two stored values from the map entry are passed to resolve together with the
               // captured resolver, and its value is returned.
               result = progress.resolve(resolver, args.primary, args.secondary);
            } else {
               Errors.illegalState("Required value was null.");
            }
            return result;
         }
      }
   }
}

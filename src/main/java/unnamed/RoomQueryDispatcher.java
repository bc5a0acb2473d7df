/*
 * Implements one single-argument function per kind value, chosen by the switch in invoke. The
 * functions are small value conversions (host addresses, canonical paths, bytes to hex text,
 * attribute and token text) and database reads. Each read compiles a SQL statement on the given
 * connection, maps every row to an entity in a list, and closes the statement in a finally block.
 * The kind is fixed at construction, so an instance always performs the same function, and the
 * caller must pass the input type that case casts to. Any exception, checked or not, leaves invoke
 * unwrapped through rethrow.
 */
package unnamed;

import com.google.firebase.sessions.FirebaseSessionsComponent;
import com.renviro.app.data.HistoryEntity;
import com.renviro.app.data.music.MusicDownloadEntity;
import com.renviro.app.data.music.MusicFavoriteEntity;
import com.renviro.app.data.music.MusicHistoryEntity;
import com.renviro.app.data.music.MusicPlaylistEntity;
import com.renviro.app.data.novel.NovelHistoryEntity;
import com.renviro.app.data.novel.NovelShelfEntity;

import io.legado.app.utils.MD5Utils;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Every kind except 3 casts input to one specific type, so a mismatched input fails with
 * ClassCastException, which the catch in invoke passes on unchanged.
 */
public final class RoomQueryDispatcher implements qn1 {
   // Selects which of the functions below this instance performs.
   public final int kind;

   /**
    * kind is not checked here; any value outside 0 to 28 reaches the default branch, which reads
    * the shelf table.
    */
   public RoomQueryDispatcher(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object input) {
      try {
         // Each case returns directly, so no case falls through into the next one.
         switch (this.kind) {
            case 0: {
               InetAddress value = (InetAddress)input;
               String hostAddress = value.getHostAddress();
               if (hostAddress == null) {
                  hostAddress = value.toString();
               }

               return hostAddress;
            }
            case 1: {
               File value = (File)input;
               // getCanonicalFile resolves . and .. segments and symbolic links and can throw
               // IOException, which leaves invoke through the catch; for example a/./b/../c
               // becomes an absolute path ending in a/c.
               String absolutePath = value.getCanonicalFile().getAbsolutePath();
               return new CanonicalPath(absolutePath);
            }
            case 2: {
               SubscribedMiniApp value = (SubscribedMiniApp)input;
               return FirebaseSessionsComponent.MainModule.Companion.c(value);
            }
            case 3:
               // Identity function: the input object itself is returned.
               return input;
            case 4: {
               HistoryEntity value = (HistoryEntity)input;
               // Title and url go together as a two-element array, title first.
               return uf0.g(new String[]{value.title, value.url});
            }
            case 5: {
               DatabaseConnection connection = (DatabaseConnection)input;
               // Removes every row of the history table; the single step runs the delete, and the
               // finally block closes the statement even when step throws.
               SqlStatement statement = connection.compileStatement("DELETE FROM history");

               try {
                  statement.step();
               } finally {
                  statement.close();
               }

               return fx4.a;
            }
            case 6: {
               Byte value = (Byte)input;
               Object[] args = new Object[1];
               args[0] = value;
               args = Arrays.copyOf(args, 1);
               // Formats the byte as two lowercase hex digits; Formatter treats a negative Byte as
               // its unsigned value, so (byte) 10 gives 0a and (byte) -1 gives ff with no sign.
               return String.format("%02x", args);
            }
            case 7: {
               Byte value = (Byte)input;
               Object[] args = new Object[1];
               args[0] = value;
               args = Arrays.copyOf(args, 1);
               // Same as kind 6 but uppercase, so (byte) 10 gives 0A and (byte) -1 gives FF.
               return String.format("%02X", args);
            }
            case 8: {
               Attribute value = (Attribute)input;
               Node parent = value.parent;
               Attribute parentAttribute;
               // Returns null when the parent is absent or is a Node of any other type, so the
               // result is either an Attribute parent or null.
               if (parent instanceof Attribute) {
                  parentAttribute = (Attribute)parent;
               } else {
                  parentAttribute = null;
               }

               return parentAttribute;
            }
            case 9: {
               Attribute value = (Attribute)input;
               // Joins name and value with no quoting or spacing, so name id and value main give
               // id=main; a null part appears as the text null.
               return value.name + '=' + value.value;
            }
            case 10: {
               Token token = (Token)input;
               // Only capture group 1 of the matched token is looked up, under idref; the cast to
               // RegexToken fails for any other Token type.
               return PageStateLookup.lookup((String)((RegexToken)token).groups().get(1), "idref");
            }
            case 11: {
               Token value = (Token)input;
               RegexToken regexToken = (RegexToken)value;
               Integer code = mc4.h(16, (String)regexToken.groups().get(1));
               // When mc4.h returns null, the whole matched text is returned as it was, so an
               // unconverted token stays in the output.
               if (code != null) {
                  // A valid code point above 0xFFFF becomes a two-char surrogate pair, for example
                  // 0x1F600; an invalid value such as 0x110000 is instead cast to char, keeping
                  // only its low 16 bits, which here gives U+0000.
                  return Character.isValidCodePoint(code.intValue()) ? new String(Character.toChars(code.intValue())) : Character.valueOf((char)code.intValue()).toString();
               }

               return regexToken.matcher.group();
            }
            case 12: {
               Token value = (Token)input;
               RegexToken regexToken = (RegexToken)value;
               Integer code = mc4.i((String)regexToken.groups().get(1));
               // Same decoding as kind 11, but the group text is converted by mc4.i rather than
               // mc4.h with 16; a null result again returns the whole match.
               if (code != null) {
                  return Character.isValidCodePoint(code.intValue()) ? new String(Character.toChars(code.intValue())) : Character.valueOf((char)code.intValue()).toString();
               }

               return regexToken.matcher.group();
            }
            case 13: {
               Byte value = (Byte)input;
               Object[] args = new Object[1];
               args[0] = value;
               args = Arrays.copyOf(args, 1);
               // Same output as kind 6: two lowercase hex digits per byte.
               return String.format("%02x", args);
            }
            case 14:
               return MD5Utils.b((Byte)input);
            case 15:
               return MD5Utils.a((Byte)input);
            case 16: {
               Byte value = (Byte)input;
               Object[] args = new Object[1];
               args[0] = value;
               args = Arrays.copyOf(args, 1);
               return String.format("%02x", args);
            }
            case 17: {
               DatabaseConnection connection = (DatabaseConnection)input;
               // Loads every download row, newest downloadedAt first; the list is only built after
               // all column positions are resolved, and the statement closes in finally whether or
               // not mapping succeeds.
               SqlStatement statement = connection.compileStatement("SELECT * FROM download ORDER BY downloadedAt DESC");

               ArrayList downloads;
               try {
                  // Each column position is found by name once, before stepping, so the loop reads
                  // by index and does not depend on the column order SELECT * returns.
                  int trackKeyColumn = bf7.a(statement, "trackKey");
                  int sourceColumn = bf7.a(statement, "source");
                  int songmidColumn = bf7.a(statement, "songmid");
                  int nameColumn = bf7.a(statement, "name");
                  int singerColumn = bf7.a(statement, "singer");
                  int albumNameColumn = bf7.a(statement, "albumName");
                  int intervalColumn = bf7.a(statement, "interval");
                  int imgColumn = bf7.a(statement, "img");
                  int hashColumn = bf7.a(statement, "hash");
                  int strMediaMidColumn = bf7.a(statement, "strMediaMid");
                  int copyrightIdColumn = bf7.a(statement, "copyrightId");
                  int payloadJsonColumn = bf7.a(statement, "payloadJson");
                  int localPathColumn = bf7.a(statement, "localPath");
                  int byteSizeColumn = bf7.a(statement, "byteSize");
                  int downloadedAtColumn = bf7.a(statement, "downloadedAt");
                  downloads = new ArrayList();

                  // step advances to the next row and returns false after the last one, so an
                  // empty table yields an empty list, not null.
                  while (statement.step()) {
                     String trackKey = statement.getText(trackKeyColumn);
                     String source = statement.getText(sourceColumn);
                     String songmid = statement.getText(songmidColumn);
                     String name = statement.getText(nameColumn);
                     String singer = statement.getText(singerColumn);
                     String albumName = statement.getText(albumNameColumn);
                     String interval;
                     if (statement.isNull(intervalColumn)) {
                        interval = null;
                     } else {
                        interval = statement.getText(intervalColumn);
                     }

                     String img;
                     if (statement.isNull(imgColumn)) {
                        img = null;
                     } else {
                        img = statement.getText(imgColumn);
                     }

                     String hash;
                     if (statement.isNull(hashColumn)) {
                        hash = null;
                     } else {
                        hash = statement.getText(hashColumn);
                     }

                     String strMediaMid;
                     if (statement.isNull(strMediaMidColumn)) {
                        strMediaMid = null;
                     } else {
                        strMediaMid = statement.getText(strMediaMidColumn);
                     }

                     String copyrightId;
                     if (statement.isNull(copyrightIdColumn)) {
                        copyrightId = null;
                     } else {
                        copyrightId = statement.getText(copyrightIdColumn);
                     }

                     String payloadJson = statement.getText(payloadJsonColumn);
                     String localPath = statement.getText(localPathColumn);
                     // byteSize and downloadedAt are read as 64-bit longs with no null check.
                     long byteSize = statement.getLong(byteSizeColumn);
                     long downloadedAt = statement.getLong(downloadedAtColumn);
                     downloads.add(
                        new MusicDownloadEntity(
                           trackKey,
                           source,
                           songmid,
                           name,
                           singer,
                           albumName,
                           interval,
                           img,
                           hash,
                           strMediaMid,
                           copyrightId,
                           payloadJson,
                           localPath,
                           byteSize,
                           downloadedAt
                        )
                     );
                  }
               } finally {
                  statement.close();
               }

               return downloads;
            }
            case 18: {
               DatabaseConnection connection = (DatabaseConnection)input;
               // Same mapping as the download query minus localPath and byteSize, ordered by
               // addedAt with the newest favorite first.
               SqlStatement statement = connection.compileStatement("SELECT * FROM favorite ORDER BY addedAt DESC");

               ArrayList favorites;
               try {
                  int trackKeyColumn = bf7.a(statement, "trackKey");
                  int sourceColumn = bf7.a(statement, "source");
                  int songmidColumn = bf7.a(statement, "songmid");
                  int nameColumn = bf7.a(statement, "name");
                  int singerColumn = bf7.a(statement, "singer");
                  int albumNameColumn = bf7.a(statement, "albumName");
                  int intervalColumn = bf7.a(statement, "interval");
                  int imgColumn = bf7.a(statement, "img");
                  int hashColumn = bf7.a(statement, "hash");
                  int strMediaMidColumn = bf7.a(statement, "strMediaMid");
                  int copyrightIdColumn = bf7.a(statement, "copyrightId");
                  int payloadJsonColumn = bf7.a(statement, "payloadJson");
                  int addedAtColumn = bf7.a(statement, "addedAt");
                  favorites = new ArrayList();

                  while (statement.step()) {
                     String trackKey = statement.getText(trackKeyColumn);
                     String source = statement.getText(sourceColumn);
                     String songmid = statement.getText(songmidColumn);
                     String name = statement.getText(nameColumn);
                     String singer = statement.getText(singerColumn);
                     String albumName = statement.getText(albumNameColumn);
                     String interval;
                     if (statement.isNull(intervalColumn)) {
                        interval = null;
                     } else {
                        interval = statement.getText(intervalColumn);
                     }

                     String img;
                     if (statement.isNull(imgColumn)) {
                        img = null;
                     } else {
                        img = statement.getText(imgColumn);
                     }

                     String hash;
                     if (statement.isNull(hashColumn)) {
                        hash = null;
                     } else {
                        hash = statement.getText(hashColumn);
                     }

                     String strMediaMid;
                     if (statement.isNull(strMediaMidColumn)) {
                        strMediaMid = null;
                     } else {
                        strMediaMid = statement.getText(strMediaMidColumn);
                     }

                     String copyrightId;
                     if (statement.isNull(copyrightIdColumn)) {
                        copyrightId = null;
                     } else {
                        copyrightId = statement.getText(copyrightIdColumn);
                     }

                     String payloadJson = statement.getText(payloadJsonColumn);
                     long addedAt = statement.getLong(addedAtColumn);
                     favorites.add(
                        new MusicFavoriteEntity(
                           trackKey, source, songmid, name, singer, albumName, interval, img, hash, strMediaMid, copyrightId, payloadJson, addedAt
                        )
                     );
                  }
               } finally {
                  statement.close();
               }

               return favorites;
            }
            case 19: {
               DatabaseConnection connection = (DatabaseConnection)input;
               // The LIMIT is a placeholder bound below, so at most 50 rows come back, newest
               // playedAt first.
               SqlStatement play = connection.compileStatement("SELECT * FROM history ORDER BY playedAt DESC LIMIT ?");

               ArrayList history;
               try {
                  // Bind indexes are 1-based; this loop runs once and binds 50 to the single
                  // placeholder, which must happen before the first step.
                  for (int index = 1; index <= 1; index++) {
                     play.bindLong(index, 50L);
                  }

                  int trackKeyColumn = bf7.a(play, "trackKey");
                  int sourceColumn = bf7.a(play, "source");
                  int songmidColumn = bf7.a(play, "songmid");
                  int nameColumn = bf7.a(play, "name");
                  int singerColumn = bf7.a(play, "singer");
                  int albumNameColumn = bf7.a(play, "albumName");
                  int intervalColumn = bf7.a(play, "interval");
                  int imgColumn = bf7.a(play, "img");
                  int hashColumn = bf7.a(play, "hash");
                  int strMediaMidColumn = bf7.a(play, "strMediaMid");
                  int copyrightIdColumn = bf7.a(play, "copyrightId");
                  int payloadJsonColumn = bf7.a(play, "payloadJson");
                  int playedAtColumn = bf7.a(play, "playedAt");
                  history = new ArrayList();

                  while (play.step()) {
                     String trackKey = play.getText(trackKeyColumn);
                     String source = play.getText(sourceColumn);
                     String songmid = play.getText(songmidColumn);
                     String name = play.getText(nameColumn);
                     String singer = play.getText(singerColumn);
                     String albumName = play.getText(albumNameColumn);
                     String interval;
                     if (play.isNull(intervalColumn)) {
                        interval = null;
                     } else {
                        interval = play.getText(intervalColumn);
                     }

                     String img;
                     if (play.isNull(imgColumn)) {
                        img = null;
                     } else {
                        img = play.getText(imgColumn);
                     }

                     String hash;
                     if (play.isNull(hashColumn)) {
                        hash = null;
                     } else {
                        hash = play.getText(hashColumn);
                     }

                     String strMediaMid;
                     if (play.isNull(strMediaMidColumn)) {
                        strMediaMid = null;
                     } else {
                        strMediaMid = play.getText(strMediaMidColumn);
                     }

                     String copyrightId;
                     if (play.isNull(copyrightIdColumn)) {
                        copyrightId = null;
                     } else {
                        copyrightId = play.getText(copyrightIdColumn);
                     }

                     String payloadJson = play.getText(payloadJsonColumn);
                     // playedAt fills the last constructor argument, the place addedAt takes in
                     // the favorite query.
                     long playedAt = play.getLong(playedAtColumn);
                     history.add(
                        new MusicHistoryEntity(
                           trackKey, source, songmid, name, singer, albumName, interval, img, hash, strMediaMid, copyrightId, payloadJson, playedAt
                        )
                     );
                  }
               } finally {
                  play.close();
               }

               return history;
            }
            case 20: {
               String value = (String)input;
               // The same string is passed as both arguments.
               return sj0.z(value, value);
            }
            case 21: {
               String value = (String)input;
               boolean accepted;
               // An empty string is rejected without calling nc4.r; a non-empty string is accepted
               // only when nc4.r with [ and false returns false.
               if (value.length() > 0 && !nc4.r(value, "[", false)) {
                  accepted = true;
               } else {
                  accepted = false;
               }

               return accepted;
            }
            case 22: {
               String value = (String)input;
               // Wraps the string with a fixed 0L as the first TrackRef argument.
               return new TrackRef(0L, value);
            }
            case 23: {
               MusicPlaybackController value = (MusicPlaybackController)input;
               return MusicPlaybackController.copy$default(value, null, null, false, 0L, 0L, true, false, null, null, 959);
            }
            case 24: {
               MusicPlaybackController value = (MusicPlaybackController)input;
               // Side effect only: value is handed to the shared PlaybackStateHolder.flow, and
               // fx4.a is returned as in kind 5.
               PlaybackStateHolder.flow.k(null, value);
               return fx4.a;
            }
            case 25: {
               DatabaseConnection connection = (DatabaseConnection)input;
               // Playlists come back newest createdAt first; coverPath, remotePlaylistId,
               // syncState and lastSyncedAt are the columns that may be null.
               SqlStatement statement = connection.compileStatement("SELECT * FROM playlist ORDER BY createdAt DESC");

               ArrayList playlists;
               try {
                  int idColumn = bf7.a(statement, "id");
                  int nameColumn = bf7.a(statement, "name");
                  int descriptionColumn = bf7.a(statement, "description");
                  int coverPathColumn = bf7.a(statement, "coverPath");
                  int createdAtColumn = bf7.a(statement, "createdAt");
                  int remotePlaylistIdColumn = bf7.a(statement, "remotePlaylistId");
                  int syncStateColumn = bf7.a(statement, "syncState");
                  int lastSyncedAtColumn = bf7.a(statement, "lastSyncedAt");
                  playlists = new ArrayList();

                  while (statement.step()) {
                     long id = statement.getLong(idColumn);
                     String name = statement.getText(nameColumn);
                     String description = statement.getText(descriptionColumn);
                     String coverPath;
                     if (statement.isNull(coverPathColumn)) {
                        coverPath = null;
                     } else {
                        coverPath = statement.getText(coverPathColumn);
                     }

                     long createdAt = statement.getLong(createdAtColumn);
                     String remotePlaylistId;
                     if (statement.isNull(remotePlaylistIdColumn)) {
                        remotePlaylistId = null;
                     } else {
                        remotePlaylistId = statement.getText(remotePlaylistIdColumn);
                     }

                     String syncState;
                     if (statement.isNull(syncStateColumn)) {
                        syncState = null;
                     } else {
                        syncState = statement.getText(syncStateColumn);
                     }

                     Long lastSyncedAt;
                     if (statement.isNull(lastSyncedAtColumn)) {
                        lastSyncedAt = null;
                     } else {
                        // lastSyncedAt is boxed into a Long so a NULL column can stay null instead
                        // of being read as a number.
                        lastSyncedAt = Long.valueOf(statement.getLong(lastSyncedAtColumn));
                     }

                     playlists.add(new MusicPlaylistEntity(id, name, description, coverPath, createdAt, remotePlaylistId, syncState, lastSyncedAt));
                  }
               } finally {
                  statement.close();
               }

               return playlists;
            }
            case 26: {
               File value = (File)input;
               // isFile is false for directories and for paths that do not exist.
               return value.isFile();
            }
            case 27: {
               Map.Entry it = (Map.Entry)input;
               Object entryValue = it.getValue();
               String text;
               // byte[] values are joined with comma separators through ArraySets.joinBytes,
               // because String.valueOf on an array prints only its type and hash code; any other
               // value, null included, goes through String.valueOf.
               if (entryValue instanceof byte[]) {
                  text = ArraySets.joinBytes((byte[])entryValue, ", ", null, 56);
               } else {
                  text = String.valueOf(it.getValue());
               }

               // Each entry becomes one indented line: a key named X with value 1 gives two spaces
               // followed by X = 1.
               return "  " + ((HeaderName)it.getKey()).name + " = " + text;
            }
            case 28: {
               DatabaseConnection connection = (DatabaseConnection)input;
               // Novel reading history, capped at the 100 most recently updated rows by a LIMIT
               // written into the SQL, not bound as in kind 19.
               SqlStatement statement = connection.compileStatement("SELECT * FROM history ORDER BY updatedAt DESC LIMIT 100");

               ArrayList history;
               try {
                  int bookUrlColumn = bf7.a(statement, "bookUrl");
                  int originColumn = bf7.a(statement, "origin");
                  int originNameColumn = bf7.a(statement, "originName");
                  int nameColumn = bf7.a(statement, "name");
                  int authorColumn = bf7.a(statement, "author");
                  int introColumn = bf7.a(statement, "intro");
                  int tocUrlColumn = bf7.a(statement, "tocUrl");
                  int chapterIndexColumn = bf7.a(statement, "chapterIndex");
                  int chapterTitleColumn = bf7.a(statement, "chapterTitle");
                  int scrollOffsetColumn = bf7.a(statement, "scrollOffset");
                  int updatedAtColumn = bf7.a(statement, "updatedAt");
                  history = new ArrayList();

                  while (statement.step()) {
                     String bookUrl = statement.getText(bookUrlColumn);
                     String origin = statement.getText(originColumn);
                     String originName = statement.getText(originNameColumn);
                     String name = statement.getText(nameColumn);
                     String author = statement.getText(authorColumn);
                     String intro = statement.getText(introColumn);
                     String tocUrl = statement.getText(tocUrlColumn);
                     // chapterIndex is read as a long and narrowed to int, and scrollOffset read
                     // as a double and narrowed to float, to fit the entity's field types; a value
                     // beyond int range would wrap.
                     int chapterIndex = (int)statement.getLong(chapterIndexColumn);
                     String chapterTitle = statement.getText(chapterTitleColumn);
                     float scrollOffset = (float)statement.getDouble(scrollOffsetColumn);
                     long updatedAt = statement.getLong(updatedAtColumn);
                     history.add(new NovelHistoryEntity(bookUrl, origin, originName, name, author, intro, tocUrl, chapterIndex, chapterTitle, scrollOffset, updatedAt));
                  }
               } finally {
                  statement.close();
               }

               return history;
            }
            // Any kind not matched above, negative values included, reads the whole shelf table,
            // newest updatedAt first, with the same columns as kind 28 but no row limit.
            default: {
               DatabaseConnection connection = (DatabaseConnection)input;
               SqlStatement statement = connection.compileStatement("SELECT * FROM shelf ORDER BY updatedAt DESC");

               ArrayList shelf;
               try {
                  int bookUrlColumn = bf7.a(statement, "bookUrl");
                  int originColumn = bf7.a(statement, "origin");
                  int originNameColumn = bf7.a(statement, "originName");
                  int nameColumn = bf7.a(statement, "name");
                  int authorColumn = bf7.a(statement, "author");
                  int introColumn = bf7.a(statement, "intro");
                  int tocUrlColumn = bf7.a(statement, "tocUrl");
                  int chapterIndexColumn = bf7.a(statement, "chapterIndex");
                  int chapterTitleColumn = bf7.a(statement, "chapterTitle");
                  int scrollOffsetColumn = bf7.a(statement, "scrollOffset");
                  int updatedAtColumn = bf7.a(statement, "updatedAt");
                  shelf = new ArrayList();

                  while (statement.step()) {
                     String bookUrl = statement.getText(bookUrlColumn);
                     String origin = statement.getText(originColumn);
                     String originName = statement.getText(originNameColumn);
                     String name = statement.getText(nameColumn);
                     String author = statement.getText(authorColumn);
                     String intro = statement.getText(introColumn);
                     String tocUrl = statement.getText(tocUrlColumn);
                     int chapterIndex = (int)statement.getLong(chapterIndexColumn);
                     String chapterTitle = statement.getText(chapterTitleColumn);
                     float scrollOffset = (float)statement.getDouble(scrollOffsetColumn);
                     long updatedAt = statement.getLong(updatedAtColumn);
                     shelf.add(new NovelShelfEntity(bookUrl, origin, originName, name, author, intro, tocUrl, chapterIndex, chapterTitle, scrollOffset, updatedAt));
                  }
               } finally {
                  statement.close();
               }

               return shelf;
            }
         }
      } catch (Throwable thrown) {
         // Catching Throwable means errors and checked exceptions such as the IOException from
         // kind 1 both pass through unwrapped; each statement's finally block has already run by
         // this point.
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions unchanged without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Erasure makes this cast unchecked at run time, so no ClassCastException occurs; the method
      // never returns, and its RuntimeException return type exists only so invoke can write throw
      // rethrow(thrown).
      throw (T)thrown;
   }
}

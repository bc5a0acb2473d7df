/*
 * Packs small behaviours behind several callback interfaces. The final kind field, set at
 * construction, picks the branch each method takes. createConstructor loads media extension
 * extractors by reflection, and createExtractors builds a fresh extractor array. extract forwards
 * a Context to one of four registrar helpers. invoke either touches a resource handle or acts on a
 * PlaybackController. The static throw helpers build a message and always throw, some through
 * sneakyThrow so that checked exceptions escape without a throws clause.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.RejectedExecutionException;

public final class MultiRoleDelegate implements ListenerEvent, Releasable, ListenerFlagsEvent, LibraryVersionComponent.VersionExtractor, FailureHandler, ExtractorProvider {
  public final int kind;

  public MultiRoleDelegate(int i) {
    this.kind = i;
  }

  /**
   * The config is ignored; kind becomes 13, which takes the default branch of every switch.
   */
  public MultiRoleDelegate(ExtractorConfig extractorConfig) {
    this.kind = 13;
  }

  /**
   * Each throw helper appends its argument to message. They are declared void but never return
   * normally.
   */
  public static void throwIllegalArgument(int i, String message) {
    throw new IllegalArgumentException(new StringBuilder(message).append(i).toString());
  }

  public static void throwAlreadyAttached(FragmentState fragmentState, String message) {
    throw new IllegalStateException(new StringBuilder(message).append(fragmentState.toString()).append(" is already attached to a FragmentManager.").toString());
  }

  public static void throwShuttingDown(Object obj) {
    throw new RejectedExecutionException(obj + " is shutting down");
  }

  public static void throwFragmentError(Object obj, Object obj2) {
    throw new FragmentException("Fragment " + obj + obj2);
  }

  public static void throwIllegalState(Object obj, Object obj2, String message) {
    throw new IllegalStateException(new StringBuilder(message).append(obj).append(obj2).toString());
  }

  public static void throwFileNotFound(Object filename, String message) {
    // FileNotFoundException is checked; sneakyThrow rethrows it unchanged, and the leading throw
    // only tells the compiler that the statement cannot complete.
    throw sneakyThrow(new FileNotFoundException(new StringBuilder(message).append(filename).toString()));
  }

  /**
   * suffixChar is cast to char, so 33 appends '!'.
   */
  public static void throwIllegalArgumentChar(Object obj, String message, int suffixChar) {
    throw new IllegalArgumentException(new StringBuilder(message).append(obj).append((char) suffixChar).toString());
  }

  public static void throwIndexOutOfBounds(String message) {
    throw new IndexOutOfBoundsException(message);
  }

  public static void throwIllegalArgumentValue(Object obj, String message) {
    throw new IllegalArgumentException(new StringBuilder(message).append(obj).toString());
  }

  public static void throwIo(String message) {
    throw sneakyThrow(new IOException(message));
  }

  public Constructor createConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    switch (this.kind) {
      case 3:
        // Kind 3 returns the FLAC extractor's int-argument constructor only when
        // FlacLibrary.isAvailable() returns TRUE, and null otherwise. A missing class reaches the
        // caller as ClassNotFoundException.
        return Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null)) ? Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(int.class) : null;
      default:
        // Every other kind returns the MIDI extractor's no-argument constructor.
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor();
    }
  }

  @Override
  public Extractor[] createExtractors() {
    // Kind 21 yields an AudioExtractor and all other kinds a DefaultExtractor; each call makes a
    // new array and a new instance.
    switch (this.kind) {
      case 21:
        return new Extractor[]{new AudioExtractor()};
      default:
        return new Extractor[]{new DefaultExtractor()};
    }
  }

  @Override
  public void attachTo(Object obj, EventFlags eventFlags) {
    ((PlaybackController) obj).attachOutput(new ExtractorOutputAdapter(eventFlags));
  }

  @Override
  public String extract(Object obj) {
    // obj must be a Context. Kinds 16, 17 and 18 and the default each pass it to a different
    // registrar helper.
    switch (this.kind) {
      case 16:
        Context ctx = (Context) obj;
        return FirebaseCommonRegistrar.c(ctx);
      case 17:
        Context ctx2 = (Context) obj;
        return FirebaseCommonRegistrar.b(ctx2);
      case 18:
        Context ctx3 = (Context) obj;
        return FirebaseCommonRegistrar.d(ctx3);
      default:
        Context ctx4 = (Context) obj;
        return FirebaseCommonRegistrar.a(ctx4);
    }
  }

  @Override
  public void invoke(Object obj) {
    switch (this.kind) {
      // Kinds 0–2 only call getClass, which throws NullPointerException on a null handle and has
      // no other effect.
      case 0:
        ((ResourceHandle) obj).getClass();
        break;
      case 1:
        ((ResourceHandle) obj).getClass();
        break;
      case 2:
        ((ResourceHandle) obj).getClass();
        break;
      case 12:
        PlaybackController playbackController = (PlaybackController) obj;
        // Kind 12 reports a release-timeout error instead of releasing; every kind other than 0–2
        // and 12 releases the player.
        playbackController.reportError(new PlaybackError(2, new StateException("Player release timed out.", 6), 1003));
        break;
      default:
        PlaybackController playbackController2 = (PlaybackController) obj;
        playbackController2.releasePlayer();
    }
  }

  @Override
  public void onFailure(Exception exc) {
    FirebaseCrashlytics.a(exc);
  }

  @Override
  public void release() {
  }

  /** Throws a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // At call sites T is inferred as an unchecked type, and the cast is erased, so any Throwable
    // is thrown as it is.
    throw (T) thrown;
  }
}

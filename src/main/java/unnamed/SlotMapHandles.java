package unnamed;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

import org.mozilla.javascript.SlotMap;
import org.mozilla.javascript.SlotMapOwner;

/** Looks up a {@link VarHandle} for the {@code slotMap} field of {@link SlotMapOwner}. */
public abstract class SlotMapHandles {
  /**
   * Throws NoSuchFieldException if slotMap is absent or not of type SlotMap, and
   * IllegalAccessException if lookup lacks access.
   */
  public static VarHandle findSlotMapHandle(final MethodHandles.Lookup lookup)
      throws IllegalAccessException, NoSuchFieldException {
    return lookup.findVarHandle(SlotMapOwner.class, "slotMap", SlotMap.class);
  }
}

package unnamed;

import java.util.LinkedHashSet;

public abstract class PendingRegistry {

  public static final LinkedHashSet entries = new LinkedHashSet();

  /** Guards pending. */
  public final Object lock = new Object();
  /** The tasks still waiting for their outcome. */
  public final LinkedHashSet pending = new LinkedHashSet();
}

package unnamed;

import java.util.LinkedHashSet;

public abstract class PendingRegistry {

  public static final LinkedHashSet entries = new LinkedHashSet();
}

package unnamed;

/** A row with an on/off switch, named by its id (a stored book source: its url). */
public final class ToggleItem {
    public final String id;

    public ToggleItem(String id) {
        this.id = id;
    }
}

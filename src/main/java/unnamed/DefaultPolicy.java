package unnamed;

/** A mutable int shared by the site-settings sheet's listeners: the working text zoom (percent). */
public final class DefaultPolicy {
    public int value;
}

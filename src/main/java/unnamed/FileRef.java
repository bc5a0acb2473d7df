package unnamed;

/** A mutable reference shared by listeners (the site-settings sheet keeps a PermissionState in it). */
public final class FileRef {
    public Object value;
}

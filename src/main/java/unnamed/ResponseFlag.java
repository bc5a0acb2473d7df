package unnamed;

/** Shared by the buttons and the cancel listener of one site-permission dialog. */
public final class ResponseFlag {
    public boolean handled;
}

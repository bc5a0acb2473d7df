package unnamed;

/** A sheet that can be closed, with the reason it closes for. */
public interface CloseableSheet {
    void close(int reason);
}

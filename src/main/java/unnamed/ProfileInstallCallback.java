package unnamed;

/**
 * Told what the profile installer did: that the profile is compressed, and the result code of an
 * install (with a Throwable or other payload).
 */
public interface ProfileInstallCallback {
    void onProfileCompressed();

    void onResultReceived(int stateCode, Object payload);
}

package unnamed;

/** A version name with its version code. */
public final class AppVersion {
    public final String name;
    public final int versionCode;

    public AppVersion(String name, int versionCode) {
        this.name = name;
        this.versionCode = versionCode;
    }
}

package unnamed;

/** The install payload an APK carries for activation: the install token the server checks. */
public final class InstallPayload {
    public final String token;

    public InstallPayload(String token) {
        this.token = token;
    }
}

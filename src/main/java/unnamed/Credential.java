package unnamed;

/** The installation credential the activation server issued, valid until expiresAt. */
public final class Credential {
    public final String installationPublicId;
    public final String token;
    public final long expiresAt;

    public Credential(String installationPublicId, String token, long expiresAt) {
        this.installationPublicId = installationPublicId;
        this.token = token;
        this.expiresAt = expiresAt;
    }
}

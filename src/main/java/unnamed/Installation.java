/*
 * Immutable record of one installation: its id, three AppVersion values (install, recorded,
 * previous), its origin, and the ids, key and queued flag of its first-open and upgrade analytics
 * events. Every field is final and is set only by the constructor, so recording a change means
 * building a new instance.
 */
package unnamed;

/** The stored installation identity and the versions and analytics events recorded for it. */
public final class Installation {
    public final String installationId;
    public final AppVersion installVersion;
    public final AppVersion recordedVersion;
    public final AppVersion previousVersion;
    public final String origin;
    public final String firstOpenEventId;
    public final boolean firstOpenQueued;
    public final String upgradeKey;
    public final String upgradeEventId;

    public Installation(String installationId, AppVersion installVersion, AppVersion recordedVersion, AppVersion previousVersion, String origin, String firstOpenEventId, boolean firstOpenQueued, String upgradeKey, String upgradeEventId) {
        this.installationId = installationId;
        this.installVersion = installVersion;
        this.recordedVersion = recordedVersion;
        this.previousVersion = previousVersion;
        this.origin = origin;
        this.firstOpenEventId = firstOpenEventId;
        this.firstOpenQueued = firstOpenQueued;
        this.upgradeKey = upgradeKey;
        this.upgradeEventId = upgradeEventId;
    }
}

package unnamed

/** The VPN-line list's line store; the list reads nothing from it (its lines come from RemoteConfigCache). */
class DownloadTaskStore

/* STAND-IN for firebase-sessions >= 2.1's SessionDataSerializer (only 2.0.7 is served, which lacks it): the type CallbackDispatcher2 kind 12 passes; it has no members the code calls. */
package com.google.firebase.sessions;

public final class SessionDataSerializer {
}

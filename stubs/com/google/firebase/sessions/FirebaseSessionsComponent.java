/* STAND-IN for firebase-sessions >= 2.1's FirebaseSessionsComponent (only 2.0.7 is served, which lacks it): just the MainModule companion function CallbackDispatcher2 kind 12 calls; it hands the event back. */
package com.google.firebase.sessions;

public interface FirebaseSessionsComponent {
    final class MainModule {
        public static final class Companion {
            public static Object d(SessionDataSerializer serializer, SessionEvent event) {
                return event;
            }
        }
    }
}

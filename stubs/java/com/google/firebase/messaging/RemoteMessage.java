// Stand-in for RemoteMessage of the Firebase Cloud Messaging SDK (firebase-messaging), which no
// registry here serves: a pushed data message, that is the key/value map of its data payload.
// The push host builds it from that map and hands it to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        // The map is kept as given, not copied, so a null map makes getData return null, which the
        // SDK's getData never does.
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}

// Stand-in for the push service's topics (the push service cannot be reached here): the device keeps
// the topics it subscribed to in the app's preferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instancia = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instancia;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("push", 0);
        Set<String> temas = new HashSet<>(prefs.getStringSet("temas", new HashSet<String>()));
        temas.add(topic);
        prefs.edit().putStringSet("temas", temas).commit();
        return Tasks.forResult(null);
    }
}

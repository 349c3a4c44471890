// Stand-in for the push service's instance id (the push service cannot be reached here): the device's
// token is made once, kept in the app's preferences, and handed out from there.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instancia = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instancia;
    }

    public Task<InstanceIdResult> getInstanceId() {
        getToken();
        return Tasks.forResult(new InstanceIdResult() { });
    }

    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("push", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}

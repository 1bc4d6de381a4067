// Stand-in for Firebase Cloud Messaging's base service, which no registry reachable here serves.
// The messaging host calls onNewToken on the app's subclass; this base does nothing with it.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

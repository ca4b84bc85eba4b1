/*
 * getInstance wraps the application context in a new instance on each call. register adds the
 * non-exported flag on Android 13 and later, and unregister must get the same receiver object.
 */
package broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

/** Registers the game services' connectivity receivers with the application. */
class NetworkMonitor private constructor(private val context: Context) {

    fun register(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED stops other apps from sending broadcasts to this receiver.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun unregister(receiver: BroadcastReceiver) = context.unregisterReceiver(receiver)

    companion object {
        // Using the application context, registrations do not hold an activity, and unregistering
        // goes through that same context.
        @JvmStatic
        fun getInstance(context: Context) = NetworkMonitor(context.applicationContext)
    }
}

package de.renmezo.oasisplayer.oasiscore

import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renmezo.oasisplayer.utils.Utils

// Opens a clickthrough URL in an external activity; does nothing on TV devices
fun createOpenClickthroughTarget(appContext: Context): (String?)->Unit {

    return {
        // A null URL and TV devices both make the returned callback a no-op, so callers never need
        // to check first.
        url: String? -> if(url != null && !Utils.isTV(appContext)) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Required because appContext may not be an Activity; starting from a non-Activity
            // context without a new task throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(intent)
        }
    }
}

/*
 * Backs a Quick Settings tile that mirrors and toggles a global group presence flag. While the
 * tile is listening, its state is recomputed from the activation status and the stored presence.
 * Tapping it leaves the tile unchanged and broadcasts a switch request limited to the app's own
 * package. Adding the tile asks the system to start listening so the state is filled in right
 * away.
 */
package com.torvitec.rainbow.smartcallcontrol.services

import android.content.ComponentName
import android.content.Intent
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import app.config.ActivationStatusText
import app.config.AppLog
import app.config.Preferences

class CustomTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        // Called when this tile moves into a listening state.
        val tile = qsTile
        // Change the tile to match the service status.
        val lastGlobalGroupPresence = Preferences.lastGlobalGroupPresence
        // Activation takes priority: unless the status text is exactly READY, the tile is
        // unavailable whatever the presence is; only then does the stored flag choose active or
        // inactive.
        tile.state =
            if(ActivationStatusText.activationState != "READY") Tile.STATE_UNAVAILABLE
            else if(lastGlobalGroupPresence) Tile.STATE_ACTIVE
            else Tile.STATE_INACTIVE
        // Without updateTile the new state is not pushed to the system UI.
        tile.updateTile()

        AppLog.logDebug(TAG, "onStartListening: Called when this tile moves into a listening state. State : ${tile.state}")
    }

    override fun onStopListening() {
        super.onStopListening()
        AppLog.logDebug(TAG, "onStopListening: Called when this tile moves out of the listening state.")
    }

    override fun onTileAdded() {
        super.onTileAdded()
        TileService.requestListeningState(MyApplication.appContext, ComponentName(MyApplication.appContext, CustomTileService::class.java))
        AppLog.logDebug(TAG, "onTileAdded: Called when the user adds this tile to Quick Settings.")
    }

    override fun onTileRemoved() {
        super.onTileRemoved()
        AppLog.logDebug(TAG, "onTileRemoved: Called when the user removes this tile from Quick Settings.")
    }

    override fun onClick() {
        super.onClick()
        AppLog.logDebug(TAG, "onClick")
        Intent("com.torvitec.rainbow.smartcallcontrol.services").apply {
            `package` = "com.torvitec.rainbow.smartcallcontrol"
            action = "SWITCH_GLOBALGROUP_PRESENCE"
            sendBroadcast(this)
        }
    }

    companion object {
        private const val TAG = "CustomTileService"
    }
}

/*
 * Shows a timed prompt with up to two answer buttons over the lock screen, built from intent
 * extras, and keeps the screen on while it is shown. onCreate inflates the layout, checks that
 * every needed view is present, sets the message text and shows only the buttons whose labels are
 * non-empty. Each shown button gets a listener that carries the response id. A runnable is posted
 * on the main looper after the given number of seconds. sendResponse posts the chosen button as a
 * #RESPONSEINFO chat message to the conversation of the configured group.
 */
package com.torvitec.rainbow.smartcallcontrol

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.config.AppLog
import app.config.ConversationCache
import app.config.MyConfiguration
import app.ui.SectionViews
import app.ui.callbacks.ActivityFinishOrLatchRunnable
import app.ui.callbacks.DialogChoiceOneListener
import app.ui.callbacks.DialogChoiceTwoListener
import infrastructure.Infrastructure.InstanceHolder

import androidx.appcompat.app.AppCompatActivity

class DialogActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate and used to reach the views afterwards.
     */
    private lateinit var activityDialogBinding: SectionViews

    private val tag = DialogActivity::class.java.simpleName
    private val responseInfoPrefix = "#RESPONSEINFO"

    companion object {
        const val NO_FLAGS: Int = 0
    }

    override fun onAttachedToWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.logDebug(tag, "onCreate")
        val inflater = layoutInflater
        // Inflated without a parent so it can be passed straight to setContentView.
        val container: View = inflater.inflate(R.layout.activity_dialog, null, false)

        // every view of the layout is required
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(id))

        // A missing view throws a NullPointerException naming its resource, so a broken layout
        // fails at once in onCreate.
        val primaryButton: Button = container.findViewById<Button>(R.id.button1) ?: missingView(R.id.button1)
        val secondaryButton: Button = container.findViewById<Button>(R.id.button2) ?: missingView(R.id.button2)
        val buttonsLayout: LinearLayout = container.findViewById<LinearLayout>(R.id.buttons_layout) ?: missingView(R.id.buttons_layout)
        val titleView: TextView = container.findViewById<TextView>(R.id.message_textview) ?: missingView(R.id.message_textview)
        // permissions_layout is only checked for presence and is not kept.
        container.findViewById<LinearLayout>(R.id.permissions_layout) ?: missingView(R.id.permissions_layout)

        // The cast requires the root of activity_dialog to be a RelativeLayout, or a
        // ClassCastException is thrown.
        activityDialogBinding = SectionViews(container as RelativeLayout, primaryButton, secondaryButton, buttonsLayout, titleView)
        setContentView(container)
        val myIntent = intent
        val title = myIntent.getStringExtra("message") ?: ""
        // A missing duration falls back to "10", which means ten seconds.
        val duration = myIntent.getStringExtra("duration") ?: "10"
        val responseId = myIntent.getStringExtra("id") ?: ""
        val buttonOne = myIntent.getStringExtra("button1") ?: ""
        val buttonTwo = myIntent.getStringExtra("button2").orEmpty()

        AppLog.logDebug(tag, "onCreate message:'$title' duration:'$duration' id:'$responseId' button1:'$buttonOne' button2:'${buttonTwo}'")

        // The header is shown when at least one label is present; otherwise it keeps the
        // visibility set in the layout.
        if (buttonOne.isNotEmpty() || buttonTwo.isNotEmpty()) {
            activityDialogBinding.header.visibility = View.VISIBLE
        }

        activityDialogBinding.title.text = title

        if (buttonOne.isNotEmpty()) {
            activityDialogBinding.primarySmallButton.visibility = View.VISIBLE
            activityDialogBinding.primarySmallButton.text = buttonOne
            activityDialogBinding.primarySmallButton.setOnClickListener(DialogChoiceOneListener(this, responseId))
        }
        if (buttonTwo.isNotEmpty()) {
            activityDialogBinding.secondarySmallButton.visibility = View.VISIBLE
            activityDialogBinding.secondarySmallButton.text = buttonTwo
            activityDialogBinding.secondarySmallButton.setOnClickListener(DialogChoiceTwoListener(this, responseId))
        }

        // These let the dialog appear over the keyguard and wake the display.
        setTurnScreenOn(true)
        setShowWhenLocked(true)

        // If duration is not an integer, for example "abc", a warning is logged and 10 seconds is
        // used. "30" gives a delay of 30 × 1000 = 30000 ms.
        var timeLimit = 10L
        try {
            timeLimit = duration.toInt().toLong()
        } catch (e: Exception) {
            AppLog.logWarn(tag, "onCreate duration:'$duration' $e")
        }
        Handler(Looper.getMainLooper()).postDelayed(ActivityFinishOrLatchRunnable(this, 0), timeLimit * 1000) // duration in seconds
    }

    fun sendResponse(id: String, button: String) {
        AppLog.logDebug(tag, "sendResponse: id:'$id' button:'$button'")
        val conversation = ConversationCache.getConversation(MyConfiguration.groupName)
        // For id "42" and button "1", the text sent is #RESPONSEINFO { "id":"42", "button":"1" }.
        InstanceHolder.getInstance().chatMgr.sendMessage(
            conversation,
            "$responseInfoPrefix { \"id\":\"$id\", \"button\":\"$button\" }")
    }
}

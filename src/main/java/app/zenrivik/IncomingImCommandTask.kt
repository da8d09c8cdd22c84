/*
 * Treats one incoming chat message as a remote command. Messages from senders other than the
 * configured bot names are dropped; the rest are optionally decrypted, stripped of a timestamp
 * prefix and dispatched on their first word to call, registration, status, log upload, popup and
 * reply actions on the service. State is shared through static fields (CallComponent.callNumber
 * and groupCallNumber, MyConfiguration.lastValue and globalGroupState) and through the service's
 * command history list. In global group mode a call needs three messages in order: the global
 * group command stores a number, a C2C command announces the call to the group, and a matching
 * group C2C message dials the stored number.
 */
package app.zenrivik

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import app.chat.TimeUtil
import app.config.AppLog
import app.config.ConversationCache
import app.config.MessageReadMarker
import app.config.MyConfiguration
import app.config.Preferences
import app.config.RsaDecrypter
import app.config.TriState
import app.files.RainbowFileDescriptor
import app.manager.ChatManager
import app.manager.Conversation
import app.manager.Message2
import com.torvitec.infra.xmpp.packetextension.outofband.OutOfBandExtension
import com.torvitec.rainbow.smartcallcontrol.CallComponent
import com.torvitec.rainbow.smartcallcontrol.MainActivity
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.R
import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService
import infrastructure.Infrastructure
import java.util.Date
import java.util.HashMap
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * Holds the service, which supplies the command names, settings and helpers used for dispatch,
 * along with the conversation that receives replies and the message being processed.
 */
class IncomingImCommandTask(
    private val service: RainbowConnectionService,
    private val recipient: Conversation,
    private val message: Message2
) : Runnable {

    override fun run() {
        val TAG = "RainbowConnectionService"

        // A message without a JID is only logged; like the wrong-sender case below, it adds
        // nothing to the command history, but the delayed ForcedConnectTask at the end is still
        // posted.
        if (message.jid == null) {
            AppLog.logDebug(TAG, "doOnImReceived Wrong jid, ignore")
        } else if (message.jid != MyConfiguration.botName && message.jid != MyConfiguration.adminBotName && !MyConfiguration.botNameList.contains(
                message.jid!!
            )
        ) {
            // Only botName, adminBotName or a member of botNameList may issue commands; anything
            // else is logged and dropped here.
            AppLog.logDebug(TAG, "doOnImReceived Wrong jid, ignore")
        } else {
            var messageContent = message.content ?: "" // retrieve raw input message text
            // The history entry starts from the raw text received, before decryption or prefix
            // removal, so encrypted commands are recorded in their ciphertext form. Branches below
            // append " -> outcome" to it.
            var messageForCmdHistory = messageContent
            if (messageForCmdHistory.isEmpty()) {
                messageForCmdHistory = "(no last message)"
            }
            AppLog.logDebug(
                TAG,
                "doOnImReceived messageContent:" + AppLog.describeCharSum(messageContent)
            )

            // The raw text is echoed on screen only after the display-messages command has set
            // mainActivityVisible.
            if (service.mainActivityVisible) {
                MainActivity.displayMessage(2, messageContent, null)
            }

            // in encrypted mode, cleartext C2C commands are ignored
            val pubKey: String = MyConfiguration.pubKey
            // Once a public key is configured, plaintext that contains the C2C command is blanked,
            // so only a decrypted message can start a call. The empty text also skips the
            // decryption step below.
            if (pubKey.isNotEmpty()) {
                if (messageContent.contains(service.c2cCommand)) {
                    AppLog.logWarn(
                        TAG,
                        "doOnImReceived encryption required -> command C2C ignored"
                    )
                    messageContent = ""
                }
            }

            // With a key set, every non-empty message is put through decryption. If decrypt
            // throws, the exception is only logged, and messageContent stays as received and is
            // dispatched as it is.
            if (MyConfiguration.pubKey.isNotEmpty() && messageContent != "") {
                try {
                    val decryptedMessageContent = RsaDecrypter.decrypt(messageContent)
                    AppLog.logDebug(
                        TAG,
                        "doOnImReceived " + AppLog.describeCharSum(decryptedMessageContent)
                    )

                    // the decrypted content is used only if it carries a C2C command
                    if (decryptedMessageContent.contains(service.c2cCommand)) {
                        // If the decrypted text carries no C2C command, the received text is kept,
                        // so non-call commands such as help or state only take effect when sent in
                        // clear.
                        messageContent = decryptedMessageContent
                    }
                } catch (e: Exception) {
                    AppLog.logWarn(TAG, "doOnImReceived $e")
                }
            }

            // manage secured control messages
            if (messageContent.contains(service.c2cCommand)) {
                // Position 0 means the text starts with the command. Any other position is taken
                // as a timestamp prefix in front of it.
                val c2cIndex =
                    messageContent.indexOf(service.c2cCommand) // expected position 0
                AppLog.logDebug(
                    TAG,
                    "doOnImReceived extracted C2C command:" + AppLog.describeCharSum(
                        messageContent
                    ) + " timestamp:0"
                )
                // With a prefix, the text reads as the timestamp command, one separator character,
                // then digits up to the C2C command, possibly followed by a space.
                if (c2cIndex != 0) { // a timestamp prefix precedes the C2C command
                    try {
                        // For a timestamp command of length n, the digits start at index n + 1,
                        // just after the separator character, and end where the C2C command
                        // begins. For example, with n = 3 and the command at index 18,
                        // substring(4, 18) is taken and trimmed of the trailing space.
                        val timestampValue =
                            messageContent.substring(service.timestampCommand.length + 1, c2cIndex).trim()
                        // A non-numeric prefix throws NumberFormatException, which is caught
                        // below. The prefix then stays in place, so the text no longer starts with
                        // the C2C command and firstWord will not match it.
                        val timestamp: Long = timestampValue.toLong()
                        // This delta is only logged. The freshness check further down uses the
                        // message date and the current time, not the prefix timestamp.
                        val timestampDelta =
                            abs(((message.date?.time ?: 0L) - timestamp) - service.timeDeltaClientToServer)
                        // The prefix is cut off so the read-marking and first-word checks below
                        // see the command at position 0.
                        messageContent = messageContent.substring(c2cIndex)
                        AppLog.logDebug(TAG, "doOnImReceived timestampDelta:$timestampDelta")
                    } catch (e: Exception) {
                        AppLog.logWarn(TAG, "doOnImReceived malformed timestamp prefix $e")
                    }
                }
            }

            // messages other than C2C commands are marked as read right away
            val rootUser = ConversationCache.getConversation(MyConfiguration.botName)
            // C2C commands are not marked read here; the call branch marks them only when numbers
            // are present. Every other text, including unknown commands, is marked read now.
            if (!messageContent.startsWith(service.c2cCommand)) {
                MessageReadMarker.markRead(message)
            }

            // Message age is |(messageDate − now) − bias|. For example, a message dated 10,000 ms
            // ago with a bias of −9,500 gives |−10,000 + 9,500| = 500 ms. A missing date counts as
            // 0, which makes the age roughly the current epoch time, adjusted by the bias.
            val timeDeltaBetweenClientMessageAndRequest = abs(
                ((message.date?.time ?: 0L) - Date().time) - service.timeDeltaClientToServer
            )
            // These two values feed only the log line below. The age above uses Date() rather than
            // TimeUtil.
            val messageTimeMs: Long? = message.date?.time
            val currentTimeMs: Long = TimeUtil.currentTimeMillis()

            AppLog.logDebug(
                TAG,
                "doOnImReceived time of message:" + messageTimeMs +
                        ", current time:" + currentTimeMs + ", delta:" + timeDeltaBetweenClientMessageAndRequest
                        + ", content:" + AppLog.describeCharSum(message.content) + ", jid:" + AppLog.describeCharSum(message.jid)
            )

            // the first word of the message selects the command
            val firstWord = messageContent.substringBefore(' ')
            // substringBefore returns the whole text when there is no space, so a command sent
            // with no arguments still matches its name.
            if (firstWord == service.c2cCommand) {
                // Only C2C commands younger than minCallIntervalMs can start a call. Older ones
                // get a diagnostic reply and trigger a re-registration.
                if (timeDeltaBetweenClientMessageAndRequest < service.minCallIntervalMs) {
                    // extract from c2c command with possible spaces
                    val c2cCommandWithParams: String = messageContent.substring(service.c2cCommand.length)
                    val callNumbers = c2cCommandWithParams.replace(" ", "")

                    // With no digits left, the message stays unread and the history records that
                    // no call was launched.
                    if (callNumbers.isNotEmpty()) {
                        MessageReadMarker.markRead(message)
                        // Admin or list senders only get a toast showing the command. Calls are
                        // placed only for commands from the main bot.
                        if (message.jid != MyConfiguration.botName) {
                            service.showToast(messageContent)
                        } else if (MyConfiguration.globalGroupState == TriState.TRUE) {
                            AppLog.logDebug(
                                TAG,
                                "doOnImReceived " + service.c2cCommand + " start call later (globalGroup)"
                            )
                            CallComponent.callNumber = callNumbers
                            val rootGroup =
                                ConversationCache.getConversation(MyConfiguration.groupName)
                            service.sendMessageToConversation(
                                rootGroup, service.globalGroupC2cCommand +
                                        " { \"telnumber\":\"" + callNumbers + "\" }"
                            )
                        } else {
                            AppLog.logDebug(
                                TAG,
                                "doOnImReceived " + service.c2cCommand + " start call immediately"
                            )
                            // The stored number is cleared, so any later group announcement fails
                            // the non-empty-and-equal check below and cannot start a second call.
                            CallComponent.callNumber = ""
                            service.startCall(callNumbers)
                        }
                        messageForCmdHistory = "$messageForCmdHistory -> call launched"
                    } else {
                        AppLog.logWarn(TAG, "doOnImReceived call failed")
                        messageForCmdHistory = "$messageForCmdHistory -> call not launched"
                    }
                } else {
                    AppLog.logWarn(
                        TAG,
                        "doOnImReceived old message, ignore - send " + service.askRegisterCommand + " to synchronize time"
                    )
                    // The reply shows the raw difference between message and device time, the
                    // stored bias and the resulting age, all in milliseconds.
                    val msg = "wrong date, command ignored : server-client:" +
                            (((message.date?.time ?: 0L) - Date().time).toString() + " ms, bias:" + service.timeDeltaClientToServer
                                    + " ms, delta:" + timeDeltaBetweenClientMessageAndRequest + " ms")
                    service.sendMessageToConversation(recipient, msg)
                    messageForCmdHistory = "$messageForCmdHistory -> $msg"

                    AppLog.logDebug(TAG, "doOnImReceived " + service.c2cCommand + " calling sendMessageRegister")
                    // This follows the same clear-then-register sequence as the register command.
                    Preferences.clearLastRegister()
                    service.sendMessageRegister(rootUser)
                }
            } else if (firstWord == service.globalGroupC2cCommand) {
                // This is the text after the command, for example ` { "telnumber":"0612" }`.
                var callNumberJson = messageContent.substring(service.globalGroupC2cCommand.length)

                var pattern = Pattern.compile("[}{]")
                // Braces and then spaces are removed. For example, ` { "telnumber":"0612" }`
                // becomes `"telnumber":"0612"`.
                callNumberJson = pattern.matcher(callNumberJson).replaceAll("")
                val realCallNumber: String = callNumberJson.replace(" ", "")

                AppLog.logDebug(
                    TAG,
                    "doOnImReceived " + service.globalGroupC2cCommand + " callNumberJson:" + AppLog.describeCharSum(
                        realCallNumber
                    )
                )
                // Splitting on commas separates the pairs, so a value that contains a comma is cut
                // at that comma.
                val callNumberArray: List<String> =
                    realCallNumber.split(",")
                AppLog.logDebug(
                    TAG,
                    "doOnImReceived " + service.globalGroupC2cCommand + " dataChangedForMessage callNumberArray:" + AppLog.describeCharSum(
                        callNumberArray.toString()
                    )
                )
                var receivedTelNumberValue = ""
                // Each pair is split on ':' and stripped of quotes, so `"telnumber":"0612"` gives
                // name telnumber and value 0612. If several telnumber pairs appear, the last one
                // wins.
                for (callNumberPairStr in callNumberArray) {
                    // A pair without ':' is skipped, because index 1 does not exist.
                    val callNumberPairArray = callNumberPairStr.split(":")
                    if (callNumberPairArray.size < 2) {
                        continue
                    }
                    val callNumberPairName: String =
                        callNumberPairArray[0].replace("\"", "")
                    val callNumberPairValue: String =
                        callNumberPairArray[1].replace("\"", "")
                    AppLog.logDebug(
                        TAG,
                        "doOnImReceived " + service.globalGroupC2cCommand + " callNumberPairName:" + callNumberPairName + " callNumberPairValue:" + AppLog.describeCharSum(
                            callNumberPairValue
                        )
                    )
                    if (callNumberPairName == "telnumber") {
                        receivedTelNumberValue = callNumberPairValue
                    }
                }
                // The call starts only when the received number is non-empty and equals
                // CallComponent.callNumber. That field is set by the deferred C2C path and the
                // group C2C branch, and it is cleared by the immediate-call path.
                if (receivedTelNumberValue.isNotEmpty() && receivedTelNumberValue == CallComponent.callNumber) {
                    MessageReadMarker.markRead(message)
                    AppLog.logDebug(
                        TAG,
                        "doOnImReceived " + service.globalGroupC2cCommand + " launch call"
                    )
                    // The number dialed is MyConfiguration.lastValue, stored by the global group
                    // command, not the telnumber just received.
                    service.startCall(MyConfiguration.lastValue)
                } else {
                    AppLog.logDebug(
                        TAG,
                        "doOnImReceived " + service.globalGroupC2cCommand + " numbers do not match '$receivedTelNumberValue' '${CallComponent.callNumber}'"
                    )
                }
            } else if (firstWord == service.c2cGroupCommand) {
                // The text is split on single spaces and only the last element is used. A trailing
                // space therefore makes that element empty, and the second format check below
                // fails.
                val messageArgs: List<String> = messageContent.split(" ")
                // last arg is groupnumber;customernumber[;timestamp[;id]]
                if (messageArgs.size < 2) {
                    AppLog.logWarn(
                        TAG,
                        "doOnImReceived " + service.globalGroupC2cCommand + " args format do not match '" + service.globalGroupC2cCommand + " groupnumber;customer[;timestamp[;id]]'"
                    )

                } else {
                    // Only the first two ';' fields are read; any timestamp or id after them is
                    // ignored.
                    val lastArgs: List<String> = messageArgs[messageArgs.size - 1].split(";")
                    if (lastArgs.size < 2) {
                        AppLog.logWarn(
                            TAG,
                            "doOnImReceived " + service.globalGroupC2cCommand + " args format do not match 'COMMAND_GGC2C groupnumber;customer[;timestamp[;id]]'"
                        )
                    } else {
                        MessageReadMarker.markRead(message)
                        val groupNumber = lastArgs[0]
                        val customerNumber = lastArgs[1]
                        AppLog.logDebug(
                            TAG,
                            "doOnImReceived " + service.globalGroupC2cCommand + " launch call groupNumber:" + groupNumber + " customerNumber:" + customerNumber
                        )
                        // Both numbers go into the shared CallComponent fields before the group
                        // number is dialed. The stored customer number also lets a later
                        // globalGroupC2cCommand carrying that telnumber pass the match check.
                        CallComponent.callNumber = customerNumber
                        CallComponent.groupCallNumber = groupNumber
                        AppLog.logDebug(
                            TAG,
                            "doOnImReceived " + service.globalGroupC2cCommand + " define ggc2cCallNumber:" + CallComponent.callNumber + " ggc2cGroupNumber:" + CallComponent.groupCallNumber
                        )
                        service.startCall(groupNumber) // start call to group call
                    }
                }
            } else if (firstWord == service.registerCommand || firstWord == service.askRegisterCommand) {
                AppLog.logDebug(
                    TAG,
                    "doOnImReceived " + service.registerCommand + " calling sendMessageRegister"
                )
                // The register and ask-register commands behave the same: the stored registration
                // is cleared and a register message is sent to the main bot conversation.
                Preferences.clearLastRegister()
                service.sendMessageRegister(rootUser)
            } else if (firstWord == service.reconnectCommand) {
                AppLog.logDebug(
                    TAG,
                    "doOnImReceived call connectInWorkHours forced"
                )
                // The reconnect command passes true, while the check-connect command below calls
                // connectInWorkHours with its default argument.
                service.connectInWorkHours(true)
            } else if (firstWord == service.inTouchCommand) {
                AppLog.logInfo(
                    TAG,
                    "doOnImReceived activate INTOUCH feature"
                )
                // If the application instance or its component is null, the safe calls make this a
                // no-op.
                MyApplication.instance?.component?.activateInTouch()
            } else if (firstWord == service.askSharedCodeCommand) {
                service.shareRandomCode()
            } else if (firstWord == service.checkConnectCommand) {
                service.connectInWorkHours()
            } else if (firstWord == service.historyCommand) {
                // The reply lists earlier entries only, because this command's own entry is added
                // after dispatch.
                service.sendMessageToConversation(
                    recipient, service.messagesFromCmdHistory.toString()
                )
            } else if (firstWord == service.stateCommand || firstWord == service.checkPermissionsCommand) {
                // The state and check-permissions commands both reply with one report: connection
                // state, three feature flags and three permission checks read live from
                // PowerManager, Settings and the service.
                val encryptionState =
                    if (MyConfiguration.pubKey
                            .isEmpty()
                    ) "not activated" else "activated"
                val inTouchState =
                    if (MyConfiguration.isGlobalOrIntouch) "activated" else "not activated"
                val globalGroupState =
                    if (MyConfiguration.globalGroupState == TriState.TRUE) "activated" else "not activated"
                val canWriteSettingsBatteryOptimization: Boolean
                val canDrawOverlays: Boolean
                val hasCallLogPermission: Boolean
                val packageName: String = service.packageName
                val pm: PowerManager =
                    service.getSystemService(Context.POWER_SERVICE) as PowerManager
                canWriteSettingsBatteryOptimization =
                    pm.isIgnoringBatteryOptimizations(packageName)
                canDrawOverlays =
                    Settings.canDrawOverlays(service)
                hasCallLogPermission = RainbowConnectionService.ConnectionChecks.hasCallLogPermission()
                val msg = StringBuilder(
                    "Connection: " + service.appState
                            + "\nEncryption: " + encryptionState
                            + "\ninTouch: " + inTouchState
                            + "\nglobalGroup: " + globalGroupState
                            + "\nPermission battery : " + canWriteSettingsBatteryOptimization
                            + "\nPermission overlay : " + canDrawOverlays
                            + "\nPermission inTouch : " + hasCallLogPermission
                )
                service.sendMessageToConversation(recipient, msg.toString())
            } else if (firstWord == service.getLogCommand
                || firstWord == service.getLogsCommand
            ) {
                // The "preparing" notice is sent before the zip is built, so it arrives even if
                // zipping or upload fails.
                service.sendMessageToConversation(
                    recipient,
                    service.preparingLogCommand
                )
                val logZip = AppLog.createLogZip()
                AppLog.logDebug(TAG, "sendLogFile " + logZip.absolutePath)
                if (logZip.isFile) {
                    val fileAttr = OutOfBandExtension(
                        logZip.absolutePath, null,
                        logZip.name, 0L, 0.0F, 0, 1
                    )
                    val descriptor: RainbowFileDescriptor? =
                        Infrastructure.InstanceHolder.getInstance().fileServerMgr
                            .createFileDescriptor(fileAttr)
                    // Without a descriptor nothing is uploaded and only a warning is logged. The
                    // cleanup below is still scheduled.
                    if (descriptor != null) {
                        descriptor.localFile = logZip
                        AppLog.logDebug(
                            TAG,
                            "uploadFileToConversation fileName:" + descriptor.fileName + " id:" + descriptor.id
                        )

                        // The conversation is notified of the sending, and then the log-sent text
                        // goes out with the file descriptor attached.
                        Infrastructure.InstanceHolder.getInstance().chatMgr.notifySending(
                            recipient,
                            service.sendingLogCommand
                        )
                        val chatMgr: ChatManager = Infrastructure.InstanceHolder.getInstance().chatMgr
                        chatMgr.sendMessageToConversation(recipient, service.logSentCommand, descriptor)
                    } else {
                        AppLog.logWarn(TAG, "uploadFileToConversation fileDescriptor is null")
                    }
                } else {
                    AppLog.logWarn(TAG, "sendLogFile create zip file failed $logZip")
                }

                // The zip path is recorded in the history whether or not the upload started.
                messageForCmdHistory =
                    "$messageForCmdHistory -> $logZip"

                // LogFileCleanupTask is run with the zip 30,000 ms later on the main looper, on
                // every path through this branch.
                Handler(Looper.getMainLooper()).postDelayed(
                    LogFileCleanupTask(logZip, 0),
                    30000
                )
            } else if (firstWord == service.dateCommand ||
                firstWord == service.timeCommand
            ) {
                val clientDate = Date()
                // The bias is stored in milliseconds and reported in seconds.
                val timeBias = service.timeDeltaClientToServer / 1000
                val msg = "Client date : " + clientDate + "\nTime shift : " +
                        timeBias + " seconds"
                service.sendMessageToConversation(recipient, msg)
                messageForCmdHistory = "$messageForCmdHistory -> $msg"
            } else if (firstWord == service.versionCommand) {
                val msg =
                    service.versionCommand + " " + service.getResources()
                        .getString(R.string.app_name) + " 2.6.00"
                service.sendMessageToConversation(recipient, msg)
                messageForCmdHistory = "$messageForCmdHistory -> $msg"
            } else if (firstWord == service.helpCommand) {
                service.sendMessageToConversation(recipient, service.helpText)
            } else if (firstWord == service.globalGroupCommand) {
                AppLog.logDebug(
                    TAG,
                    "doOnImReceived " + service.globalGroupCommand + " " + AppLog.describeCharSum(
                        messageContent
                    )
                )
                // Everything after the first space, with all spaces removed, becomes lastValue and
                // turns global group mode on. Without a space nothing changes, although the
                // command still goes into the history.
                val separatorIndex = messageContent.indexOf(" ")
                if (separatorIndex >= 0) {
                    MyConfiguration.lastValue =
                        messageContent.substring(separatorIndex + 1).replace(" ", "")
                    AppLog.logDebug(
                        TAG,
                        "doOnImReceived " + service.globalGroupCommand + " number:" + AppLog.describeCharSum(
                            MyConfiguration.lastValue
                        )
                    )
                    MyConfiguration.globalGroupState = TriState.TRUE
                    service.updateStateNotification()
                }
            } else if (firstWord == service.showInfoCommand) {
                AppLog.logDebug("RainbowConnectionService", service.showInfoCommand + " " + messageContent)
                val payload: MutableMap<String, String> = HashMap<String, String>()
                try {
                    // Newlines are removed. The greedy ^.*[{] then drops everything up to the last
                    // '{', and [}].*$ drops everything from the first '}' onward. For example,
                    // `<cmd> {"message":"Hi","duration":"5"}` leaves
                    // `"message":"Hi","duration":"5"`.
                    if (messageContent.contains('{') && messageContent.contains('{')) {
                        // quick and dirty solution to remove newline characters
                        var payloadPattern = Pattern.compile("[\r\n]")
                        var conv = payloadPattern.matcher(messageContent).replaceAll("")
                        payloadPattern = Pattern.compile("^.*[{]")
                        conv = payloadPattern.matcher(conv).replaceAll("")
                        payloadPattern = Pattern.compile("[}].*$")
                        conv = payloadPattern.matcher(conv).replaceAll("")

                        // Splitting on ',' and then ':' means a value containing either character
                        // is cut. A part without ':' throws at subkeys[1]; the exception is caught
                        // below, and the keys parsed before it stay in payload.
                        val keys: List<String> = conv.split(",")
                        for (key in keys) {
                            val subkeys: List<String> = key.split(":")
                            val keyName = subkeys[0]
                            val keyValue = subkeys[1]
                            payload[keyName.trim(' ').trim('"')] = keyValue.trim(' ').trim('"')
                        }
                        AppLog.logDebug("SimpleJSON", "decode $payload")
                    } else {
                        AppLog.logDebug("SimpleJSON", "decode no json found in '$messageContent'")
                    }
                } catch (e: Exception) {
                    AppLog.logWarn("SimpleJSON", "decode malformed json in '$messageContent' $e")
                }
                // If no key could be parsed, the message is shown as plain text. For example,
                // "<cmd> hello" shows "hello" with duration "10" and the other fields empty.
                if (payload.size == 0) {
                    // text only, all other fields are left empty
                    val commandIndex = messageContent.indexOf(service.showInfoCommand)
                    // There must be at least one character after the separator that follows the
                    // command; otherwise nothing is shown.
                    if (commandIndex != -1 && messageContent.length > service.showInfoCommand.length + commandIndex + 1) {
                        val info: String =
                            messageContent.substring(service.showInfoCommand.length + commandIndex + 1)
                        RainbowConnectionService.showInfo(
                            "",
                            info,
                            "10",
                            "",
                            ""
                        )
                    }
                } else {
                    // extract json parameters and reset missing fields
                    val info = payload["message"] ?: ""
                    // Keys missing from the payload are passed to showInfo as empty strings.
                    val duration = payload["duration"] ?: ""
                    val button1 = payload["button1"] ?: ""
                    val button2 = payload["button2"] ?: ""
                    val id = payload["id"] ?: ""
                    RainbowConnectionService.showInfo(
                        id,
                        info,
                        duration,
                        button1,
                        button2
                    )
                }
            } else if (firstWord == service.whoAmICommand) {
                // The main bot and the admin bot each get their own description. Senders from
                // botNameList get the unknown-user text, and an error is logged.
                if (message.jid == MyConfiguration.botName) {
                    service.sendMessageToConversation(recipient, service.botText)
                } else if (message.jid == MyConfiguration.adminBotName) {
                    service.sendMessageToConversation(recipient, service.adminBotText)
                } else {
                    service.sendMessageToConversation(recipient, service.unknownUserText)
                    AppLog.logError(
                        TAG,
                        "doOnImReceived Unknown JID in conversation : " + message.jid
                    )
                }
            } else if (firstWord == service.displayMessagesCommand) {
                // This enables the on-screen echo above. Nothing in this task sets the flag back
                // to false.
                service.mainActivityVisible = true
            } else if (firstWord == service.hiBotCommand) {
                val answers = arrayOf(
                    "Hello",
                    "You have to ask specific questions",
                    "Weather is quite fine somewhere",
                    "Happy to help",
                    "Hope you are doing well"
                )
                // nextInt(0, 5) returns 0 to 4, which covers all five answers.
                val answer = answers[kotlin.random.Random.nextInt(0, 5)]
                service.sendMessageToConversation(recipient, answer)
            } else {
                // Unknown first words, and text blanked by the encryption rule, end up here.
                AppLog.logWarn(TAG, "onImReceived ignore invalid command")
                messageForCmdHistory = "$messageForCmdHistory -> ignore invalid command"
            }
            // Each dispatched message adds one entry, and the oldest is then dropped if the list
            // exceeds historySize, so a list within the limit stays within it.
            service.messagesFromCmdHistory.add(messageForCmdHistory)
            if (service.messagesFromCmdHistory.size > service.historySize) {
                service.messagesFromCmdHistory.removeAt(0)
            }
        }
        // This is posted on every run, including ignored messages, so ForcedConnectTask runs on
        // the main looper 20,000 ms after each message.
        Handler(Looper.getMainLooper()).postDelayed(
            ForcedConnectTask(service, 0),
            20000
        )
    }
}

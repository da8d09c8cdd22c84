/*
 * Runs one of two UI jobs, chosen by the kind given at construction, and casts the untyped target
 * to the type that job needs. Kind 0 reads the shared activation state string and puts the
 * matching localized message into the main screen's message text. Kind 1 walks a snapshot of the
 * voicemail list, fills in each entry's contact, then signals once that the list changed. Any
 * other kind does nothing. The caller must pair each kind with a target of the right class, or
 * run() fails with a ClassCastException.
 */
package app.ui.callbacks;

import android.content.Context;
import android.widget.TextView;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;
import com.torvitec.rainbow.smartcallcontrol.MyApplication;
import com.torvitec.rainbow.smartcallcontrol.R;

import app.config.ActivationStatusText;
import rest.voicemail.Voicemail;
import app.ui.MainScreenViews;
import list.ArrayItemList;
import app.handlers.VoicemailMgr;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

/**
 * Shared runnable: kind 0 shows the activation message, kind 1 fills voicemail contacts.
 */
public final class ActivationStatusRunnable implements Runnable {
    /**
     * Selects the job in run(): 0 and 1 are handled, and any other value is a no-op.
     */
    public final int kind;
    /**
     * A MainActivity for kind 0 or a VoicemailMgr for kind 1, stored untyped and cast in run().
     */
    public final Object target;

    public ActivationStatusRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                MainScreenViews mainActivityBinding = mainActivity.mainActivityBinding;
                // This is the fallback when no application instance is set, so the message view is
                // then set to an empty string instead of keeping its old text.
                String str = "";
                if (mainActivityBinding != null) {
                    TextView messageText = mainActivityBinding.messageText;
                    String activationState = ActivationStatusText.activationState;
                    // A String switch throws NullPointerException if activationState is null. Each
                    // of the three listed states maps to its own message, and any other value
                    // falls to default and shows the disconnected text.
                    switch (activationState) {
                        case "READY":
                            // Messages come from the application-wide context rather than the
                            // activity, so a null instance leaves str empty.
                            Context instance = MyApplication.instance;
                            if (instance != null) {
                                String string = instance.getString(R.string.service_activation_successful);
                                if (string != null) {
                                    str = string;
                                    break;
                                }
                            }
                            break;
                        case "BAD_CREDENTIAL":
                            Context instance2 = MyApplication.instance;
                            if (instance2 != null) {
                                String string2 = instance2.getString(R.string.service_activation_bad_credential);
                                if (string2 != null) {
                                    str = string2;
                                    break;
                                }
                            }
                            break;
                        case "MISSING_CREDENTIAL":
                            Context instance3 = MyApplication.instance;
                            if (instance3 != null) {
                                String string3 = instance3.getString(R.string.service_activation_missing_credential);
                                if (string3 != null) {
                                    str = string3;
                                    break;
                                }
                            }
                            break;
                        default:
                            Context instance4 = MyApplication.instance;
                            if (instance4 != null) {
                                String string4 = instance4.getString(R.string.service_activation_disconnected);
                                if (string4 != null) {
                                    str = string4;
                                    break;
                                }
                            }
                            break;
                    }
                    messageText.setText(str);
                    return;
                }
                // Reached only when the binding was never assigned. This call throws, so the throw
                // null after it is never reached and only ends the case for Java's flow rules.
                Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
                throw null;
            case 1:
                VoicemailMgr voicemailMgr = (VoicemailMgr) this.target;
                ArrayItemList<Voicemail> voicemailList = voicemailMgr.voicemailList;
                // Iterates what snapshot() returns rather than the list itself. Listeners are then
                // notified once after every entry is processed, not once per item.
                Iterator it = voicemailList.snapshot().iterator();
                while (it.hasNext()) {
                    voicemailMgr.fillVoicemailContact((Voicemail) it.next());
                }
                // Runs once after the loop, and still fires when the snapshot is empty.
                voicemailList.notifyChanged();
                return;
            default:
                break;
        }
    }
}

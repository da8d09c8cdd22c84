/*
 * Claims Jingle IQ requests for the given type and mode and passes each one to JingleIqTask on the
 * call manager's executor.
 */
package app.telephony

import com.torvitec.infra.manager.webrtc.CallManager
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler
import org.jivesoftware.smack.iqrequest.IQRequestHandler
import org.jivesoftware.smack.packet.IQ

//***** Handling JINGLE Iq Requests *****//
class JingleIqRequestHandler(
    private val telephonyMgr: CallManager,
    iqType: IQ.Type,
    iqMode: IQRequestHandler.Mode
) : AbstractIqRequestHandler("jingle", "urn:xmpp:jingle:1", iqType, iqMode) {

    /**
     * The result IQ is returned at once, before the submitted task has run.
     */
    override fun handleIQRequest(iqRequest: IQ): IQ {
        telephonyMgr.executor.submit(JingleIqTask(telephonyMgr, iqRequest))
        return IQ.createResultIQ(iqRequest)
    }
}

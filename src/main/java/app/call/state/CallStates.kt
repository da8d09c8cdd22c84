/*
 * Holds one shared instance of each phone state handler, so states switch to each other by
 * reference instead of creating new objects. Each handler extends BasePhoneManager and picks its
 * successor by passing one of these properties to buildNextState, so the instance stored here is
 * the one that receives later events. Because each state reached through this object is a single
 * shared instance, any field a state keeps, such as an outgoing session, survives between visits
 * and is seen by every path that enters it. All properties are assigned in textual order when the
 * object is first accessed.
 */
package app.call.state

/**
 * - Phone states are represented as object to be reused
 */

internal object CallStates {

    val initState: InitState = InitState()
    val initMakeCallState = InitMakeCallState()
    val initSecondMakeCallState = InitSecondMakeCallState()
    val makeCallRingingState: MakeCallRingingState = MakeCallRingingState()
    val makeSecondCallRingingState: MakeSecondCallRingingState =
        MakeSecondCallRingingState()
    val outgoingRingingState = OutgoingRingingState()
    val ringingIncomingEvsState: RingingIncomingEvsState = RingingIncomingEvsState()
    val doubleRingingIncomingEvsState: DoubleRingingIncomingEvsState =
        DoubleRingingIncomingEvsState()
    val ringingIncomingState: RingingIncomingState = RingingIncomingState()
    /**
     * Holds a RingingIncomingGsmState; InitState, PrivateCallState, OutgoingIncomingGsmState and
     * WaitIdleState move into that handler through this property.
     */
    val waitIdleState: RingingIncomingGsmState =
        RingingIncomingGsmState()
    /**
     * Holds a DoubleRingingIncomingGsmState, which RingingIncomingState enters on a held event;
     * the doubleRingingIncomingGsmState alias below returns this same object.
     */
    val eventState: DoubleRingingIncomingGsmState =
        DoubleRingingIncomingGsmState()
    /**
     * Holds a SimpleConversState; the conversState alias returns the same object, and several
     * states use it as their conversation or fallback target.
     */
    val privateCallState: SimpleConversState = SimpleConversState()
    val simpleDirectConversationState: SimpleDirectConversationState =
        SimpleDirectConversationState()
    val secondIncomingRingState: SecondIncomingRingState = SecondIncomingRingState()
    val secondIncomingRingGsmState: SecondIncomingRingGsmState =
        SecondIncomingRingGsmState()
    val secondIncomingRingEvsState: SecondIncomingRingEvsState =
        SecondIncomingRingEvsState()
    val secondOutgoingRingState: SecondOutgoingRingState = SecondOutgoingRingState()
    val doubleConversationState: DoubleConversationState = DoubleConversationState()
    val doubleIncomingRingState: DoubleIncomingRingState = DoubleIncomingRingState()
    /**
     * A WaitIdleState instance, also reachable as waitIdleState3.
     */
    val waitIdleState2 = WaitIdleState()
    val waitEvsConversActiveState: WaitEvsConversActiveState =
        WaitEvsConversActiveState()
    val waitEvsInitActiveState: WaitEvsInitActiveState = WaitEvsInitActiveState()
    val waitGsmConversActiveState = WaitGsmConversActiveState()
    val waitGsmSecondConversActiveState: WaitGsmSecondConversActiveState =
        WaitGsmSecondConversActiveState()
    /**
     * A PrivateCallState, entered from InitState on off hook or on unregistration with the GSM
     * phone off hook, and from MakePrivateCallState on off hook.
     */
    val makePrivateCallState2 = PrivateCallState()
    val outgoingIncomingState: OutgoingIncomingState = OutgoingIncomingState()
    val outgoingIncomingEvsState: OutgoingIncomingEvsState = OutgoingIncomingEvsState()
    val outgoingIncomingGsmState: OutgoingIncomingGsmState = OutgoingIncomingGsmState()
    val makePrivateCallState: MakePrivateCallState = MakePrivateCallState()
    val waitEvsSecondIncomingActiveState: WaitEvsSecondIncomingActiveState =
        WaitEvsSecondIncomingActiveState()
    val waitGsmSecondIncomingActiveState: WaitGsmSecondIncomingActiveState =
        WaitGsmSecondIncomingActiveState()
    val callbackState: CallbackState = CallbackState()
    val ringingOutgoingState: RingingOutgoingEvsState = RingingOutgoingEvsState()
    val waitGsmOutgoingRingingState: WaitGsmOutgoingRingingState = WaitGsmOutgoingRingingState()
    val waitEvsOutgoingRingingState: WaitEvsOutgoingRingingState =
        WaitEvsOutgoingRingingState()

    // Other names of the states above, as some states call them.
    val doubleRingingIncomingGsmState get() = eventState
    /**
     * These are getters, not copies: each read returns the instance stored in the target property,
     * so two aliases of one target, such as offHookState and callbackOffHookState, are the
     * identical object.
     */
    val offHookState get() = waitGsmConversActiveState
    val offHookGsmState get() = waitGsmSecondConversActiveState
    val offHookIncomingState get() = waitGsmSecondIncomingActiveState
    val callbackOffHookState get() = waitGsmConversActiveState
    val outgoingRingingGsmState get() = waitGsmOutgoingRingingState
    val ringingOutgoingGsmState get() = waitGsmOutgoingRingingState
    val doubleOutgoingRingingState get() = secondOutgoingRingState
    val conversState get() = privateCallState
    val secondIncomingConversState get() = secondIncomingRingState
    val waitEvsIdleState get() = waitEvsInitActiveState
    val waitIdleState3 get() = waitIdleState2

    /**
     * Runs after every property initializer above, because init blocks and initializers execute in
     * textual order, so the TransferToDeskphoneState constructor can already read those states; no
     * property here refers to the new instance.
     */
    init {
        // Created once together with the other states, not kept
        TransferToDeskphoneState()
    }
}

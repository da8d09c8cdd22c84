/*
 * Blind-transfers the call with the given id to a phone number through the group service, and
 * ignores the returned result.
 */
package app.phone

import app.network.api.RetrofitBuilder
import bribevik.DestinationRequest

suspend internal fun blindTransferTask(id: String, phoneNumber: String) {
    RetrofitBuilder.groupService.blindTransferCall(id, DestinationRequest(phoneNumber))
}

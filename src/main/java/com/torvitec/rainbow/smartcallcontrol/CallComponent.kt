/*
 * Holds two process-wide strings, empty until set, with no locking around them.
 */
package com.torvitec.rainbow.smartcallcontrol

/**
 * Numbers of the call in progress in global-group mode: the customer number that the group's #GGC2C echo must match,
 * and the group number dialled by #C2CGG.
 */
object CallComponent {
    var callNumber = ""
    var groupCallNumber = ""
}

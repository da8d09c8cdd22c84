/*
 * Marks a confuseractivated management element; it carries no data, so only its name matters.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

class ConfUserActivatedExtension : ManagementExtension() {

  override fun getElementName(): String {
    return ELEMENT
  }

  companion object {
    const val ELEMENT = "confuseractivated"
  }

}

/*
 * Fills a single DirectoryInfo from the child elements of a directory management element. Simple
 * fields take the element's text, the three phone-number lists and the tag list are gathered from
 * repeated inner elements, and the directory element itself sets the type and id. Unknown names
 * are ignored, so any field with no matching child keeps its starting value from DirectoryInfo.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import contact.DirectoryInfo
import contact.DirectoryInfo.DirectoryType
import org.jivesoftware.smack.xml.XmlPullParser

class DirectoryExtension : ManagementExtension() {

  /**
   * One instance per extension, changed in place by each parseChild call.
   */
  val directoryInfo = DirectoryInfo()

  override fun getElementName(): String {
    return ELEMENT
  }

  override fun parseChild(parser: XmlPullParser, elementName: String) {
    val name = elementName
    when (name) {
      WORK_PHONE_NUMBERS, MOBILE_PHONE_NUMBERS, OTHER_PHONE_NUMBERS -> {
        // The outer list name goes along with the inner phoneNumber name. The result replaces that
        // category's whole list, so a second workPhoneNumbers element overwrites the first instead
        // of adding to it.
        val phoneNumbers = collectElementTexts(parser, elementName, PHONE_NUMBER)
        when (name) {
          WORK_PHONE_NUMBERS -> directoryInfo.workPhoneNumbers = phoneNumbers
          MOBILE_PHONE_NUMBERS -> directoryInfo.mobilePhoneNumbers = phoneNumbers
          OTHER_PHONE_NUMBERS -> directoryInfo.otherPhoneNumbers = phoneNumbers
        }
      }
      // TYPE has the same text as ELEMENT, so this branch runs for the directory element itself.
      // The type is always set to PERSONAL, and dirId comes from the id attribute.
      TYPE -> {
        directoryInfo.directory = DirectoryType.PERSONAL
        directoryInfo.dirId = parser.getAttributeValue("", "id")
      }
      STREET -> directoryInfo.street = parser.nextText()
      COMPANY_NAME -> directoryInfo.companyName = parser.nextText()
      CITY -> directoryInfo.city = parser.nextText()
      TAGS -> {
        val tags = collectElementTexts(parser, elementName, TAG)
        // The existing tags collection is cleared and refilled in place rather than replaced, so
        // any holder of that collection sees the new tags.
        directoryInfo.tags.apply {
          clear()
          addAll(tags)
        }
      }
      EMAIL -> directoryInfo.eMail = parser.nextText()
      STATE -> directoryInfo.state = parser.nextText()
      FIRST_NAME -> directoryInfo.firstName = parser.nextText()
      JOB_TITLE -> directoryInfo.jobTitle = parser.nextText()
      DEPARTMENT -> directoryInfo.department = parser.nextText()
      COUNTRY -> directoryInfo.country = parser.nextText()
      LAST_NAME -> directoryInfo.lastName = parser.nextText()
      POSTAL_CODE -> directoryInfo.postalCode = parser.nextText()
      CUSTOM1 -> directoryInfo.custom1 = parser.nextText()
      CUSTOM2 -> directoryInfo.custom2 = parser.nextText()
      else -> {
      }
    }
  }

  companion object {
    const val ELEMENT = "directory"
    private const val TYPE = "directory"
    private const val STREET = "street"
    private const val COMPANY_NAME = "companyName"
    private const val CITY = "city"
    private const val TAGS = "tags"
    private const val TAG = "tag"
    private const val WORK_PHONE_NUMBERS = "workPhoneNumbers"
    private const val EMAIL = "eMail"
    private const val STATE = "state"
    private const val FIRST_NAME = "firstName"
    private const val JOB_TITLE = "jobTitle"
    private const val DEPARTMENT = "department"
    private const val COUNTRY = "country"
    private const val LAST_NAME = "lastName"
    private const val MOBILE_PHONE_NUMBERS = "mobilePhoneNumbers"
    private const val POSTAL_CODE = "postalCode"
    private const val OTHER_PHONE_NUMBERS = "otherPhoneNumbers"
    private const val CUSTOM1 = "custom1"
    private const val CUSTOM2 = "custom2"
    private const val PHONE_NUMBER = "phoneNumber"
  }

}

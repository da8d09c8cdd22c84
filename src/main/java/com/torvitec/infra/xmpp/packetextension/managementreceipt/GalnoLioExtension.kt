/*
 * Reads a telephony key element into plain fields, then builds a GalnoLioEntity from them.
 * parseChild fills one field for each child name it recognises and takes keyId from the root
 * element's attribute. toKey then maps the type text to a KeyKind. Call toKey only after parsing
 * has set keyId, keyName, origin, number and type, because reading an unset lateinit field throws.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.telephony2.GalnoLioEntity
import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyKind
import app.telephony3.model.KeyType
import org.jivesoftware.smack.xml.XmlPullParser

class GalnoLioExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	lateinit var origin: String

	lateinit var keyName: String

	var locked = false

	var active = false

	lateinit var keyId: String

	lateinit var number: String

	var featureCodeSubType: String? = null

	var position = 0

	lateinit var type: String

	override fun parseChild(parser: XmlPullParser, name: String) {
		when (name) {
			ELEMENT -> {
				keyId = parser.getAttributeValue("", "keyId")
			}
			"position" -> {
				// Empty or non-numeric text such as "3a" makes toIntOrNull return null, so
				// position falls back to 0.
				position = parser.nextText().toIntOrNull() ?: 0
			}
			"type" -> {
				type = parser.nextText() ?: ""
			}
			"origin" -> {
				origin = parser.nextText() ?: ""
			}
			"name" -> {
				keyName = parser.nextText() ?: ""
			}
			"locked" -> {
				// toBooleanStrictOrNull accepts only the exact texts "true" and "false", so "TRUE"
				// or "1" leaves locked false; active below works the same way.
				locked = parser.nextText().toBooleanStrictOrNull() ?: false
			}

			"active" -> {
				active = parser.nextText().toBooleanStrictOrNull() ?: false
			}
			"number" -> {
				number = parser.nextText() ?: ""
			}
			"featureCodeSubType" -> {
				featureCodeSubType = parser.nextText()
			}
			else -> {
			}
		}
	}

	fun toKey() : GalnoLioEntity {

		// "speedDialing" keeps subType null. "featureCode" needs featureCodeSubType, and
		// checkNotNull throws IllegalStateException when that child was absent. Any other type
		// throws IllegalArgumentException.
		when (type) {
			"speedDialing" -> {
				return GalnoLioEntity(
					keyId = keyId,
					keyName = keyName,
					position = position,
					origin = KeyType.fromValue(origin),
					locked = locked,
					type = KeyKind.SPEED_DIAL,
					subType = null,
					phoneNumber = number,
					active = active
				)
			}
			"featureCode" -> {
				return GalnoLioEntity(
					keyId = keyId,
					keyName = keyName,
					position = position,
					origin = KeyType.fromValue(origin),
					locked = locked,
					type = KeyKind.FEATURE_CODE,
					subType = KeyCategory.fromValue(checkNotNull(featureCodeSubType) { "FeatureCodeSubType is required" }),
					phoneNumber = number,
					active = active
				)
			}
			else -> throw IllegalArgumentException("Unknown GalnoLio type: $type")
		}
	}

	companion object {

		const val ELEMENT = "telephony-key"
	}
}

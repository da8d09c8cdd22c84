/*
 * Generic model of an XMPP element that subclasses specialize by fixing a namespace and an element
 * name. Attributes live in an insertion-ordered map whose own monitor guards every read and write.
 * Children live in a copy-on-write list, and toXML walks attributes, children and text to write
 * the element. Typed lookups filter the children by class, and DefaultPacketExtensionProvider
 * fills instances of this class when parsing.
 */
package com.torvitec.infra.xmpp.packetextension

import java.util.concurrent.CopyOnWriteArrayList

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.XmlStringBuilder

/**
 * Base of the generic XMPP extensions: an element with a name, an optional namespace (null takes
 * the parent's), attributes, child extensions and text. Attribute setters take the value first and
 * the name second.
 */
abstract class AbstractPacketExtension(private var namespace: String?, private val elementName: String) : ExtensionElement {

    /**
     * Attributes in insertion order; callers lock on this map (or on [lock], the same object).
     */
    @JvmField
    val attributes: MutableMap<String, Any> = LinkedHashMap()

    /**
     * Alias of attributes for callers that want a named lock; synchronizing on either one blocks
     * the same setters and toXML.
     */
    @JvmField
    val lock: Any = attributes

    /**
     * Copy-on-write, so toXML and the typed lookups iterate a snapshot even while children are
     * added or removed.
     */
    @JvmField
    protected val childExtensionList = CopyOnWriteArrayList<ExtensionElement>()

    /**
     * Written escaped after the children by toXML; null or empty text with no children makes the
     * element self-close.
     */
    var text: String? = null

    override fun getElementName(): String = elementName

    override fun getNamespace(): String? = namespace

    fun setNamespace(namespace: String?) {
        this.namespace = namespace
    }

    open fun getChildExtensions(): List<ExtensionElement> = childExtensionList

    open fun addChildExtension(childExtension: ExtensionElement) {
        childExtensionList.add(childExtension)
    }

    fun addExtension(extension: ExtensionElement) = addChildExtension(extension)

    fun removeChildExtension(childExtension: ExtensionElement) = childExtensionList.remove(childExtension)

    /**
     * A null value removes the attribute.
     */
    fun setAttribute(value: Any?, name: String) {
        synchronized(attributes) {
            if (value == null) attributes.remove(name) else attributes[name] = value
        }
    }

    fun addAttribute(value: Any?, name: String) = setAttribute(value, name)

    fun removeAttribute(name: String) {
        synchronized(attributes) { attributes.remove(name) }
    }

    /**
     * Stored values come back through toString, so an Int set as 5 reads back as "5".
     */
    fun getAttribute(name: String): String? = synchronized(attributes) { attributes[name]?.toString() }

    fun getAttributeAsString(name: String): String? = getAttribute(name)

    /**
     * Absent or non-numeric values give defaultValue: "7" gives 7, and "x" gives -1 unless another
     * default is passed.
     */
    fun getAttributeAsInt(name: String, defaultValue: Int = -1): Int =
        getAttribute(name)?.toIntOrNull() ?: defaultValue

    /**
     * Returns a copy, so callers can iterate the names without holding the lock.
     */
    fun getAttributeNames(): List<String> = synchronized(attributes) { ArrayList(attributes.keys) }

    /**
     * isInstance also matches subclasses, and children are read through getChildExtensions so that
     * overrides apply.
     */
    fun <T : ExtensionElement> getFirstChildOfType(type: Class<T>): T? =
        getChildExtensions().firstOrNull { type.isInstance(it) }?.let { type.cast(it) }

    fun <T : ExtensionElement> getChildExtensionsOfType(type: Class<T>): List<T> =
        getChildExtensions().filter { type.isInstance(it) }.map { type.cast(it) }

    /**
     * Attributes are written in insertion order while the lock is held, so a concurrent setter
     * cannot change the map during the loop.
     */
    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        val xml = XmlStringBuilder(elementName, namespace, null, xmlEnvironment)
        synchronized(attributes) {
            for ((name, value) in attributes) {
                xml.attribute(name, value.toString())
            }
        }
        val children = getChildExtensions()
        val content = text
        if (children.isEmpty() && content.isNullOrEmpty()) {
            xml.closeEmptyElement()
        } else {
            xml.rightAngleBracket()
            xml.append(children)
            xml.optEscape(content)
            xml.closeElement(elementName)
        }
        return xml
    }
}

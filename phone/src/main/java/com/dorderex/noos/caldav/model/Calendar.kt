/*
 * Jackson XML reads a calendar's WebDAV properties into this model by the local element names
 * given.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * Every property is nullable and defaults to null when its element is absent; only cTag is a var,
 * so it alone can be replaced after parsing.
 */
data class Calendar(
    @JacksonXmlProperty(localName = "displayname") val name: String? = null,
    @JacksonXmlProperty(localName = "getctag") var cTag: String? = null,
    @JacksonXmlProperty(localName = "calendar-timezone") val timeZone: String? = null,
    @JacksonXmlProperty(localName = "calendar-color") val color: String? = null,
    @JacksonXmlProperty(localName = "deleted-at") val deleted: String? = null,
    @JacksonXmlProperty(localName = "sync-token") val syncToken: String? = null,
    @JacksonXmlProperty(localName = "supported-calendar-component-set") val supportedComponents: SupportedCalendarComponentSet? = null
)

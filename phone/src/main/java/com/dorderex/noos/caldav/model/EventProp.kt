/*
 * Binds a WebDAV prop element through Jackson XML: getetag becomes eTag, which is empty when
 * absent, and calendar-data stays null when omitted.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "prop")
data class EventProp(
    @param:JacksonXmlProperty(localName = "getetag")
    val eTag: String = "",

    @param:JacksonXmlProperty(localName = "calendar-data")
    val calendarData: String? = null,
)

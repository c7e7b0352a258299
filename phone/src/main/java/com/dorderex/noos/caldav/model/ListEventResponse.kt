/*
 * Maps one event response element: its href, a single propstat rather than a list as in the
 * calendar response, and an optional status string.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "response")
data class ListEventResponse(
    @JacksonXmlProperty(localName = "href")
    val href: String,
    @JacksonXmlProperty(localName = "propstat")
    val propStat: EventPropStat?,
    @JacksonXmlProperty(localName = "status")
    val status: String?
)

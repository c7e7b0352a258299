/*
 * Maps one task response element: its href, a single propstat rather than a list, and an optional
 * status string, the same shape as the event response.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "response")
data class ListTaskResponse(
    @JacksonXmlProperty(localName = "href")
    val href: String,
    @JacksonXmlProperty(localName = "propstat")
    val propStat: TaskPropStat?,
    @JacksonXmlProperty(localName = "status")
    val status: String?
)

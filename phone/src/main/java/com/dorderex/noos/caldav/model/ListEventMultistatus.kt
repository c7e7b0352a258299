/*
 * Maps the multistatus root of an event listing: repeated response elements, with no wrapper, fill
 * the list, and the sync-token text is kept beside them, both nullable.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "multistatus")
data class ListEventMultistatus(
    @JacksonXmlProperty(localName = "response")
    @JacksonXmlElementWrapper(useWrapping = false)
    val responses: List<ListEventResponse>?,

    @JacksonXmlProperty(localName = "sync-token")
    val syncToken: String?
)

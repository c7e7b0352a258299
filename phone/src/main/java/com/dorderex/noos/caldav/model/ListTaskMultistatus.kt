/*
 * Maps a task-listing multistatus: response elements with no wrapper form a nullable list beside
 * the sync-token, and no root element name is declared.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ListTaskMultistatus(
    @JacksonXmlProperty(localName = "response")
    @JacksonXmlElementWrapper(useWrapping = false)
    val responses: List<ListTaskResponse>?,

    @JacksonXmlProperty(localName = "sync-token")
    val syncToken: String?
)

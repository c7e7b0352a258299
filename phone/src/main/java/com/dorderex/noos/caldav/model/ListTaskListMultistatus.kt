/*
 * Maps the multistatus root of a task-list listing: repeated response elements, with no wrapper,
 * fill the list, and the emptyList default keeps it non-null when built without them.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "multistatus")
data class ListTaskListMultistatus(
    @JacksonXmlProperty(localName = "response")
    @JacksonXmlElementWrapper(useWrapping = false)
    val responses: List<ListTaskListResponse> = emptyList()
)

/*
 * Maps one CalDAV prop XML element onto Kotlin fields through Jackson's XML annotations.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * The eTag is a non-null String, while calendarData is nullable and may hold null.
 */
@JacksonXmlRootElement(localName = "prop")
data class TaskProp(
    @JacksonXmlProperty(localName = "getetag")
    val eTag: String,
    @JacksonXmlProperty(localName = "calendar-data")
    val calendarData: String?
)

/*
 * Pairs a parsed prop element with its status text inside a CalDAV propstat element.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * If no status is given, it defaults to null.
 */
@JacksonXmlRootElement(localName = "propstat")
data class TaskPropStat(
    @JacksonXmlProperty(localName = "prop")
    val prop: TaskProp,
    @JacksonXmlProperty(localName = "status")
    val status: String? = null
)

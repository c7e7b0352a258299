/*
 * Binds one propstat element to its nested prop and its optional status text, which is null when
 * the element is absent.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "propstat")
data class EventPropStat(
    @param:JacksonXmlProperty(localName = "prop")
    val prop: EventProp,

    @param:JacksonXmlProperty(localName = "status")
    val status: String? = null,
)

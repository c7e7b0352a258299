/*
 * Maps the set of supported calendar components: repeated comp elements, with no wrapper, fill a
 * list that defaults to null.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class SupportedCalendarComponentSet(
    @JacksonXmlProperty(localName = "comp")
    @JacksonXmlElementWrapper(useWrapping = false)
    val components: List<CalendarComponent>? = null
)

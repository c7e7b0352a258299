/*
 * Pairs a calendar's parsed prop element with the status text beside it, as Jackson reads them
 * from XML.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class CalendarPropStat(
    @JacksonXmlProperty(localName = "prop") val calendar: Calendar,
    @JacksonXmlProperty(localName = "status") val status: String?
)

package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/** One <comp name="VEVENT"/> of a supported-calendar-component-set. */
data class CalendarComponent(
  @JacksonXmlProperty(isAttribute = true, localName = "name")
  val name: String? = null
)

/*
 * Maps one task-list response element: href becomes the id, and repeated propstat elements, with
 * no wrapper, are collected into a nullable list.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ListTaskListResponse(
    @JacksonXmlProperty(localName = "href")
    val id: String,
    @JacksonXmlProperty(localName = "propstat")
    @JacksonXmlElementWrapper(useWrapping = false)
    val propStat: List<TaskListPropStat>?
)

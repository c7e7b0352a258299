/*
 * Pairs the task list read from a prop element with its status string, which may be null.
 */
package com.dorderex.noos.caldav.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class TaskListPropStat(
    @JacksonXmlProperty(localName = "prop")
    val taskList: TaskList,
    @JacksonXmlProperty(localName = "status")
    val status: String?,
)

/*
 * Builds the JSON adapter factory for the Microsoft models. The package prefix selects the classes
 * it covers, and the four update classes are passed as a separate set. The return type is Any, so
 * Dagger binds the factory as Object.
 */
package com.dorderex.noos.android.microsoft.model

import com.dorderex.noos.android.ModelJsonAdapterFactory
import com.dorderex.noos.microsoft.model.EventUpdate
import com.dorderex.noos.microsoft.model.ToDoCheckListItemUpdate
import com.dorderex.noos.microsoft.model.ToDoTaskListUpdate
import com.dorderex.noos.microsoft.model.ToDoTaskUpdate

/** The JSON of the Microsoft Graph model (added to the sync's Moshi). */
object MicrosoftModelModule {

  @JvmStatic
  fun provideModelJsonAdapter(): Any = ModelJsonAdapterFactory(
    "com.dorderex.noos.microsoft.",
    setOf(EventUpdate::class.java, ToDoTaskUpdate::class.java, ToDoTaskListUpdate::class.java, ToDoCheckListItemUpdate::class.java)
  )
}

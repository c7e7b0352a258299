/*
 * Request body for creating a folder: a name, a folder facet whose view defaults to viewType
 * "default", and a conflict behavior.
 */
package com.welmerel.cloudstorage.onedrive.drive.model

import com.google.gson.annotations.SerializedName

data class DriveItemInsertFolder(
        val name: String,
        val folder: Folder,
        @SerializedName("@microsoft.graph.conflictBehavior")
        val conflictBehavior: String
) {
    data class Folder(
            val view: FolderView
    )

    data class FolderView(
            val viewType: String = "default"
    )
}

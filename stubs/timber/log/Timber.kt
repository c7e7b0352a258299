// Stand-in for the Kotlin-multiplatform Timber API ("trunk" branch of JakeWharton/timber: timber.log.Timber.tagged,
// top-level timber.log.Tree and the inline logging extensions). That API is not served as a Maven artifact
// (com.jakewharton.timber:timber 5.x only has Timber.Tree / Timber.tag). Only the members the project's Kotlin
// code calls; every tree logs to android.util.Log.
package timber.log

import android.util.Log

/** A logging sink. [tag] is the tag a tagged tree adds to every line. */
abstract class Tree {
  abstract fun isLoggable(priority: Int, tag: String?): Boolean

  /** Logs one line unconditionally; callers check [isLoggable] first. */
  abstract fun rawLog(priority: Int, tag: String?, throwable: Throwable?, message: String?)

  inline fun v(throwable: Throwable? = null, message: () -> String) = log(Log.VERBOSE, throwable, message)
  inline fun d(throwable: Throwable? = null, message: () -> String) = log(Log.DEBUG, throwable, message)
  inline fun i(throwable: Throwable? = null, message: () -> String) = log(Log.INFO, throwable, message)
  inline fun w(throwable: Throwable? = null, message: () -> String) = log(Log.WARN, throwable, message)
  inline fun e(throwable: Throwable? = null, message: () -> String) = log(Log.ERROR, throwable, message)

  fun v(message: String) = logMessage(Log.VERBOSE, null, message)
  fun d(message: String) = logMessage(Log.DEBUG, null, message)
  fun i(message: String) = logMessage(Log.INFO, null, message)
  fun w(message: String) = logMessage(Log.WARN, null, message)
  fun e(message: String) = logMessage(Log.ERROR, null, message)
  fun e(throwable: Throwable?, message: String) = logMessage(Log.ERROR, throwable, message)

  inline fun log(priority: Int, throwable: Throwable? = null, message: () -> String) {
    if (isLoggable(priority, null)) {
      rawLog(priority, null, throwable, message())
    }
  }

  fun logMessage(priority: Int, throwable: Throwable?, message: String) {
    if (isLoggable(priority, null)) {
      rawLog(priority, null, throwable, message)
    }
  }
}

/** The tree that writes to logcat. A null tag is replaced by [defaultTag]. */
open class LogcatTree(private val defaultTag: String = "Timber") : Tree() {
  override fun isLoggable(priority: Int, tag: String?): Boolean = priority >= Timber.minPriority

  override fun rawLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
    val text = buildString {
      if (message != null) append(message)
      if (throwable != null) {
        if (isNotEmpty()) append('\n')
        append(Log.getStackTraceString(throwable))
      }
    }
    Log.println(priority, tag ?: defaultTag, text)
  }
}

object Timber {
  /** Lines below this priority are dropped. */
  @JvmStatic
  var minPriority: Int = Log.DEBUG

  private val root: Tree = LogcatTree()

  /** A tree whose lines carry [tag] (unless the caller passes its own tag to [Tree.rawLog]). */
  @JvmStatic
  fun tagged(tag: String): Tree {
    val treeTag = tag
    return object : Tree() {
      override fun isLoggable(priority: Int, tag: String?): Boolean = root.isLoggable(priority, tag ?: treeTag)
      override fun rawLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) =
        root.rawLog(priority, tag ?: treeTag, throwable, message)
    }
  }

  /** The untagged tree (lines get the default tag). */
  @JvmStatic
  val tree: Tree get() = root

  // Logging on the untagged tree (Timber.error { ... }).
  inline fun error(throwable: Throwable? = null, message: () -> String) = tree.log(Log.ERROR, throwable, message)
  inline fun info(throwable: Throwable? = null, message: () -> String) = tree.log(Log.INFO, throwable, message)
  inline fun debug(throwable: Throwable? = null, message: () -> String) = tree.log(Log.DEBUG, throwable, message)
}

// Long-named variants, imported by name (import timber.log.debug, ...).
inline fun Tree.verbose(throwable: Throwable? = null, message: () -> String) = log(Log.VERBOSE, throwable, message)
inline fun Tree.debug(throwable: Throwable? = null, message: () -> String) = log(Log.DEBUG, throwable, message)
inline fun Tree.info(throwable: Throwable? = null, message: () -> String) = log(Log.INFO, throwable, message)
inline fun Tree.warn(throwable: Throwable? = null, message: () -> String) = log(Log.WARN, throwable, message)
inline fun Tree.error(throwable: Throwable? = null, message: () -> String) = log(Log.ERROR, throwable, message)

// Short-named variants, also imported by name (import timber.log.d, ...); the members of Tree take precedence.
inline fun Tree.d(throwable: Throwable? = null, message: () -> String) = log(Log.DEBUG, throwable, message)
inline fun Tree.i(throwable: Throwable? = null, message: () -> String) = log(Log.INFO, throwable, message)
inline fun Tree.e(throwable: Throwable? = null, message: () -> String) = log(Log.ERROR, throwable, message)

package com.dorderex.noos.caldav.logic

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The WebDAV / CalDAV request bodies (RFC 4918, 4791, 6578 and the CalendarServer ctag extension)
 * the sync sends. The answers are read into the Jackson XML models of com.dorderex.noos.caldav.model.
 */
object JacksonXmlConfig {

  private val xmlMediaType: MediaType = MediaType.get("application/xml; charset=utf-8")

  @JvmField
  val txtCalCharsetMediaType: MediaType = MediaType.get("text/calendar; charset=utf-8")

  private const val NAMESPACES =
    """xmlns:d="DAV:" xmlns:c="urn:ietf:params:xml:ns:caldav" xmlns:cs="http://calendarserver.org/ns/" xmlns:ic="http://apple.com/ns/ical/""""

  private fun xml(body: String): RequestBody = RequestBody.create(xmlMediaType, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n$body")

  private fun escape(text: String): String = text
    .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

  /** PROPFIND (Depth 1) for the collections below a calendar home and their properties. */
  @JvmStatic
  val listCollectionsRb: RequestBody
    get() = xml(
      """<d:propfind $NAMESPACES><d:prop><d:resourcetype/><d:displayname/><cs:getctag/><d:sync-token/>""" +
        """<ic:calendar-color/><c:calendar-timezone/><c:supported-calendar-component-set/></d:prop></d:propfind>"""
    )

  /** PROPFIND (Depth 0) for the principal of the signed-in user (RFC 5397), the first step of the login's discovery. */
  @JvmStatic
  val currentUserPrincipalRb: RequestBody
    get() = xml("""<d:propfind $NAMESPACES><d:prop><d:current-user-principal/></d:prop></d:propfind>""")

  /** PROPFIND (Depth 0) for a principal's calendar home (RFC 4791 6.2.1). */
  @JvmStatic
  val calendarHomeSetRb: RequestBody
    get() = xml("""<d:propfind $NAMESPACES><d:prop><c:calendar-home-set/></d:prop></d:propfind>""")

  /** PROPFIND for the ctag and sync token of one collection. */
  @JvmStatic
  val cTagCollectionRb: RequestBody
    get() = xml("""<d:propfind $NAMESPACES><d:prop><cs:getctag/><d:sync-token/></d:prop></d:propfind>""")

  private fun calendarQuery(component: String) = xml(
    """<c:calendar-query $NAMESPACES><d:prop><d:getetag/><c:calendar-data/></d:prop>""" +
      """<c:filter><c:comp-filter name="VCALENDAR"><c:comp-filter name="$component"/></c:comp-filter></c:filter></c:calendar-query>"""
  )

  private fun syncCollection(token: String) = xml(
    """<d:sync-collection $NAMESPACES><d:sync-token>${escape(token)}</d:sync-token><d:sync-level>1</d:sync-level>""" +
      """<d:prop><d:getetag/><c:calendar-data/></d:prop></d:sync-collection>"""
  )

  /** REPORT calendar-query: every event of a calendar with etag and data. */
  @JvmStatic
  val listEventsRb: RequestBody
    get() = calendarQuery("VEVENT")

  /** REPORT calendar-query: every task of a list with etag and data. */
  @JvmStatic
  val listTasksRb: RequestBody
    get() = calendarQuery("VTODO")

  /** REPORT sync-collection: the events changed since [token]. */
  @JvmStatic
  fun createListEventsTokenRb(token: String): RequestBody = syncCollection(token)

  /** REPORT sync-collection: the tasks changed since [token]. */
  @JvmStatic
  fun createListTasksTokenRb(token: String): RequestBody = syncCollection(token)

  /** MKCALENDAR body for a collection of [component] (VEVENT or VTODO) named [name] in [color]. */
  @JvmStatic
  fun createCollectionRb(name: String, color: String, component: String): RequestBody = xml(
    """<c:mkcalendar $NAMESPACES><d:set><d:prop><d:displayname>${escape(name)}</d:displayname>""" +
      """<ic:calendar-color>${escape(color)}</ic:calendar-color>""" +
      """<c:supported-calendar-component-set><c:comp name="$component"/></c:supported-calendar-component-set>""" +
      """</d:prop></d:set></c:mkcalendar>"""
  )

  @JvmStatic
  fun createCollectionWithoutColorRb(name: String, component: String): RequestBody = xml(
    """<c:mkcalendar $NAMESPACES><d:set><d:prop><d:displayname>${escape(name)}</d:displayname>""" +
      """<c:supported-calendar-component-set><c:comp name="$component"/></c:supported-calendar-component-set>""" +
      """</d:prop></d:set></c:mkcalendar>"""
  )

  /** PROPPATCH renaming (and recoloring) a collection. */
  @JvmStatic
  fun createdUpdateCollectionRb(name: String, color: String): RequestBody = xml(
    """<d:propertyupdate $NAMESPACES><d:set><d:prop><d:displayname>${escape(name)}</d:displayname>""" +
      """<ic:calendar-color>${escape(color)}</ic:calendar-color></d:prop></d:set></d:propertyupdate>"""
  )

  @JvmStatic
  fun createdUpdateCollectionWithoutColorRb(name: String): RequestBody = xml(
    """<d:propertyupdate $NAMESPACES><d:set><d:prop><d:displayname>${escape(name)}</d:displayname>""" +
      """</d:prop></d:set></d:propertyupdate>"""
  )
}

package com.welmerel.bizcal.util.parsing;

/**
 * The video conference service an event's link belongs to.
 */
public enum ConferenceID {
    NO_CONFERENCE,
    HANGOUTS,
    GOOGLE_MEET,
    ZOOM,
    BLUE_JEANS,
    CISCO_WEB_EX,
    SKYPE,
    MICROSOFT_TEAMS
}

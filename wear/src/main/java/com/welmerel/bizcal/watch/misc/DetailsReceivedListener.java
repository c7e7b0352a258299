package com.welmerel.bizcal.watch.misc;

import com.welmerel.bizcal.watch.model.WatchEventAttendee;
import com.welmerel.bizcal.watch.model.WatchLinkedContact;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchReminder;

import java.util.ArrayList;

/**
 * Receives the parts of an item's details, one kind per callback, each delivered separately.
 */
public interface DetailsReceivedListener {

     void publishReminder(ArrayList<WatchReminder> reminders);

     void publishAttendees(ArrayList<WatchEventAttendee> attendees);

     void publishLinkedContact(WatchLinkedContact contact);

     void publishSubtasks(ArrayList<WatchTask> tasks);

     /**
      * The plain description of an Outlook event, sent separately by newer phone apps. Listeners
      * that show no such description can ignore it.
      */
     default void publishOutlookDescription(String description) {
     }

}

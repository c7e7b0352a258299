/*
 * Attachment represents a file attached to a calendar event or task, and converts it between three
 * forms: a text block inside an item's description, a Parcel, and a content-provider row.
 * toDescription writes the text blocks. fromDescription reads them back, and
 * getDescriptionWithoutAttachment removes them from a description. fromCursor and toValues map the
 * row columns, and the boolean isEvent picks between the event and task column sets. save and
 * delete build a CalendarOperation for the event- or task-attachment table and start it on a new
 * CalendarQueryHandler.
 */
package com.welmerel.bizcal.data.model.attachments;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract.EventAttachments;
import com.welmerel.bc2contract.TasksContract.TaskAttachments;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

public class Attachment implements Parcelable {

	/**
	 * Marker without its newline, used as a second splitter when a description holds the marker
	 * but not the marker followed by a newline.
	 */
	private static final String ATTACHMENT_PATTERN_WITHOUT_LINEBREAK = "BC2-Attachment";
	private static final String ATTACHMENT_PATTERN = ATTACHMENT_PATTERN_WITHOUT_LINEBREAK + "\n";
	private static final String ATTACHMENT_PATTERN_TITLE = "Title: ";
	private static final String ATTACHMENT_PATTERN_URL = "Url: ";
	public static final String URL_PLACEHOLDER = "url_placeholder";
	private static final String ATTACHMENT_PATTERN_EMAIL = "Email: ";
	private static final String ATTACHMENT_PATTERN_ATTENDEE_ACCESS = "Access: ";

	/**
	 * These names also label the path line in the description block, so the parser and
	 * addToDescription depend on their exact spelling.
	 */
	public  static final String STORAGE_TITLE_LOCAL = "Local";
	public static final String STORAGE_TITLE_GOOGLE_DRIVE = "Google Drive";
	public static final String STORAGE_TITLE_DROPBOX = "Dropbox";
	public static final String STORAGE_TITLE_ONE_DRIVE_BUSINESS = "One Drive Business";
	public static final String STORAGE_TITLE_ONE_DRIVE_CONSUMER = "One Drive Consumer";

	private String id;
	private String eventSyncId;
	private String itemId;
	private String title;
	private String mime;
	private String url;
	private String iconLink;
	private String cloudStorage;
	private String mail;
	/**
	 * The constructor, fromCursor and toValues always use 0 here, so only a Parcel can carry
	 * another value.
	 */
	private int isFolder;
	private String path;
	/**
	 * fromDescription stores -2 when the Access line is missing, empty or not a number.
	 */
	private int attendeeAccess;
	/**
	 * Set only by fromCursor and the Parcel constructor, and there is no setter, so attachments
	 * built from a description have a null syncId.
	 */
	private String syncId;

	public Attachment() {}

	/**
	 * Leaves syncId null and isFolder 0, so rows saved from this object start without an external
	 * sync id.
	 */
	public Attachment(String id, String itemId, String eventSyncId, String url, String path, String title, String mime, String cloudStorage, String iconLink, String email, int access) {
		this.id = id;
		this.itemId = itemId;
		this.eventSyncId = eventSyncId;
		this.title = title;
		this.mime = mime;
		this.url = url;
		this.iconLink = iconLink;
		isFolder = 0;
		this.cloudStorage = cloudStorage;
		this.mail = email;
		this.path = path;
		this.attendeeAccess = access;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getEventSyncId() {
		return eventSyncId;
	}

	public void setEventSyncId(String syncId) {
		this.eventSyncId = syncId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getAttendeeAccess() {
		return attendeeAccess;
	}

	public void setAttendeeAccess(int access) {
		this.attendeeAccess = access;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void setCloudStorage(String title) {
		this.cloudStorage = title;
	}

	public String getCloudStorage() {
		return cloudStorage;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getSyncId() {
		return syncId;
	}

	/**
	 * Returns "" for an empty list. An entry with a null title, path, url or mail is skipped, and
	 * so is one that addToDescription rejects. For example, title "a.pdf", Dropbox, path "/x", url
	 * u, mail m and access 1 produce "BC2-Attachment\nTitle: a.pdf\nDropbox: /x\nUrl: u\nEmail:
	 * m\nAccess: 1\n".
	 */
	public static String toDescription(ArrayList<Attachment> attachments, BaseItem item) {
		String description = "";

		for (Attachment attachment : attachments) {
			if(attachment.getTitle() != null && attachment.getPath() != null && attachment.getUrl() != null && attachment.getMail() != null) {
				if (addToDescription(attachment.getCloudStorage(), item)) {
					description = description.concat(ATTACHMENT_PATTERN)
							.concat(ATTACHMENT_PATTERN_TITLE).concat(attachment.getTitle()).concat("\n")
							.concat(attachment.getCloudStorage()).concat(": ").concat(attachment.getPath()).concat("\n")
							.concat(ATTACHMENT_PATTERN_URL).concat(attachment.getUrl()).concat("\n")
							.concat(ATTACHMENT_PATTERN_EMAIL).concat(attachment.getMail()).concat("\n")
							.concat(ATTACHMENT_PATTERN_ATTENDEE_ACCESS).concat(String.valueOf(attachment.getAttendeeAccess())).concat("\n");
				}
			}
		}

		return description;
	}

	/**
	 * Returns a raw list of Attachment, or null when the description is empty or has no marker.
	 * Element 0 of the split is the free text before the first marker, so parsing starts at index
	 * 1.
	 */
	public static ArrayList fromDescription(String description) {
		if (!TextUtils.isEmpty(description)) {

			String[] list = description.split(Pattern.quote(ATTACHMENT_PATTERN));
			// A single element means the marker-plus-newline form was not found, so the split is
			// retried on the bare marker.
			if(list.length == 1) {
				list = description.split(Pattern.quote(ATTACHMENT_PATTERN_WITHOUT_LINEBREAK));
			}

			if (list.length > 1) {

				ArrayList<Attachment> attachments = new ArrayList<>();
				for (int i = 1; i < list.length; i++) {
					String entry = list[i];

					// The storage name is found first because it ends the title field and starts
					// the path field.
					String cloudStorageTitle =  getCloudStorageTitleFromDescription(entry);

					// For an entry holding "Title: a.pdf\nDropbox: /x\nUrl: ...", the title is the
					// text between "Title: " and "Dropbox:", and the path is the text between
					// "Dropbox: " and "Url: ".
					String attachmentTitle = Util.substringBetween(entry, ATTACHMENT_PATTERN_TITLE, cloudStorageTitle.concat(":"));
					if(attachmentTitle != null) {
						attachmentTitle = attachmentTitle.trim();
					}

					String attachmentPath = Util.substringBetween(entry, cloudStorageTitle.concat(": "), ATTACHMENT_PATTERN_URL);
					if(attachmentPath != null) {
						attachmentPath = attachmentPath.trim();
					}

					String attachmentUrl = Util.substringBetween(entry, ATTACHMENT_PATTERN_URL, ATTACHMENT_PATTERN_EMAIL);
					if(attachmentUrl != null) {
						attachmentUrl = attachmentUrl.trim();
					}

					String attachmentMail = "";
					String attacheeAccessString = "-2";

					// Entries with an Access line end the mail at that label. Entries without one
					// take everything after "Email: " as the mail and keep the access at -2.
					if(entry.contains(ATTACHMENT_PATTERN_ATTENDEE_ACCESS)) {
						attachmentMail = Util.substringBetween(entry, ATTACHMENT_PATTERN_EMAIL, ATTACHMENT_PATTERN_ATTENDEE_ACCESS);
						if(attachmentMail != null) {
							attachmentMail = attachmentMail.trim();
						}

						// The text after "Access: " includes any description text that follows the
						// block, which is why the value is cut to one digit below.
						attacheeAccessString = Util.substringAfter(entry, ATTACHMENT_PATTERN_ATTENDEE_ACCESS);
						if (attacheeAccessString != null) {
							attacheeAccessString = attacheeAccessString.trim();
						}

						if(attacheeAccessString != null && !"".equals(attacheeAccessString)) {
							// the access value is a single digit, optionally negative
							if (attacheeAccessString.startsWith("-")) {
								// For example, "-1\nnotes" becomes "-1" and "3 more" becomes "3".
								// A value such as "12" is cut to "1".
								if (attacheeAccessString.length() > 2) {
									attacheeAccessString = attacheeAccessString.substring(0, 2);
								}
							} else {
								if (attacheeAccessString.length() > 1) {
									attacheeAccessString = attacheeAccessString.substring(0, 1);
								}
							}
						} else {
							attacheeAccessString = "-2";
						}
					} else {
						attachmentMail = Util.substringAfter(entry, ATTACHMENT_PATTERN_EMAIL);
						if(attachmentMail != null){
							attachmentMail = attachmentMail.trim();
						}
					}

					// A value that cannot be parsed, such as "x", leaves the access at -2 instead
					// of failing the whole parse.
					int attacheeAccess = -2;
					try {
						attacheeAccess = Integer.parseInt(attacheeAccessString);
					} catch (NumberFormatException e) {
					}

					// The ids are null, so save on this object takes the insert path. The mime
					// type is derived from the title.
					Attachment attachment = new Attachment(null, null, null, attachmentUrl, attachmentPath, attachmentTitle, AttachmentUtil.getMimeType(attachmentTitle), cloudStorageTitle, null, attachmentMail, attacheeAccess);
					attachments.add(attachment);
				}
				return attachments;
			}
		}

		return null;
	}

	/**
	 * Keeps the text before the first marker plus any text after the last entry's access value,
	 * then trims the result. A null or empty description is returned unchanged. For example,
	 * "Hi\nBC2-Attachment\n...Access: 1\nBye" gives "Hi\n" + "\nBye", and trimming leaves
	 * "Hi\n\nBye".
	 */
	public static String getDescriptionWithoutAttachment(String description) {
		if(description != null && !description.isEmpty()) {
			String[] split = description.split(Pattern.quote(ATTACHMENT_PATTERN));
			if(split.length == 1) {
				split = description.split(Pattern.quote(ATTACHMENT_PATTERN_WITHOUT_LINEBREAK));
			}
			String descriptionWithoutAttachment = split[0];
			if(split.length > 1) {
				// keep any text that follows the access value of the last attachment
				String entry = split[split.length -1];
				String entryWithoutTitle = Util.substringAfter(entry, ATTACHMENT_PATTERN_ATTENDEE_ACCESS);

				// Skips two characters for a negative value and one otherwise, the same width the
				// parser keeps. Only a remainder longer than two characters is appended.
				if(entryWithoutTitle != null && entryWithoutTitle.length() > 2) {
					if(entryWithoutTitle.startsWith("-")) {
						descriptionWithoutAttachment = descriptionWithoutAttachment.concat(entryWithoutTitle.substring(2));
					} else {
						descriptionWithoutAttachment = descriptionWithoutAttachment.concat(entryWithoutTitle.substring(1));
					}
				}
			}
			description = descriptionWithoutAttachment.trim();
		}
		return description;
	}

	/**
	 * Providers are checked in this order and the first match wins. An entry naming none of them
	 * is treated as Local.
	 */
	private static String getCloudStorageTitleFromDescription(String entry) {

		if(AttachmentUtil.containsExactly(entry, STORAGE_TITLE_GOOGLE_DRIVE)) {
			return STORAGE_TITLE_GOOGLE_DRIVE;
		}else
		if(AttachmentUtil.containsExactly(entry, STORAGE_TITLE_DROPBOX)) {
			return STORAGE_TITLE_DROPBOX;
		}else
		if(AttachmentUtil.containsExactly(entry, STORAGE_TITLE_ONE_DRIVE_BUSINESS)) {
			return STORAGE_TITLE_ONE_DRIVE_BUSINESS;
		}else
		if(AttachmentUtil.containsExactly(entry, STORAGE_TITLE_ONE_DRIVE_CONSUMER)) {
			return STORAGE_TITLE_ONE_DRIVE_CONSUMER;
		}

		return STORAGE_TITLE_LOCAL;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
	 * mirrored in the other.
	 */
	protected Attachment(Parcel in) {
		id = in.readString();
		itemId = in.readString();
		eventSyncId = in.readString();
		title = in.readString();
		mime = in.readString();
		url = in.readString();
		iconLink = in.readString();
		isFolder = in.readInt();
		cloudStorage = in.readString();
		mail = in.readString();
		path = in.readString();
		attendeeAccess = in.readInt();
		syncId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(itemId);
		dest.writeString(eventSyncId);
		dest.writeString(title);
		dest.writeString(mime);
		dest.writeString(url);
		dest.writeString(iconLink);
		dest.writeInt(isFolder);
		dest.writeString(cloudStorage);
		dest.writeString(mail);
		dest.writeString(path);
		dest.writeInt(attendeeAccess);
		dest.writeString(syncId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
		@Override
		public Attachment createFromParcel(Parcel in) {
			return new Attachment(in);
		}

		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};

	/**
	 * Overwrites this object's fields and returns this for chaining. The event variant reads the
	 * "eventId" and "eventSyncId" columns. The task variant reads "taskId" and sets eventSyncId to
	 * null.
	 */
	public Attachment fromCursor(Cursor cursor, boolean isEvent) {
		if(isEvent) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
			itemId = cursor.getString(cursor.getColumnIndex("eventId"));
			eventSyncId = cursor.getString(cursor.getColumnIndex("eventSyncId"));
			title = cursor.getString(cursor.getColumnIndex("name"));
			mime = cursor.getString(cursor.getColumnIndex("mimeType"));
			url = cursor.getString(cursor.getColumnIndex("sourceUrl"));
			iconLink = cursor.getString(cursor.getColumnIndex("thumbnailUrl"));
			isFolder = 0;
			cloudStorage = cursor.getString(cursor.getColumnIndex("provider"));
			mail = cursor.getString(cursor.getColumnIndex("mail"));
			path = cursor.getString(cursor.getColumnIndex("path"));
			attendeeAccess = cursor.getInt(cursor.getColumnIndex("attendee_access"));
			syncId = cursor.getString(cursor.getColumnIndex("sync_external_id"));
		} else {
			id = cursor.getString(cursor.getColumnIndex("_id"));
			itemId = cursor.getString(cursor.getColumnIndex("taskId"));
			eventSyncId = null;
			title = cursor.getString(cursor.getColumnIndex("name"));
			mime = cursor.getString(cursor.getColumnIndex("mimeType"));
			url = cursor.getString(cursor.getColumnIndex("sourceUrl"));
			iconLink = cursor.getString(cursor.getColumnIndex("thumbnailUrl"));
			isFolder = 0;
			cloudStorage = cursor.getString(cursor.getColumnIndex("provider"));
			mail = cursor.getString(cursor.getColumnIndex("mail"));
			path = cursor.getString(cursor.getColumnIndex("path"));
			attendeeAccess = cursor.getInt(cursor.getColumnIndex("attendee_access"));
			syncId = cursor.getString(cursor.getColumnIndex("sync_external_id"));
		}

		return this;
	}

	/**
	 * The task variant puts no eventSyncId column. Both variants write isFolder as 0 whatever the
	 * field holds.
	 */
	public ContentValues toValues(boolean isEvent) {
		ContentValues values = new ContentValues();

		if(isEvent) {
			values.put("_id", id);
			values.put("eventId", itemId);
			values.put("eventSyncId", eventSyncId);
			values.put("name", title);
			values.put("mimeType", mime);
			values.put("sourceUrl", url);
			values.put("thumbnailUrl", iconLink);
			values.put("isFolder", 0);
			values.put("provider", cloudStorage);
			values.put("mail", mail);
			values.put("path", path);
			values.put("attendee_access", attendeeAccess);
			values.put("sync_external_id", syncId);
		} else {
			values.put("_id", id);
			values.put("taskId", itemId);
			values.put("name", title);
			values.put("mimeType", mime);
			values.put("sourceUrl", url);
			values.put("thumbnailUrl", iconLink);
			values.put("isFolder", 0);
			values.put("provider", cloudStorage);
			values.put("mail", mail);
			values.put("path", path);
			values.put("attendee_access", attendeeAccess);
			values.put("sync_external_id", syncId);
		}
		return values;
	}

	/**
	 * Each call creates a new handler and starts a single operation on it.
	 */
	public void save(Context context, boolean isEvent) {
		if(isEvent) {
			CalendarQueryHandler handler = new CalendarQueryHandler(context);
			handler.startOperation(getSaveContentProviderOperation());
		} else {
			CalendarQueryHandler handler = new CalendarQueryHandler(context);
			handler.startOperation(getTaskSaveContentProviderOperation());
		}
	}

	/**
	 * A null id means the attachment has no row yet. An id is generated and stored on this object
	 * before toValues runs, so the inserted row carries it. Otherwise the id must parse as a long,
	 * or Long.parseLong throws NumberFormatException while the update URI is built.
	 */
	public CalendarOperation getSaveContentProviderOperation() {
		CalendarOperation operation;
		if(id == null) {
			id = AttachmentUtil.generateAttachmentId();
			operation = new CalendarOperation(this, 2,
					ContentProviderOperation
							.newInsert(EventAttachments.CONTENT_URI)
							.withValues(toValues(true)).build()
			);
		} else {
			Uri uri = ContentUris.withAppendedId(EventAttachments.CONTENT_URI, Long.parseLong(id));
			operation = new CalendarOperation(this, 3,
					ContentProviderOperation.newUpdate(uri).withValues(toValues(true)).build()
			);
		}
		return operation;
	}

	/**
	 * Unlike the event variant, new ids are random UUIDs and the id is appended as a path segment,
	 * so task attachment ids need not be numeric.
	 */
	private CalendarOperation getTaskSaveContentProviderOperation() {
		CalendarOperation operation;
		if(id == null) {
			id = UUID.randomUUID().toString();
			operation = new CalendarOperation(this, 2,
					ContentProviderOperation
							.newInsert(TaskAttachments.CONTENT_URI)
							.withValues(toValues(false)).build()
			);
		} else {
			Uri uri = Uri.withAppendedPath(TaskAttachments.CONTENT_URI, id);
			operation = new CalendarOperation(this, 3,
					ContentProviderOperation.newUpdate(uri).withValues(toValues(false)).build()
			);
		}
		return operation;
	}

	/**
	 * The builders return null for an attachment whose id is null, and that null is what gets
	 * passed to startOperation.
	 */
	public void delete(Context context, boolean isEvent) {
		if(isEvent) {
			CalendarQueryHandler handler = new CalendarQueryHandler(context);
			handler.startOperation(getDeleteContentProviderOperation());
		} else {
			CalendarQueryHandler handler = new CalendarQueryHandler(context);
			handler.startOperation(getTaskDeleteContentProviderOperation());
		}
	}

	/**
	 * Returns null when id is null, since there is no row to address.
	 */
	private CalendarOperation getDeleteContentProviderOperation() {
		if(id == null) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(EventAttachments.CONTENT_URI, id);
		return new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build());
	}

	/**
	 * Same as the event variant but against the task attachments table.
	 */
	private CalendarOperation getTaskDeleteContentProviderOperation() {
		if(id == null) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(TaskAttachments.CONTENT_URI, id);
		return new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build());
	}

	/**
	 * Google Drive entries are dropped for items whose account type is "com.google". OneDrive
	 * entries are kept for tasks, and for events whose account name lacks "(Microsoft)". Every
	 * other storage name is kept.
	 */
	private static boolean addToDescription(String storageTitle, BaseItem item) {
		switch (storageTitle) {
			case STORAGE_TITLE_GOOGLE_DRIVE:
				return !item.getAccountType().equals("com.google");
			case STORAGE_TITLE_ONE_DRIVE_BUSINESS:
			case STORAGE_TITLE_ONE_DRIVE_CONSUMER:
				return (item instanceof Task) || ((item instanceof Event) && !item.getAccountName().contains("(Microsoft)"));
			default:
				return true;
		}
	}

	/**
	 * Compares mime, url and iconLink so that two nulls are equal. Title, cloudStorage, mail and
	 * path are compared with equals on this object's value, so those must be non-null here. id,
	 * itemId, eventSyncId, syncId and isFolder are ignored.
	 */
	public boolean valuesEqual(Attachment comparisonEntry) {
		if (!title.equals(comparisonEntry.getTitle())) return false;

		if ((mime == null && comparisonEntry.mime != null) || (mime != null && comparisonEntry.mime == null)) return false;
		if (mime != null && comparisonEntry.mime != null && !mime.equals(comparisonEntry.mime)) return false;

		if ((url != null && comparisonEntry.getUrl() == null) || (url == null && comparisonEntry.getUrl() != null)) return false;
		if (url != null && comparisonEntry.getUrl() != null && !url.equals(comparisonEntry.getUrl())) return false;

		if ((iconLink == null && comparisonEntry.iconLink != null) || (iconLink != null && comparisonEntry.iconLink == null)) return false;
		if (iconLink != null && comparisonEntry.iconLink != null && !iconLink.equals(comparisonEntry.iconLink)) return false;

		if (!cloudStorage.equals(comparisonEntry.cloudStorage)) return false;
		if (!mail.equals(comparisonEntry.getMail())) return false;
		if (!path.equals(comparisonEntry.getPath())) return false;
		return attendeeAccess == comparisonEntry.getAttendeeAccess();

	}
}

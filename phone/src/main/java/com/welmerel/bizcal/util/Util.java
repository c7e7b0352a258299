/*
 * Groups stateless static helpers for the phone app. The abstract class has no fields, so each
 * call works only on its arguments, the settings it reads and the system services it queries.
 * Drawable helpers tint drawables or render them into new bitmaps. Contact badge helpers query the
 * contacts provider by id, email or phone and load thumbnails with Glide: the id overload falls
 * back to the email/phone overload, and the batch lookup yields the three URIs that the
 * single-badge filler takes. Other helpers build Gson instances with polymorphic adapters for the
 * model hierarchies, fill the calendar and task-list preferences with their summaries, clean up
 * and linkify HTML descriptions, normalize numbers and probe the device and its configuration.
 */
package com.welmerel.bizcal.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.fragment.app.Fragment;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.googleplay.RealGoogleAvailability;
import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayAlert;
import com.welmerel.bizcal.data.model.birthday.BirthdayReminder;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAlert;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.events.EventReminder;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskAlert;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.CustomTooltipCompatHandler;
import com.welmerel.bizcal.misc.RuntimeTypeAdapterFactory;
import com.welmerel.bizcal.misc.YearActionBarNumberDrawable;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.anonymous.AnonUtil;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.view.ExtendedQuickContactBadge;
import com.bumptech.glide.Glide;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Util {

	/**
	 * Loads the resource with AppCompatResources and hands it to the tinting overload below; with
	 * a null context nothing is loaded and null is returned.
	 */
	public static Drawable getThemeDrawable(Context ctx, int drawable) {
		if (ctx != null) {
			return Util.getThemeDrawable(ctx, AppCompatResources.getDrawable(ctx, drawable));
		} else {
			return null;
		}
	}

	/**
	 * Resolves the theme attribute iconColor to a color resource and applies it with SRC_ATOP,
	 * which keeps the drawable's alpha shape but paints every opaque pixel in that color. Without
	 * a context the drawable comes back untinted; with a context the drawable must not be null.
	 */
	public static Drawable getThemeDrawable(Context ctx, Drawable drawable) {
		if (ctx != null) {
			TypedValue iconColor = new TypedValue();
			ctx.getTheme().resolveAttribute(R.attr.iconColor, iconColor, true);
			// mutate() gives this instance its own state, so the tint does not spread to other
			// drawables loaded from the same resource.
			drawable.mutate();
			drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(ctx, iconColor.resourceId), PorterDuff.Mode.SRC_ATOP));
			return drawable;
		} else {
			return drawable;
		}
	}

	/**
	 * Renders the drawable at its intrinsic size (scale 0), blurs that bitmap and wraps the result
	 * with the context's resources. When no bitmap can be made (null drawable or out of memory),
	 * the input drawable is returned unchanged.
	 */
	public static Drawable blurDrawable(Context context, Drawable drawable, int blurPoints) {
		Bitmap bitmap = drawableToBitmap(drawable, 0);

		if (bitmap != null) {
			bitmap = BitmapBlurUtil.fastAlphaBlur(bitmap, 1f, blurPoints);
			return new BitmapDrawable(context.getResources(), bitmap);
		} else {
			return drawable;
		}
	}

	/**
	 * Tints in place and returns the same instance, or null for null. The SRC_ATOP filter stays on
	 * the drawable until a caller clears it.
	 */
	public static Drawable colorizeDrawable(Drawable drawable, int color) {
		if (drawable != null) {
			drawable.mutate();
			drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		}
		return drawable;
	}

	/**
	 * Square bitmap of size by size pixels, with the drawable filling it edge to edge because the
	 * padding is 0.
	 */
	public static BitmapDrawable colorizeDrawable(Drawable drawable, int color, int size) {
		return colorizeDrawableWithPadding(drawable, color, size, 0);
	}

	/**
	 * Draws the tinted drawable into a new size-by-size ARGB bitmap, inset by padding on every
	 * side. Example: size 48 and padding 8 give bounds 8..40, so the icon is 32 px wide and
	 * centered. The drawable that is passed in keeps the SRC_ATOP filter afterwards.
	 */
	public static BitmapDrawable colorizeDrawableWithPadding(Drawable drawable, int color, int size, int padding) {
		if (drawable == null) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding);
		drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		drawable.draw(canvas);
		return new BitmapDrawable(null, bmp);
	}

	/**
	 * Renders at the intrinsic size times scale; a scale of 0 or below keeps the intrinsic size.
	 * Example: a 24x24 drawable with scale 1.5 becomes a 36x36 bitmap, with the int cast
	 * truncating fractions. Returns null for a null drawable or when the allocation runs out of
	 * memory.
	 */
	public static Bitmap colorizeDrawable(Drawable drawable, int color, float scale) {
		if (drawable == null) {
			return null;
		}

		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		if(scale > 0f) {
			width = (int)(width * scale);
			height = (int)(height * scale);
		}

		drawable.setBounds(0, 0, width, height);
		Bitmap bitmap = null;

		// An OutOfMemoryError is logged instead of thrown; bitmap then stays null, and the check
		// below returns null.
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			LogUtil.logOutOfMemory(e);
		}

		if (bitmap == null) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap);
		// MULTIPLY multiplies each pixel by the color, so white areas take the color and dark
		// areas stay dark. The SRC_ATOP variants above instead flatten every opaque pixel to the
		// color.
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		drawable.draw(canvas);
		// Clearing the filter and the callback leaves the drawable untinted and detached from any
		// view, because the caller keeps only the bitmap.
		drawable.setColorFilter(null);
		drawable.setCallback(null);

		return bitmap;
	}

	/**
	 * Draws the drawable at width x height, centered in a bitmap of bmpWidth x bmpHeight. A size
	 * of 0 or below falls back to the intrinsic size. A bitmap size that is smaller than the
	 * drawable is raised to the drawable's size, so the drawable always fits inside the bitmap.
	 */
	public static Bitmap colorizeDrawable(Drawable drawable, int color, int width, int height, int bmpWidth, int bmpHeight) {
		if (drawable == null) {
			return null;
		}

		if (width <= 0) {
			width = drawable.getIntrinsicWidth();
		}
		if (height <= 0) {
			height = drawable.getIntrinsicHeight();
		}
		if (bmpWidth <= 0 || bmpWidth < width) {
			bmpWidth = width;
		}
		if (bmpHeight <= 0 || bmpHeight < height) {
			bmpHeight = height;
		}

		// Half of the extra space goes before the drawable, and integer division drops an odd
		// remainder. Example: width 24 in bmpWidth 31 gives widthDelta 3 and bounds 3..27, which
		// leaves 3 px on the left and 4 px on the right.
		int widthDelta = 0;
		if(bmpWidth > width) {
			widthDelta = (bmpWidth - width)/2;
		}
		int heightDelta = 0;
		if(bmpHeight > height) {
			heightDelta = (bmpHeight - height)/2;
		}

		drawable.mutate();
		drawable.setBounds(widthDelta, heightDelta, width + widthDelta, height + heightDelta);
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			LogUtil.logOutOfMemory(e);
		}

		if (bitmap == null) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap);
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		drawable.draw(canvas);
		drawable.setColorFilter(null);
		drawable.setCallback(null);

		return bitmap;
	}

	/**
	 * Same as the overload below, without mirroring.
	 */
	public static Bitmap colorizeDrawable(Drawable drawable, int color, int width, int height) {
		return colorizeDrawable(drawable, color, width, height, false);
	}

	/**
	 * A width or height of 0 or below falls back to the intrinsic size. Otherwise the drawable is
	 * stretched to exactly width x height.
	 */
	public static Bitmap colorizeDrawable(Drawable drawable, int color, int width, int height, boolean flipHorizontally) {
		if (drawable == null) {
			return null;
		}

		if (width <= 0) {
			width = drawable.getIntrinsicWidth();
		}
		if (height <= 0) {
			height = drawable.getIntrinsicHeight();
		}

		drawable.mutate();
		drawable.setBounds(0, 0, width, height);
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			LogUtil.logOutOfMemory(e);
		}

		if (bitmap == null) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap);
		// Scaling x by -1 around the bitmap's center mirrors everything drawn afterwards, so this
		// must come before draw().
		if (flipHorizontally) {
			canvas.scale(-1, 1, width / 2f, height / 2f);
		}
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		drawable.draw(canvas);
		drawable.setColorFilter(null);
		drawable.setCallback(null);

		return bitmap;

	}


	/**
	 * With scale 0 or below, a BitmapDrawable hands back its own backing Bitmap object, so changes
	 * to the result also show in the drawable. Any other drawable, or any positive scale, is drawn
	 * into a new ARGB bitmap of the intrinsic size times scale.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, float scale) {
		if (drawable == null) {
			return null;
		}

		if (drawable instanceof BitmapDrawable && scale <= 0f) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		if(scale > 0f) {
			width = (int)(width * scale);
			height = (int)(height * scale);
		}

		drawable.setBounds(0, 0, width, height);
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			LogUtil.logOutOfMemory(e);
		}

		if (bitmap == null) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap);
		drawable.draw(canvas);
		// The bitmap already contains any filter the caller had set; clearing it afterwards leaves
		// the drawable itself untinted.
		drawable.setColorFilter(null);
		drawable.setCallback(null);

		return bitmap;
	}

	/**
	 * Scales only the alpha channel and truncates toward zero. Example: alpha 200 with factor 0.5
	 * gives 100, and factor 0 makes the color fully transparent.
	 */
	public static int reduceAlphaOfColor(int color, float factor) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		alpha = (int) (alpha * factor);

		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Replaces alpha outright with the given value (0..255) and keeps RGB unchanged.
	 */
	public static int setAlphaOfColor(int color, int alpha) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Forces alpha to 255, so a half-transparent color becomes its opaque RGB.
	 */
	public static int removeAlphaOfColor(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		return Color.argb(255, red, green, blue);
	}

	/**
	 * Updates the badge layer of a layered icon. An existing YearActionBarNumberDrawable in that
	 * layer is reused and only its count changes; any other content is replaced by a new badge. If
	 * the icon has no layer with that id, setDrawableByLayerId changes nothing.
	 */
	public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
		YearActionBarNumberDrawable badge;

		Drawable reuse = icon.findDrawableByLayerId(R.id.ic_year_col_switch_badge);
		if (reuse instanceof YearActionBarNumberDrawable) {
			badge = (YearActionBarNumberDrawable) reuse;
			badge.setCount(count);
		} else {
			badge = new YearActionBarNumberDrawable(context, count);
		}

		// Add the new Drawable as an overlay
		icon.mutate();
		icon.setDrawableByLayerId(R.id.ic_year_col_switch_badge, badge);
	}

	/**
	 * Center-crops: the drawable is rendered at its intrinsic size and cut to width x height
	 * around its middle. If no bitmap can be rendered, the original drawable is returned.
	 */
	public static Drawable cropDrawable(Context context, Drawable drawable, int width, int height) {
		if (drawable == null) {
			return null;
		}

		Bitmap bitmap = drawableToBitmap(drawable, 0);

		if (bitmap != null) {
			bitmap = cropBitmap(bitmap, width, height);
			return new BitmapDrawable(context.getResources(), bitmap);
		} else {
			return drawable;
		}
	}

	/**
	 * The offsets are half the size difference. Example: a 100x80 bitmap cropped to 60x60 starts
	 * at x 20, y 10. The requested size must fit inside the bitmap, because createBitmap rejects a
	 * region outside it.
	 */
	private static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();

		return Bitmap.createBitmap(bitmap, (oldWidth - width) / 2, (oldHeight - height) / 2, width, height);
	}

	/**
	 * Scans the raw encoded query for the key, so the key is compared in its encoded form while
	 * the value found is decoded. Returns null when there is no query or no match. It also returns
	 * null when a match at the start of a parameter runs to the very end of the query without a
	 * value.
	 */
	public static String getQueryParameter(Uri uri, String key) {
		String query = uri.getEncodedQuery();
		if (query == null) {
			return null;
		}

		int queryLength = query.length();
		int keyLength = key.length();
		int delimiter = 0;
		do {
			// Only an occurrence at the start of a parameter and followed directly by '=' counts.
			// Otherwise the search resumes just past that occurrence.
			int separator = query.indexOf(key, delimiter);
			if (separator == -1) {
				break;
			}
			// Example: for query "a=1&ba=2&b=3" and key "b", the hit at index 4 follows '&' but is
			// followed by 'a', so the search resumes at 5. The hit at index 9 is followed by '=',
			// so the value runs from index 11 to the end, giving "3".
			delimiter = separator + keyLength;
			// A hit inside another parameter name, such as key "b" in "ab=1", is skipped because
			// it does not start the query and does not follow '&'.
			if (separator != 0 && query.charAt(separator - 1) != '&') {
				continue;
			}

			if (delimiter == queryLength) {
				return null;
			}

			if (query.charAt(delimiter) == '=') {
				delimiter++;

				separator = query.indexOf('&', delimiter);
				String decode;
				if (separator == -1) {
					decode = query.substring(delimiter);
				} else {
					decode = query.substring(delimiter, separator);
				}

				return Uri.decode(decode);
			}
		} while (true);

		return null;
	}

	/**
	 * Hex SHA-1 of the string's bytes in the platform default charset. The 20-byte digest always
	 * gives 40 lowercase hex characters.
	 */
	public static String makeSHA1Hash(String input) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA1");

			md.reset();
			byte[] buffer = input.getBytes();
			md.update(buffer);
			byte[] digest = md.digest();

			StringBuilder hexStr = new StringBuilder();
			for (byte aDigest : digest) {
				// Adding 0x100 forces a three-digit hex form, and substring(1) drops the leading
				// 1, so each byte gives exactly two digits. Example: byte 0x0a becomes 0x10a,
				// written "10a", then "0a".
				hexStr.append(Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1));
			}
			return hexStr.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Uses the configuration's smallest width, so the answer does not change with rotation; 600dp
	 * and up counts as a tablet.
	 */
	public static boolean isTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Pretty-printing Gson without custom adapters; each call builds a new instance.
	 */
	public static Gson getSimpleGson() {
		return new GsonBuilder()
				.setPrettyPrinting()
				.create();
	}

	/**
	 * Adds adapters for User and for sets of UserService. A Type registration matches only that
	 * exact type, here Set<UserService>.
	 */
	public static Gson getSimpleUserGson() {
		return new GsonBuilder()
				.setPrettyPrinting()
				.registerTypeAdapter(new TypeToken<Set<UserService>>() {}.getType(), new UserServiceTypeAdapter())
				.registerTypeAdapter(User.class, new UserGsonTypeAdapter())
				.create();
	}

	/**
	 * Each RuntimeTypeAdapterFactory handles one base type polymorphically, so fields declared as
	 * the base class keep their concrete subclass through a round trip. Each factory knows only
	 * the three subclasses registered with it. Every call builds new factories and a new Gson.
	 */
	public static Gson getGson() {
		RuntimeTypeAdapterFactory calendarFactory = RuntimeTypeAdapterFactory
				.of(BaseCollection.class)
				.registerSubtype(CalendarModel.class)
				.registerSubtype(Tasklist.class)
				.registerSubtype(BirthdayType.class);

		RuntimeTypeAdapterFactory eventFactory = RuntimeTypeAdapterFactory
				.of(BaseItem.class)
				.registerSubtype(Event.class)
				.registerSubtype(Task.class)
				.registerSubtype(Birthday.class);

		RuntimeTypeAdapterFactory reminderFactory = RuntimeTypeAdapterFactory.of(BaseReminder.class)
				.registerSubtype(EventReminder.class)
				.registerSubtype(TaskReminder.class)
				.registerSubtype(BirthdayReminder.class);

		RuntimeTypeAdapterFactory alertFactory = RuntimeTypeAdapterFactory.of(BaseAlert.class)
				.registerSubtype(EventAlert.class)
				.registerSubtype(TaskAlert.class)
				.registerSubtype(BirthdayAlert.class);

		return new GsonBuilder()
				.registerTypeAdapterFactory(calendarFactory)
				.registerTypeAdapterFactory(eventFactory)
				.registerTypeAdapterFactory(reminderFactory)
				.registerTypeAdapterFactory(alertFactory)
				.create();
	}

	/**
	 * Only reminders are handled polymorphically here; collections, items and alerts go through
	 * Gson's default reflective handling.
	 */
	public static Gson getGsonWithoutBaseFactories() {
		RuntimeTypeAdapterFactory reminderFactory = RuntimeTypeAdapterFactory.of(BaseReminder.class)
				.registerSubtype(EventReminder.class)
				.registerSubtype(TaskReminder.class)
				.registerSubtype(BirthdayReminder.class);

		return new GsonBuilder()
				.registerTypeAdapterFactory(reminderFactory)
				.create();
	}

	/**
	 * Takes phone, email, contact id and lookup key from the item's linked contact, if there is
	 * one, and delegates. Without a linked contact, contactId stays 0, so the next overload skips
	 * the id lookup and falls through to the email/phone search with both values null.
	 */
	public static Uri fillContactBadge(BaseActivity context, ExtendedQuickContactBadge contactBadgeView, BaseItem item, int themeID, boolean hasContactsPermission) {
		String phone = null;
		String email = null;
		long contactId = 0;
		String lookup = null;

		if (item.getLinkedContact() != null) {
			phone = item.getLinkedContact().getPhone();
			email = item.getLinkedContact().getEmail();
			contactId = item.getLinkedContact().getContactId();
			lookup = item.getLinkedContact().getLookUp();
		}

		return fillContactBadge(context, contactBadgeView, item, contactId, lookup, phone, email, themeID, hasContactsPermission);
	}

	/**
	 * Tries the stored contact id first; this needs contactId above 0 and the contacts permission.
	 * It reads the lookup key (when none is passed in) and the photo thumbnail from the contact
	 * row. Only when a lookup URI can be built does this method fill the badge itself; otherwise
	 * it returns the result of the email/phone overload below.
	 */
	public static Uri fillContactBadge(Context context, ExtendedQuickContactBadge contactBadgeView, BaseItem item, long contactId,
	                                   String lookup, String phone, String email, int themeID, boolean hasContactsPermission) {
		Uri contactUri = null;
		Uri contactLookupUri = null;
		Uri contactThumbnailUri = null;

        if(contactId > 0 && hasContactsPermission) {
            contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
            Cursor contactCursor = null;
            try {
                contactCursor = context.getContentResolver().query(contactUri,
                        new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                        null, null, null);
            } catch (IllegalArgumentException e){
                LogUtil.logException(e);
            }
            if (contactCursor != null) {
                if (contactCursor.moveToFirst()) {
                    // A lookup key passed in by the caller wins over the one stored in the contact
                    // row.
                    if (lookup == null) {
                        lookup = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    }
                    if (lookup != null) {
                        contactLookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookup);
                    }

                    String thumbnail = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    if (thumbnail != null) {
                        contactThumbnailUri = Uri.parse(thumbnail);
                    }
                }
                contactCursor.close();
            }
        }

		// The code below runs only when a lookup URI exists; every other case returns the
		// fallback's result.
		if (contactLookupUri != null) {
			// Contact found by ID
		} else {
			return fillContactBadge(context, contactBadgeView, item, phone, email, themeID, hasContactsPermission);
		}

		if (contactBadgeView != null) {
			contactBadgeView.assignContactUri(contactLookupUri);

			// The themed anonymous image serves as Glide's placeholder and fallback, and it is set
			// directly when the contact has no thumbnail.
			Drawable defaultPhoto = AnonUtil.loadThemedAnonymousDrawable(context, false);

			if (contactThumbnailUri != null) {
				Glide
						.with(context)
						.load(contactThumbnailUri)
						.placeholder(defaultPhoto)
						.fallback(defaultPhoto)
						.centerCrop()
						.into(contactBadgeView);
			} else {
				contactBadgeView.setImageDrawable(defaultPhoto);
			}
		}

		// Tap setting 1 makes the returned URI compose an email or start a call, with email
		// preferred. With neither address set, the contact URI is returned.
		int tapAction = Settings.Detail.getTapOnContactName(context);

		if(tapAction == 1) {
			if (email != null) {
				return Uri.fromParts("mailto", email, null);
			} else if (phone != null){
				return Uri.fromParts("tel", phone, null);
			}
		}

		return contactUri;
	}

	/**
	 * Searches by email first, and by phone only if the email search found no contact. The badge
	 * then gets the best target available: the found contact, else the raw email or phone, else
	 * (inside MainActivity) an intent tied to the item. The return value is the contact's content
	 * URI, replaced by mailto: or tel: when no contact was found or tap setting 1 is on. It is
	 * null when there is nothing at all.
	 */
	public static Uri fillContactBadge(Context context, ExtendedQuickContactBadge contactBadgeView, BaseItem item,
									   String phone, String email, int themeID, boolean hasContactsPermission) {

		Uri contactUri = null;
		Uri contactThumbnailUri = null;
		Uri contactLookupUri = null;

		if (email != null && hasContactsPermission) {
			// The address is URI-encoded and appended to the email lookup URI, and only the first
			// matching row is used.
			Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));

			Cursor phones = null;
			try {
				phones = context.getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
						ContactsContract.CommonDataKinds.Email.LOOKUP_KEY, ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI}, null, null, null);
			} catch (IllegalArgumentException e){
				LogUtil.logException(e);
			}
			if (phones != null) {
				if (phones.moveToFirst()) {
					long contactId = phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
					contactLookupUri = ContactsContract.Contacts.getLookupUri(contactId, phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.LOOKUP_KEY)));
					String thumbnail = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI));
					if (thumbnail != null) {
						contactThumbnailUri = Uri.parse(thumbnail);
					}
					contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
				}
				phones.close();
			}
		}

		if (contactLookupUri == null && phone != null && hasContactsPermission) {
			// PhoneLookup matches by phone number and the query projects every column. The contact
			// id comes from PhoneLookup._ID.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

			Cursor numbers = null;
			try {
				numbers = context.getContentResolver().query(uri, null, null, null, null);
			} catch (IllegalArgumentException e){
				LogUtil.logException(e);
			}
			if (numbers != null) {
				if (numbers.moveToFirst()) {
					long contactId = numbers.getLong(numbers.getColumnIndex(ContactsContract.PhoneLookup._ID));
					contactLookupUri = ContactsContract.Contacts.getLookupUri(contactId, numbers.getString(numbers.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY)));
					String thumbnail = numbers.getString(numbers.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
					if (thumbnail != null) {
						contactThumbnailUri = Uri.parse(thumbnail);
					}
					contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
				}
				numbers.close();
			}
		}

		if (contactBadgeView != null) {
			if (contactLookupUri != null) {
				// Contact found by ID
				contactBadgeView.assignContactUri(contactLookupUri);
			} else if (email != null) {
				// Contact found by EMAIL
				contactBadgeView.assignContactFromEmail(email, true);
			} else if (phone != null) {
				// Contact found by PHONE
				contactBadgeView.assignContactFromPhone(phone, true);
			} else if(context instanceof MainActivity) {
				contactBadgeView.assignIntentWithoutContact((MainActivity) context, item);
			}

			Drawable defaultPhoto = AnonUtil.loadThemedAnonymousDrawable(context, false);

			if (contactThumbnailUri != null) {
				Glide
						.with(context)
						.load(contactThumbnailUri)
						.placeholder(defaultPhoto)
						.fallback(defaultPhoto)
						.centerCrop()
						.into(contactBadgeView);
			} else {
				contactBadgeView.setImageDrawable(defaultPhoto);
			}
		}

		if (contactUri == null || Settings.Detail.getTapOnContactName(context) == 1) {
			if (email != null) {
				contactUri = Uri.fromParts("mailto", email, null);
			} else if (phone != null){
				contactUri = Uri.fromParts("tel", phone, null);
			}
		}

		return contactUri;
	}

	/**
	 * Batch lookup for many addresses. One query maps each address found in contacts to a Uri
	 * array of lookup URI, thumbnail (possibly null) and contact-or-mailto URI, which matches the
	 * parameters of fillContactBadges. Returns null for a null or empty array. Returns an empty
	 * map when the permission is missing or the query fails; addresses not in contacts get no
	 * entry.
	 */
	public static HashMap getContactBadgeContents(Context context, String[] emails) {
		if (emails == null || emails.length == 0) {
			return null;
		}

		// Check contacts Permission
		boolean hasContactsPermission = PermissionGroupHelper.hasContactsPermission(context);

		int numberOfEmails = emails.length;

		boolean alwaysMailTo = (Settings.Detail.getTapOnContactName(context) == 1);

		HashMap contentList = new HashMap();

		if (hasContactsPermission) {

			// Email address, contact id, lookup key and thumbnail
			String[] projection = {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.LOOKUP_KEY, ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI};

			// build selection
			StringBuilder selection = new StringBuilder();
			// One placeholder per address, bound in order to the emails array. Example: three
			// addresses give "... IN (?,?,?)".
			selection.append(ContactsContract.CommonDataKinds.Email.DATA + " IN (?");
			for (int i = 1; i < numberOfEmails; i++) {
				selection.append(",?");
			}
			selection.append(")");

			Cursor emailCursor = null;
			try {
				emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection.toString(), emails, null);
			} catch (IllegalArgumentException e){
				LogUtil.logException(e);
			}

			if (emailCursor != null) {

				while (emailCursor.moveToNext()) {
					String normalizedEmail = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					long contactId = emailCursor.getLong(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
					String lookupKey = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LOOKUP_KEY));
					String thumbnail = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI));

					if (normalizedEmail == null) {
						continue;
					}

					Uri contactLookup = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
					Uri thumb = null;
					if (thumbnail != null) {
						thumb = Uri.parse(thumbnail);
					}

					Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));

					if (contact == null || alwaysMailTo) {
						contact = Uri.fromParts("mailto", normalizedEmail, null);
					}

					// The key is the address as stored in contacts. When several contacts share an
					// address, the row read last overwrites the earlier ones.
					contentList.put(normalizedEmail, new Uri[]{contactLookup, thumb, contact});
				}

				emailCursor.close();
			}
		}

		return contentList;
	}

	/**
	 * Fills one badge from values already looked up, such as one entry of getContactBadgeContents.
	 * A lookup URI links the contact; otherwise the email is assigned, or inside MainActivity the
	 * item intent is used. Unlike fillContactBadge, this method requires a non-null
	 * contactBadgeView.
	 */
	public static void fillContactBadges(Context context, ExtendedQuickContactBadge contactBadgeView, BaseItem item, String matchingEmail,
										 Uri contactUri, Uri contactThumbnailUri, int themeID) {

		Uri contactLookup = contactUri;

		// Fill Badge
		if (contactLookup != null) {
			// Contact found by ID
			contactBadgeView.assignContactUri(contactLookup);
		} else if (matchingEmail != null) {
			// Contact found by EMAIL
			contactBadgeView.assignContactFromEmail(matchingEmail, true);
		} else if(context instanceof MainActivity) {
			contactBadgeView.assignIntentWithoutContact((MainActivity) context, item);
		}

		Drawable defaultContactIcon = AnonUtil.loadThemedAnonymousDrawable(context, false);

		if (contactThumbnailUri != null) {
			// A finishing or destroyed activity ends the method before Glide starts a load, and
			// the badge keeps its previous image.
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity.isDestroyed() || activity.isFinishing()) {
					return;
				}
			}
			Glide
					.with(contactBadgeView)
					.load(contactThumbnailUri)
					.placeholder(defaultContactIcon)
					.fallback(defaultContactIcon)
					.centerCrop()
					.into(contactBadgeView);
		} else {
			contactBadgeView.setImageDrawable(defaultContactIcon);
		}
	}

	/**
	 * Builds a group mail to the event's attendees. The subject is the title plus the time text in
	 * parentheses, and the recipients are every attendee except the owner account, joined by
	 * commas. With saved short answers, a picker opens first (request code 1125, with subject and
	 * recipients passed as tags); with none, the mail chooser opens directly with an empty body.
	 */
	public static void emailAll(Event event, Context context, Fragment fragment, Activity activity, boolean closeAfter) {
		String eventTitle = event.getEventTitleOrNoTitle(context);
		String timeText = String.valueOf(DateTimeUtil.getTimeText(context, event, false, true, false, -1, true, false, -1));

		String subject = eventTitle + " (" + timeText + ")";

		ArrayList<EventAttendee> attendees = event.getAttendees(context.getContentResolver());
		StringBuilder emails = new StringBuilder();

		for (EventAttendee attendee : attendees) {
			if (!attendee.getEmail().equals(event.getOwnerAccount())) {
				emails.append(attendee.getEmail()).append(",");
			}
		}

		// Drops the trailing comma, so "a,b," becomes "a,b"; an empty builder stays empty.
		if (emails.length() > 0) {
			emails.replace(emails.length() - 1, emails.length(), "");
		}

		// get short answers
		TreeSet<String> answers = SettingsHelper.Detail.getShortAnswers(context);
		// The array is one longer than the set, and its last slot is overwritten with the
		// own-message entry, so the picker lists the saved answers followed by that entry.
		String[] shortAnswers = answers.toArray(new String[answers.size() + 1]);

		shortAnswers[shortAnswers.length - 1] = context.getString(R.string.own_message);

		// The length is always at least 1, so this holds exactly when at least one short answer is
		// saved.
		if (shortAnswers.length > 1) {
			Bundle b = ListPickerDialogFragment.createBundle(context.getString(R.string.choose_message), shortAnswers);
			if (fragment != null) {
				String[] tags = new String[]{subject, emails.toString()};
				DialogActivity.open(fragment, 1125, ListPickerDialogFragment.class, b, tags);
			} else {
				String[] tags = new String[]{subject, emails.toString()};
				DialogActivity.open(activity, 1125, ListPickerDialogFragment.class, b, tags);
			}
		} else {
			emailAllImpl(subject, emails.toString(), "", context);
			// closeAfter is honored only on this direct path, and activity must then be non-null.
			if (closeAfter) {
				activity.finish();
			}
		}
	}

	/**
	 * Opens a chooser for ACTION_SEND with the subject, the recipients split at commas and the
	 * body. An empty recipient string yields an array holding one empty string.
	 */
	public static void emailAllImpl(String subject, String emails, String msg, Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, emails.split(","));
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);

		emailIntent.setType("plain/text");

		context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.email)));
	}

	/**
	 * Loads the calendars, passing the account set read from the setup settings to the loader,
	 * into the preference. Names, ids and colors are set as arrays indexed by cursor row. When
	 * nothing is stored yet, the visible calendars become the selection. Returns the ids of
	 * calendars the provider marks visible, whatever is stored. Without calendar permission or a
	 * cursor, it returns an empty list and leaves the preference untouched.
	 */
	public static ArrayList setActivatedCalendars(Context context, MultiSelectListPreference selectCalendars) {
		String[] calendarsName = null;
		String[] calendarsId = null;
		int[] calendarscolor = null;
		ArrayList activatedCalendars = new ArrayList();

		boolean hasCalendarPermission = PermissionGroupHelper.hasCalendarPermission(context);
		if (hasCalendarPermission) {
			Set<String> exchangeAccounts = SettingsHelper.Setup.getMsSyncExchangeAccounts(context);

			Cursor calendarCursor = CalendarLoaderHelper.getCalendarCursor(context, false, exchangeAccounts);
			if (calendarCursor != null) {
				calendarsName = new String[calendarCursor.getCount()];
				calendarsId = new String[calendarCursor.getCount()];
				calendarscolor = new int[calendarCursor.getCount() + 1];

				calendarCursor.moveToPosition(-1);
				int i = 0;
				while (calendarCursor.moveToNext()) {
					calendarsId[i] = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars._ID));
					String displayName = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));
					String accountName = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars.ACCOUNT_NAME));
                    calendarsName[i] = EventUtil.getProperCalendarName(displayName, calendarsId[i], accountName, context);
                    calendarscolor[i] = EventUtil.getProperCalendarColor(calendarCursor.getInt(calendarCursor.getColumnIndex(Calendars.CALENDAR_COLOR)), calendarsId[i], accountName, context);

                    if (calendarCursor.getInt(calendarCursor.getColumnIndex(Calendars.VISIBLE)) == 1) {
						activatedCalendars.add(calendarsId[i]);
					}
					i++;
				}
				calendarCursor.close();

				selectCalendars.setEntries(calendarsName);
				selectCalendars.setEntryValues(calendarsId);
				selectCalendars.setColors(calendarscolor);
				// Defaults are seeded only on first use; a stored selection, even an empty set, is
				// kept.
				if (selectCalendars.getSharedPreferences().getStringSet(selectCalendars.getKey(), null) == null) {
					//noinspection unchecked
					selectCalendars.setValues(new TreeSet(activatedCalendars));
				}

				setCalendarSummary(context, selectCalendars, selectCalendars.getValues().size());
			}
		}

		return activatedCalendars;
	}

	/**
	 * Summary rule: when every entry is selected the "all" text shows, when none is selected the
	 * "none" text shows, and otherwise the plural count shows. The "all" test comes first, so with
	 * no entries and size 0 the "all" text wins.
	 */
	public static void setCalendarSummary(Context context, MultiSelectListPreference selectCalendars, int size) {
		if (selectCalendars.getEntries() != null && size == selectCalendars.getEntries().length) {
			selectCalendars.setSummary(context.getString(R.string.calendars_all));
		} else if (size == 0) {
			selectCalendars.setSummary(context.getString(R.string.calendars_none));
		} else {
			selectCalendars.setSummary(context.getResources().getQuantityString(R.plurals.calendars_num, size, size));
		}
	}

	/**
	 * Same scheme as setActivatedCalendars, for task lists read directly from the tasks provider.
	 * When the query returns no cursor, entries, values and colors are set to null and the method
	 * returns null. The summary is still computed from the stored selection.
	 */
	public static ArrayList setActivatedTaskLists(Context context, MultiSelectListPreference selectTaskLists) {
		String[] tasklistNames = null;
		String[] tasklistIds = null;
		int[] tasklisColor = null;
		ArrayList allTasklists = null;

		// Sort order: lists of this app's own account type first, then Google accounts, then other
		// accounts, then local lists. Within that, lists sort by account name, primary list first,
		// higher access level first, then name ignoring case.
		Cursor tasklistCursor = context.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, null, null, null, "CASE WHEN tasklist_account_type = 'com.welmerel.bizcal' THEN 0 WHEN tasklist_account_type = 'com.google' THEN 1 WHEN tasklist_account_type = 'LOCAL' THEN 3 ELSE 2 END ASC, tasklist_account_name ASC, tasklist_is_primary DESC, tasklist_access_level DESC, tasklist_name COLLATE NOCASE ASC");
		if (tasklistCursor != null) {
			tasklistNames = new String[tasklistCursor.getCount()];
			tasklistIds = new String[tasklistCursor.getCount()];
			tasklisColor = new int[tasklistCursor.getCount()];
			allTasklists = new ArrayList();

			tasklistCursor.moveToPosition(-1);
			int i = 0;
			while (tasklistCursor.moveToNext()) {
				tasklistIds[i] = tasklistCursor.getString(tasklistCursor.getColumnIndex("tasklist_id"));
				tasklistNames[i] = tasklistCursor.getString(tasklistCursor.getColumnIndex("tasklist_name"));
				tasklisColor[i] = tasklistCursor.getInt(tasklistCursor.getColumnIndex("tasklist_color"));

				// A tasklist_visibility of 1 marks a visible list. Only those lists are returned
				// and used as the default selection.
				if (tasklistCursor.getInt(tasklistCursor.getColumnIndex("tasklist_visibility")) == 1) {
					allTasklists.add(tasklistIds[i]);
				}
				i++;
			}
			tasklistCursor.close();
		}

		selectTaskLists.setEntries(tasklistNames);
		selectTaskLists.setEntryValues(tasklistIds);
		selectTaskLists.setColors(tasklisColor);
		if (selectTaskLists.getSharedPreferences().getStringSet(selectTaskLists.getKey(), null) == null && allTasklists != null) {
			//noinspection unchecked
			selectTaskLists.setValues(new TreeSet(allTasklists));
		}
		int activatedTasklistsCount = selectTaskLists.getValues().size();
		setTasklistSummary(context, selectTaskLists, activatedTasklistsCount);

		return allTasklists;
	}

	public static void setTasklistSummary(Context context, MultiSelectListPreference selectTaskLists, int size) {
		if (selectTaskLists.getEntries() != null && size == selectTaskLists.getEntries().length) {
			selectTaskLists.setSummary(context.getString(R.string.tasklists_all));
		} else if (size == 0) {
			selectTaskLists.setSummary(context.getString(R.string.tasklists_none));
		} else {
			selectTaskLists.setSummary(context.getResources().getQuantityString(R.plurals.tasklists_num, size, size));
		}
	}

	/**
	 * getPackageInfo throws when the package is absent, and any exception here counts as not
	 * installed.
	 */
	public static boolean isSkypeForBusinessInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean isSkypeInstalled;
		try {
			isSkypeInstalled = pm.getPackageInfo("com.microsoft.office.lync15", PackageManager.GET_META_DATA) != null;
		} catch (Exception e) {
			isSkypeInstalled = false;
		}
		return isSkypeInstalled;
	}

    /**
     * Same installed-package check for another package name.
     */
    public static boolean isGoogleCalendarInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean isGoogleCalendarInstalled;
        try {
            isGoogleCalendarInstalled = pm.getPackageInfo("com.google.android.calendar", PackageManager.GET_META_DATA) != null;
        } catch (Exception e) {
            isGoogleCalendarInstalled = false;
        }
        return isGoogleCalendarInstalled;
    }

	/**
	 * Whether one of the maker's earlier calendar apps is installed: the old pro app "mikado.bizcalpro"
	 * or, unless {@code proAppOnly}, the old free app "netgenius.bizcal" (the apps the onboarding import reads).
	 */
	public static boolean checkIfOldAppsInstalled(Context context, boolean proAppOnly) {
		return ProUtil.isProAppInstalled(context, "mikado.bizcalpro")
				|| (!proAppOnly && ProUtil.isProAppInstalled(context, "netgenius.bizcal"));
	}

	/** Whether Google Play services can be used on the device (as {@link RealGoogleAvailability} decides). */
	public static boolean googlePlayServicesAvailable(Context context) {
		return new RealGoogleAvailability(context).isGooglePlayServicesAvailable();
	}

	/**
	 * Same installed-package check for another package name.
	 */
	public static boolean isWhatsappInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean isWhatsAppInstalled;
		try {
			isWhatsAppInstalled = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA) != null;
		} catch (Exception e) {
			isWhatsAppInstalled = false;
		}
		return isWhatsAppInstalled;
	}

	/**
	 * The manufacturer is compared ignoring case, while the model prefix check is case-sensitive.
	 */
	public static boolean isKindleFireDevice() {
		return android.os.Build.MANUFACTURER.equalsIgnoreCase("Amazon") && Build.MODEL.startsWith("KF");
	}

	/**
	 * Moves a task's dates by whole days relative to today and stores the task together with its
	 * reminders. The postponedDays argument selects a target of today, tomorrow, in two days, in
	 * seven days, in eight days, or the next week start.
	 */
	public static void postponeTask(Context context, BaseItem task, int postponedDays, boolean save) {

        Task t = (Task)task;
		// A task that was temporarily moved to today is restored first, so the shift starts from
		// its own dates.
		if (t.isMovedToToday()) {
			t.restoreValuesBeforeMoveToToday();
		}

		// Determine right end day
		Calendar c = SharedDateTimeUtil.setToMidnight(Calendar.getInstance());

		// Calculate difference between end-day and now in days
		int endDayDiff = SharedDateTimeUtil.getJulianDay(c) - task.getEndDay();

		// set tzone to utc if allDay
		if (task.isAllDay()) {
			// For all-day tasks, days are added in UTC, so a time at UTC midnight stays there.
			// Timed tasks are shifted in the local zone, where adding calendar days keeps the
			// wall-clock time.
			c.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		// endDayDiff alone brings the end day to today, and the cases add 0, 1, 2, 7 or 8 days on
		// top. Example: a task that ended 3 days ago with option 1 gets add 4 and ends tomorrow.
		// Any value outside 0..5 leaves add at 0.
		int add = 0;

		// postpone task based on selected days
		switch (postponedDays) {
			case 0: add = endDayDiff; break;
			case 1: add = endDayDiff + 1; break;
			case 2: add = endDayDiff + 2; break;
			case 3: add = endDayDiff + 7; break;
			case 4: add = endDayDiff + 8; break;
			case 5:
				// Reaches the next week start. With the stored start on Calendar's 1..7 scale:
				// today Wednesday (4) and start Monday (2) give diff 2, so 7 - 2 = 5 days ahead.
				// Start Saturday (7) gives diff -3, so 3 days ahead. When today is the start day,
				// the result is 7.
				int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				int weekStartDay = Settings.Time.getWeekStartDay(context);

				int nowDayDiff = nowDay - weekStartDay;

				add = endDayDiff + (nowDayDiff >= 0 ? 7 : 0) - nowDayDiff;
				break;
		}

		// Begin, the original multi-day begin (also written as dtstart) and end (also written as
		// dtend) each move by add days. Their day-number fields move by the same count, so
		// timestamps and day numbers stay in step.
		c.setTimeInMillis(task.getBegin());
		c.add(Calendar.DAY_OF_YEAR, add);
		task.setBegin(c.getTimeInMillis());
		task.setStartDay(task.getStartDay() + add);

		c.setTimeInMillis(task.getMultiDayOriginalBegin());
		c.add(Calendar.DAY_OF_YEAR, add);
		task.setMultiDayOriginalBegin(c.getTimeInMillis());
		task.setDtstart(c.getTimeInMillis());
		task.setMultiDayOriginalStartDay(task.getMultiDayOriginalStartDay() + add);

		c.setTimeInMillis(task.getEnd());
		c.add(Calendar.DAY_OF_YEAR, add);
		task.setEnd(c.getTimeInMillis());
		task.setDtend(c.getTimeInMillis());
		task.setEndDay(task.getEndDay() + add);

		// Save and notify
		if (save) {
			((Task) task).saveBlocking(context, 1, task.getId(), true);
			// Once the task is stored, its reminders are pointed at its item id and their snooze
			// is reset to 0 minutes. On this path only TaskReminders are touched, and they are
			// stored through saveBlocking.
			ArrayList<BaseReminder> reminders = task.getReminders(context.getContentResolver());
			for (BaseReminder reminder : reminders) {
                if (reminder instanceof TaskReminder){
                    reminder.setItemId(task.getItemId());
                    ((TaskReminder)reminder).setSnoozedMinutes(0);
                    ((TaskReminder)reminder).saveBlocking(context);
                }
			}
		} else {
			// This path stores through the plain save methods. Every reminder gets the item id and
			// is stored, and snooze is reset only on TaskReminders.
			task.save(context, 1, task.getId(), true);
			ArrayList<BaseReminder> reminders = task.getReminders(context.getContentResolver());
			for (BaseReminder reminder : reminders) {
				reminder.setItemId(task.getItemId());
                if (reminder instanceof TaskReminder){
                    ((TaskReminder)reminder).setSnoozedMinutes(0);
                }
                reminder.save(context);
			}
		}
	}

	/**
	 * Keeps digits (any Unicode decimal digit, written out as ASCII) and a '+' only as the first
	 * kept character, and drops everything else. Example: "+1 (555) 12-34" gives "+15551234". Null
	 * or empty input gives "".
	 */
	public static String normalizeNumber(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		int len = str.length();
		StringBuilder ret = new StringBuilder();

		// The first ASCII letter restarts the conversion on the keypad-translated string. That
		// string has no letters left, so the recursion goes only one level deep. Example:
		// "1-800-CALL" becomes "1-800-2255" and then "18002255".
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			int radix = 10;

			// Character.digit() supports ASCII and Unicode digits (fullwidth, Arabic-Indic, etc.)
			int digit = Character.digit(c, radix);
			if (digit != -1) {
				ret.append(digit);
			} else if (ret.length() == 0 && c == '+') {
				// A '+' that appears after a digit has been kept is dropped.
				ret.append(c);
			} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {

				// convert letters to digits based on the phone keypad
				return normalizeNumber(PhoneNumberUtils.convertKeypadLettersToDigits(str));
			}
		}

		return ret.toString();
	}

	/**
	 * Installs LinkMovementMethod only when links are marked clickable and the current movement
	 * method is some other one or none, so an existing link method stays in place.
	 */
	public static void addLinkMovementMethod(TextView textview) {
		MovementMethod m = textview.getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod)) && textview.getLinksClickable()) {
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * PHONE_TYPE_NONE means the device has no telephony radio; a missing TelephonyManager also
	 * counts as unable to call.
	 */
	public static boolean canMakePhoneCalls(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Shows the bundled licenses.html asset in a WebView inside an alert dialog with one OK
	 * button.
	 */
	public static void showOpenSourceLicenses(Activity activity) {
		WebView wv = new WebView(activity);
		wv.loadUrl("file:///android_asset/licenses.html");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.open_source_licenses);
		builder.setView(wv);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * Runs the action chosen in the three-finger-tap setting. Value 0 starts search where the view
	 * supports it, 1 creates an item suited to the view, and 2 jumps to today. Values 3 to 9
	 * switch navigation to the fixed targets 0, 1, 2, 3, 4, 6 and 8, and any other value does
	 * nothing.
	 */
	public static void performThreeFingerTab(MainActivity activity, int currentViewType) {
		switch(Settings.LanguageAndHandling.getThreeFingerTab(activity)) {
			case 0:
				if(isSearchInViewAvailable(currentViewType)) {
					activity.startActionModeSearch();
					break;
				}
				break;
			case 1:
				// View type 6 passes the extra true argument to createEvent, and view type 9 opens
				// the editor for a new Birthday.
				if (currentViewType == 6) {
					// tasks view
					activity.createEvent(activity.getShownTimeSelected().getTimeInMillis(), true, null);
				} else if (currentViewType == 9) {
					// birthdays view
					activity.startActivity(EditActivity.getCreateIntent(activity, new Birthday()));
				} else {
					activity.createEvent(activity.getShownTimeSelected().getTimeInMillis());
				}
				break;
			case 2:
				activity.goToToday();
				break;
            case 3:
                activity.changeNavigation(0, true);
                break;
            case 4:
                activity.changeNavigation(1, true);
                break;
            case 5:
                activity.changeNavigation(2, true);
                break;
            case 6:
                activity.changeNavigation(3, true);
                break;
            case 7:
                activity.changeNavigation(4, true);
                break;
			case 8:
				activity.changeNavigation(6, true);
				break;
            case 9:
                activity.changeNavigation(8, true);
                break;
		}
	}

	/**
	 * Flag 0 is the legacy mode, which separates block-level elements with two newlines.
	 */
	public static Spanned fromHtml(String htmlString) {
		return Html.fromHtml(htmlString, 0);
	}

	/**
	 * Converts the given HTML string into a Spanned object.
	 *
	 * @param htmlString The HTML string to convert to Spanned
	 * @param linkify    If whether we want to linkify the stuff
	 * @param title      Paint passed to the tag handler
	 * @param context    Context of the activity
	 * @return Converted text
	 * @see com.welmerel.bizcal.util.MyKnifeTagHandler
	 */
	public static Spanned fromHtmlDescription(String htmlString, boolean linkify, TextPaint title, Context context) {

		// HTML path: the tag handler first rewrites the tags it handles, the result is cleaned up,
		// and then it is parsed with that same handler for the custom tags. Plain path: the text
		// is only wrapped and optionally linkified.
		if (textContainsHTML(htmlString)) {
			MyKnifeTagHandler myKnifeTagHandler = new MyKnifeTagHandler(title, context);

			String overridenTags = myKnifeTagHandler.overrideTags(htmlString);
			String extendedString = getCleanedUpDescription(overridenTags);

			Spanned spannedDescription = HtmlCompat.fromHtml(extendedString, 0, null, myKnifeTagHandler);

			if (linkify) {
				int mask = Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS;
				// linkifyHtml keeps the anchors from the HTML while adding links for email
				// addresses, phone numbers and web addresses.
				return linkifyHtml(spannedDescription, mask);
			} else {
				return spannedDescription;
			}

		} else {

			Spannable descriptionSpan = new SpannableString(htmlString);

			if (linkify) {
				int mask = Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS;
				LinkifyCompat.addLinks(descriptionSpan, mask);
			}
			return descriptionSpan;
		}
	}

	public static String getCleanedUpDescription(String overridenTags) {

		String result = overridenTags;

		// HTML comments are removed first, so a comment that contains "&nbsp;" or attachment
		// markup is dropped as a whole.
		result = getDescriptionWithoutHtmlComment(result);
		result = getDescriptionWithoutEmptyBody(result);
		result = getDescriptionWithoutInlineAttachment(result);

		return result;
	}

	/**
	 * (?s) lets '.' cross line breaks, and the lazy '.*?' ends each match at the first "-->", so
	 * text between two comments survives. Example: "a<!--x-->b<!--y-->c" becomes "abc".
	 */
	protected static String getDescriptionWithoutHtmlComment(String overridenTags) {
		// Remove HTML comment and its contents
		// example: "<!-- Word Block -->"
		return overridenTags.replaceAll("(?s)<!--.*?-->", "");
	}

	/**
	 * Example: "A&nbsp;B" becomes "AB", so the words join without a space.
	 */
	protected static String getDescriptionWithoutEmptyBody(String overridenTags) {
		// This removes every "&nbsp;" entity in the text, not only the ones in an empty body.
		return overridenTags.replaceAll("&nbsp;", "");
	}

	/**
	 * [\s\S]*? spans line breaks and stops at the first end marker. Everything from the start div
	 * up to and including that hidden end div is removed, nested markup included. The end div must
	 * match exactly, style attribute included.
	 */
	protected static String getDescriptionWithoutInlineAttachment(String overridenTags) {
		// Remove tag <div id="OwaReferenceAttachmentDescription"> and it's contents
		return overridenTags.replaceAll("<div id=\"OwaReferenceAttachmentDescription\"[\\s\\S]*?<div id=\"OwaReferenceAttachmentsEnd\" style=\"display:none; visibility:hidden\"></div>", "");
	}

	/**
	 * Linkify removes the URLSpans already in the text it processes. So the HTML anchors are
	 * collected from the original Spanned first and put back at their old positions after
	 * auto-linking.
	 */
	public static Spannable linkifyHtml(Spanned html, int mask) {

		URLSpan[] urlspans = html.getSpans(0, html.length(), URLSpan.class);
		Spannable s = new SpannableString(html);

		LinkifyCompat.addLinks(s, mask);
		for (URLSpan span : urlspans) {
			int end = html.getSpanEnd(span);
			int start = html.getSpanStart(span);

			s.setSpan(span, start, end, 0);
		}

		return s;
	}

    /**
     * The current default locale decides the digit script.
     */
    public static String getLanguageSpecificDigit(int cur) {
        return getLanguageSpecificDigit(cur, useEasternArabicDigits());
    }

    /**
     * With Eastern Arabic digits, 0..31 come straight from the table, and 32..999 are built digit
     * by digit from its first ten entries, with a leading minus sign kept. Example: 47 gives tens
     * 4 and ones 7, so entry 4 then entry 7; 305 gives entries 3, 0 and 5. Larger values, or a
     * false flag, go through String.valueOf.
     */
    public static String getLanguageSpecificDigit(int cur, boolean useEasternArabicDigits) {

        if (useEasternArabicDigits) {
            final String[] twoDigitMapping = new String[]{
                    "٠", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩",
                    "١٠", "١١", "١٢", "١٣", "١٤", "١٥", "١٦", "١٧", "١٨", "١٩",
                    "٢٠", "٢١", "٢٢", "٢٣", "٢٤", "٢٥", "٢٦", "٢٧", "٢٨", "٢٩",
                    "٣٠", "٣١" // 31
            };

            String prefix = "";
            if(cur < 0) {
                prefix = "-";
                cur = Math.abs(cur);
            }

            if(cur <= 31) {
                return prefix + twoDigitMapping[cur];
            } else if(cur <= 99) {
                int tens = cur/10;
                int ones = cur-tens*10;
                return prefix + twoDigitMapping[tens] + twoDigitMapping[ones];
            } else if(cur <= 999) {
                int hundreds = cur/100;
                int belowHundred = (cur-hundreds*100);
                int tens = (belowHundred/10);
                int ones = belowHundred-tens*10;
                return prefix + twoDigitMapping[hundreds] + twoDigitMapping[tens] + twoDigitMapping[ones];
            }
        }

        return String.valueOf(cur);
    }

    /**
     * Checks if the Arabic default locale uses Eastern Arabic (Arabic-Indic) digits
     *
     * @return boolean if numbers are in Arabic
     */
    public static boolean useEasternArabicDigits() {
        // Only the Arabic language qualifies. The result is true unless the locale's three-letter
        // country is in LocaleUtil's list of countries using Western digits, and an Arabic locale
        // with no country counts as Eastern.
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("ar")) {
            String country = locale.getISO3Country();
            if (country.length() > 0) {
                List countryCodes = Arrays.asList(LocaleUtil.COUNTRY_CODES_WESTERN_ARABIC_NUMERALS);
                return !countryCodes.contains(country);
            } else {
                return true;
            }
        }
        return false;
    }

	/**
	 * True when the text holds at least one opening or closing tag with one of the listed names,
	 * ignoring case. The name must end at a word boundary, so "<bold>" does not count while
	 * "<br/>" and "</P>" do. A null string makes matcher() throw; the exception is logged and the
	 * text is treated as plain.
	 */
	public static boolean textContainsHTML(String string) {
		try {
			Pattern htmlPattern = Pattern.compile("<\\s*(/?\\s*(br|b|i|u|ol|ul|li|a|html|head|meta|body|header|footer|article|section|nav|style|h[1-6]|p|hr|pre|blockquote|dl|dt|dd|figure|div|strong|em|small|sub|sup|cite|q|code|var|abbr|span|img|picture|iframe|table|tbody|tr|td|th)\\b[^>]*>)", Pattern.CASE_INSENSITIVE);

			Matcher matcher = htmlPattern.matcher(string);
			return matcher.find();
		} catch (RuntimeException e) {
			LogUtil.logException(e);
		}

		return false;
	}

	/**
	 * Opens the privacy policy link from the string resources. When no app can handle it, a
	 * snackbar reports the error instead of a crash.
	 */
	public static void performPrivacyPolicyClick(Activity activity) {
		String url = activity.getString(R.string.gdpr_dialog_privacy_police_link);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException e) {
			LogUtil.logException(e);
			SnackbarAndToastUtil.showExtendedSnackbar(activity, activity.getString(R.string.gdpr_text_link_error), Snackbar.LENGTH_SHORT);
		}

	}

	/**
	 * True if in call, in communication or ringing
	 */
	public static boolean isCallActive(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (manager != null) {
			int mode = manager.getMode();
			return mode == AudioManager.MODE_IN_CALL
					|| mode == AudioManager.MODE_IN_COMMUNICATION
					|| mode == AudioManager.MODE_RINGTONE;
		}
		return false;
	}

    public static boolean isRightToLeft(Context ctx) {
        return ctx != null && Util.isRightToLeft(ctx.getResources());
    }

    /**
     * Null resources give false; otherwise the configuration's layout direction decides.
     */
    public static boolean isRightToLeft(Resources resources) {
        if (resources != null) {
            int layoutDirection = resources.getConfiguration().getLayoutDirection();
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text between the first open marker and the first close marker after it. Example:
     * ("a[b]c[d]", "[", "]") gives "b". A null argument or a missing marker gives null.
     */
    public static String substringBetween(String str, String open, String close) {
        if (str != null && open != null && close != null) {
            int start = str.indexOf(open);
            if (start != -1) {
                int end = str.indexOf(close, start + open.length());
                if (end != -1) {
                    return str.substring(start + open.length(), end);
                }
            }
        }
        return null;
    }

	/**
	 * Returns the text after the first separator. Example: ("k=v=w", "=") gives "v=w". Null or
	 * empty input is returned as is, and a null or absent separator gives "".
	 */
	public static String substringAfter(final String str, final String separator) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		final int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	/**
	 * Only a QWERTY keyboard in the current configuration counts; 12-key pads and no keyboard do
	 * not.
	 */
	public static boolean hasPhysicalKeyboard(Context context) {
		return context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
	}

	public static boolean isChromeOSOrWindows() {
		return isChromeOS() || isWindows();
	}

	/**
	 * The device name must carry the marker as a suffix after an underscore, or as a prefix before
	 * one, with at least one more character.
	 */
	public static boolean isChromeOS(){
		return android.os.Build.DEVICE!=null && android.os.Build.DEVICE.matches(".+_cheets|cheets_.+");
	}

	public static boolean isWindows() {
		return android.os.Build.BRAND!=null && Build.BRAND.contains("Windows");
	}

	/**
	 * Threshold of 1000dp smallest width. drawerIsShownPermanently additionally requires
	 * landscape.
	 */
	public static boolean showDrawerPermanentlyInLandscape(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 1000;
	}

	/**
	 * After the configuration checks, measures the physical display: real pixels divided by
	 * density give dp, and the smaller side must reach 920. Example: 1920x1200 px at density 1.5
	 * is 1280x800 dp, so 800 fails.
	 */
	public static boolean isSuitableForDesktopMode(Context context) {
		if (showDrawerPermanentlyInLandscape(context) || isWindows()) {
			return true;
		} else {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				Display display = wm.getDefaultDisplay();
				DisplayMetrics realMetrics = new DisplayMetrics();
				display.getRealMetrics(realMetrics);
				int realSmallestSize = Math.min(Math.round(realMetrics.widthPixels / realMetrics.density), Math.round(realMetrics.heightPixels / realMetrics.density));
				return realSmallestSize >= 920;
			}
		}
		return false;
	}

	public static boolean drawerIsShownPermanently(Context context) {
		if(context == null){
			return false;
		}
		return showDrawerPermanentlyInLandscape(context) && Util.isLandscape(context);
	}

	/**
	 * Shortcuts need a resource value of at least 720, or one of the desktop platforms detected
	 * above.
	 */
	public static boolean enableKeyboardShortcuts(Context context) {
		return context.getResources().getInteger(R.integer.sw_dp) >= 720 || Util.isChromeOSOrWindows();
	}

	/**
	 * The request runs 100 ms later on the main thread. If showSoftInput declines, the keyboard is
	 * forced on with toggleSoftInput.
	 */
	public static void showKeyboard(final View textEntryView, final Activity activity) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				if (!imm.showSoftInput(textEntryView, 0)) {
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		}, 100);
	}

	/**
	 * Hiding needs the window token of the focused view; with no focus or no token, nothing
	 * happens.
	 */
	public static void hideKeyboard(final Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();

		if (inputManager != null) {
			if (focus != null && focus.getWindowToken() != null) {
				inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
	}

	/**
	 * On Android 10 and later, notification mode 0 triggers a message and is then switched to mode
	 * 1. Because the mode is no longer 0, the dialog does not return on later calls.
	 */
	public static void showAndroidQPopupRemovedDialog(MainActivity activity) {
		if(activity== null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
			return;
		}
		if (Settings.ReminderGeneral.getNotificationMode(activity) == 0) {
			MessageDialogFragment.showDialog(
					activity,
					null,
					R.string.ok,
					activity.getString(R.string.pref_reminder_general_mode),
					activity.getString(R.string.popup_removed_android_10));
			Settings.ReminderGeneral.setNotificationMode(activity, 1);
		}
	}

	/**
	 * API 28 and up use the platform tooltip, and older versions use CustomTooltipCompatHandler. A
	 * null view or null text does nothing.
	 */
	public static void setTooltipText(View view, CharSequence tooltipText) {
		if(view != null && tooltipText != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				view.setTooltipText(tooltipText);
			} else {
				CustomTooltipCompatHandler.setTooltipText(view, tooltipText);
			}
		}
	}

	/**
	 * Malformed JSON is logged and gives null, as does a null json string, so callers must handle
	 * a null contact.
	 */
	public static LinkedContact parseLinkedContact(Gson gson, String json) {

		LinkedContact linkedContact = null;

		try {
			linkedContact = gson.fromJson(json, LinkedContact.class);
		} catch (JsonSyntaxException e) {
			LogUtil.logException(e);
		}
		return linkedContact;
	}

	/**
	 * Stores whether the installer package is the Play Store's. Any exception leaves the stored
	 * value unchanged.
	 */
	public static void saveInstaller(Context context) {
		try {
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

			boolean installedFromPlayStore = "com.android.vending".equals(installer);

			SettingsHelper.Setup.setInstalledFromPlayStore(context, installedFromPlayStore);
		} catch (Exception e) {
			// NOP
		}
	}

	/**
	 * Requires the MOBILE type, so numbers classified as FIXED_LINE_OR_MOBILE, or as any other
	 * type, give false. Empty input and any parse failure also give false.
	 */
	public static boolean isPossibleMobileNumber(Context context, String phoneNumber) {

		boolean result = false;

		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		}

		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);

		// A '+' is added so that digits without it are first read as an international number. Only
		// if that parse fails is the original text parsed against the user's country.
		String numberToVerify = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;

		try {

			Phonenumber.PhoneNumber phoneNumberWithPlus = null;
			Phonenumber.PhoneNumber phone = null;

			try {
				// First try without region
				phoneNumberWithPlus = phoneNumberUtil.parse(numberToVerify, null);
			} catch (Exception e) {
				LogUtil.logException(e);
			}

			// Then try with region
			if (phoneNumberWithPlus == null) {
				String defaultRegion = LocationUtil.getUserCountry(context).toUpperCase();
				// Parsing with a region lets a number in national format be read. A failure here
				// is caught and logged by the outer handler.
				phone = phoneNumberUtil.parse(phoneNumber, defaultRegion);
			} else {
				phone = phoneNumberWithPlus;
			}

			if(phoneNumberUtil.getNumberType(phone) == PhoneNumberUtil.PhoneNumberType.MOBILE) {
				result = true;
			}

		} catch (Exception e1) {
			LogUtil.logException(e1);
		}

		return result;
	}

	/**
	 * True when the number, read with a leading '+', parses as international, which requires its
	 * leading digits to form a known country calling code. Parse failures are logged and give
	 * false.
	 */
	public static boolean isPhoneNumberContainsCountryCode(Context context, String phoneNumber) {

		boolean result = false;

		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);

		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		}

		String numberToVerify = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;

		Phonenumber.PhoneNumber phone = null;
		try {
			phone = phoneNumberUtil.parse(numberToVerify, null);
		} catch (Exception e) {
			LogUtil.logException(e);
		}

		if (phone != null) {
			result = true;
		}

		return result;
	}

	/**
	 * Takes the first non-empty stored location, in this order: last GPS click, last map view,
	 * last weather location, location from events. The result is split at commas, so "52.5,13.4"
	 * gives two strings; with nothing stored, it is an array of two nulls.
	 */
	public static String[] getUserLocation(Context context) {
		String location = SettingsHelper.Setup.getLastLocationFromGpsClick(context);

		if (TextUtils.isEmpty(location)) {
			location = SettingsHelper.Detail.getMapViewLastLocation(context);
			if (TextUtils.isEmpty(location)) {
				location = SettingsHelper.Weather.getLastLocationLatLong(context);
				if (TextUtils.isEmpty(location)) {
					location = SettingsHelper.Setup.getLocationFromEventsLatlong(context);
					if (TextUtils.isEmpty(location)) {
						location = null;
					}
				}
			}
		}
		return location != null ? location.split(",") : new String[2];
	}

	public static String getItemAddress(BaseItem item, String locationName) {
		return PatternParseUtil.getAddressFromLocation(item.getLocation(), locationName);
	}

	/**
	 * A missing navigation app is reported with a snackbar instead of a crash.
	 */
	public static void startNavigation(Activity activity, String locationQuery) {
		Intent intent = IntentUtil.getIntentMapsNavigation(locationQuery);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.logException(e);
			SnackbarAndToastUtil.showExtendedSnackbar(activity, activity.getString(R.string.error), Snackbar.LENGTH_LONG);
		}
	}
	
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		if (res != null) {
			return getStatusBarHeight(res);
		} else {
			return 0;
		}
	}

	/**
	 * Reads the framework's status_bar_height dimension by name; a missing resource gives 0.
	 */
	public static int getStatusBarHeight(Resources res) {
		int result = 0;

		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId != 0) {
			result = res.getDimensionPixelSize(resourceId);
		}

		return result;
	}

	/**
	 * Shows a hint dialog under a fixed tag. Its positive button asks the paired watch to open the
	 * app's store page and shows a snackbar that stays until dismissed; the negative button only
	 * closes the dialog.
	 */
	public static void showDialogForWatchUsers(BaseActivity activity) {
		MessageDialogFragment.showDialog(
				activity,
				null,
				"TAG:message.dialog.fragment.watch.app.hint",
				R.string.not_now,
				R.string.attachment_snackbar_install,
				bundle -> {
					// The remote activity helper starts the activity asynchronously, so this
					// callback does not wait for it.
					RemoteActivityHelper remoteActivityHelper =
							new RemoteActivityHelper(activity, ContextCompat.getMainExecutor(activity));
					remoteActivityHelper.startRemoteActivity(
							new Intent(Intent.ACTION_VIEW)
									.addCategory(Intent.CATEGORY_BROWSABLE)
									.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.welmerel.bizcal")));
					SnackbarAndToastUtil.showExtendedSnackbar(activity,
							activity.getString(R.string.opening_play_store_on_watch), Snackbar.LENGTH_INDEFINITE, R.string.ok, v -> {});
				},
				null,
				activity.getString(R.string.watch_app_hint_headline),
				activity.getString(R.string.watch_app_hint_beta));
	}

	/**
	 * NFD splits an accented letter into a base letter plus a combining mark, and removeAccents
	 * drops the marks, so any difference means an accent was present. Example: "café" becomes
	 * "cafe", giving true.
	 */
	public static boolean stringHasAccents(final String host_Text) {
		String decomposedText = removeAccents(host_Text);

		return (!host_Text.equals(decomposedText));
	}

	protected static String removeAccents(String text) {
		String decomposedText = Normalizer.normalize(text, Normalizer.Form.NFD);

		Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		Matcher match = pattern.matcher(decomposedText);

		return match.replaceAll("");
	}

	/**
	 * Each keyword is tested as a substring anywhere in the rule. Example: "FREQ=WEEKLY;BYDAY=MO"
	 * is rejected and "FREQ=DAILY;INTERVAL=2" passes. A null or empty rule, meaning no recurrence,
	 * also passes.
	 */
	public static boolean isValidToDoTaskRrule(String rrule) {
		if (rrule == null || rrule.isEmpty()) {
			return true;
		}

		// To Do tasks support neither an end date, a number of occurrences nor specific days
		if (rrule.contains("UNTIL") || rrule.contains("COUNT") || rrule.contains("BYDAY") || rrule.contains("BYMONTHDAY")) {
			return false;
		}

		return true;
	}

	/**
	 * Loads the calendar list and returns true at the first calendar whose account type contains
	 * one of two markers or equals one of two fixed account types.
	 */
	public static boolean isExchangeUser(Context context) {
		ArrayList<CalendarModel>  calendars = CalendarLoaderHelper.loadCalendarsList(context, false, true, false, false, null);

		for (CalendarModel calendar : calendars) {
			String accountType = calendar.getAccountType();

			if (accountType != null && (accountType.contains("exchange") || accountType.contains("eas") || accountType.equals("com.ninefolders.hd3") || accountType.equals("com.microsoft.office.outlook.USER_ACCOUNT"))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Whether the premium calendar store can be offered where the user is (ChangelogV2270Tour's content store page).
	 * The store app is listed wherever this app is; the code holds no country list that leaves it out.
	 */
	public static boolean premiumCalendarStoreIsPublishedInCountry() {
		return true;
	}

	/**
	 * The user's country code is lowercased and compared with the listed codes; any country not
	 * listed gets the extra dialog.
	 */
	public static boolean showNotificationPermissionExtraDialogDuringOnboarding(Context context) {
		// required since Android 13
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return false;
		}

		// countries where this extra dialog is omitted
		String[] countryCodes = {
				"de", "kr", "gb", "il", "id", "th", "no", "dk"
		};
		String userCountry = LocationUtil.getUserCountry(context).toLowerCase();

		return !Arrays.asList(countryCodes).contains(userCountry);
	}

	/**
	 * The three-finger tap uses this to decide whether search can start; any view type not listed
	 * has no in-view search.
	 */
	public static boolean isSearchInViewAvailable(int currentViewType) {
		return currentViewType == 0
            || currentViewType == 1
            || currentViewType == 2
            || currentViewType == 3
            || currentViewType == 4
            || currentViewType == 6
            || currentViewType == 9;
	}
}

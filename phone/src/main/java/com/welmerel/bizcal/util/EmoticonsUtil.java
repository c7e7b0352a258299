package com.welmerel.bizcal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

/**
 * Emoticons are named "emoticon_&lt;category&gt;_&lt;n&gt;". They come from the app's drawables, or,
 * once they were downloaded or copied (SettingsHelper.Setup.getEmoticonsLoadFromStorage), from
 * files of that name (without ending) in files/Emoticons/.
 */
public final class EmoticonsUtil {

	private static final String FOLDER = "Emoticons";
	private static final LruCache<String, Drawable.ConstantState> CACHE = new LruCache<>(200);

	private EmoticonsUtil() {
	}

	private static File getEmoticonFolder(Context context) {
		return new File(context.getFilesDir(), FOLDER);
	}

	/** The emoticon, from a small cache of recently used ones; null when unknown. */
	public static Drawable getEmoticon(Context context, String emoticon) {
		if (context == null || TextUtils.isEmpty(emoticon)) {
			return null;
		}
		String key = emoticon + (SettingsHelper.Setup.getEmoticonsLoadFromStorage(context) ? ":f" : ":r");
		Drawable.ConstantState state = CACHE.get(key);
		if (state != null) {
			return state.newDrawable(context.getResources());
		}
		Drawable drawable = getEmoticonWithoutCache(context, emoticon);
		if (drawable != null && drawable.getConstantState() != null) {
			CACHE.put(key, drawable.getConstantState());
			return drawable.getConstantState().newDrawable(context.getResources());
		}
		return drawable;
	}

	/** The emoticon loaded anew (file or drawable); null when unknown. */
	public static Drawable getEmoticonWithoutCache(Context context, String emoticon) {
		if (context == null || TextUtils.isEmpty(emoticon)) {
			return null;
		}
		if (SettingsHelper.Setup.getEmoticonsLoadFromStorage(context)) {
			File file = new File(getEmoticonFolder(context), emoticon);
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					return new BitmapDrawable(context.getResources(), bitmap);
				}
			}
		}
		return getEmoticonDrawableFromDrawables(context, emoticon);
	}

	/** The emoticon from the app's drawables; null when there is no drawable of that name. */
	public static Drawable getEmoticonDrawableFromDrawables(Context context, String emoticon) {
		if (context == null || TextUtils.isEmpty(emoticon)) {
			return null;
		}
		int id = context.getResources().getIdentifier(emoticon, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		try {
			return AppCompatResources.getDrawable(context, id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Writes the emoticon as PNG file to the emoticon folder. */
	public static void saveEmoticonToLocalStorage(Context context, Bitmap bitmap, String emoticon) throws IOException {
		File folder = getEmoticonFolder(context);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("Can not create " + folder);
		}
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(folder, emoticon)))) {
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("Can not write emoticon " + emoticon);
			}
		}
	}

	/**
	 * Whether emoticons are drawn in a view: emoticons are on and the view's number is among the
	 * chosen views (all views while nothing was chosen).
	 *
	 * @param view number of the view as string (1 month, 2 and 3 day/week, 4 and 6 agenda, ...)
	 */
	public static boolean showEmoticonsInView(Context context, String view) {
		if (context == null || !Settings.UiEmoticons.getEmoticonsEnabled(context)) {
			return false;
		}
		Set views = Settings.UiEmoticons.getEmoticonViews(context);
		return views == null || views.contains(view);
	}
}

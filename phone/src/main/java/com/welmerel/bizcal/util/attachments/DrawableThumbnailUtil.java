/*
 * Picks icons for attachments and their storage accounts, and keeps generated thumbnail bitmaps as
 * JPEG files in the app cache. The extension lists at the bottom feed both canHandleThumbnail and
 * the icon chain in getAttachmentDrawable. Save, get and delete all build the path as cacheDir +
 * "/Thumbnails/" + fileName, so a thumbnail can be read back or removed only under the exact name
 * it was saved with. The class holds no state besides those constant lists, so its methods can be
 * called in any order.
 */
package com.welmerel.bizcal.util.attachments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * Declared abstract and given only static members, so it is used through the class name and never
 * instantiated.
 */
public abstract class DrawableThumbnailUtil {

    /**
     * Matching here uses List.contains, which is case-sensitive, unlike the case-insensitive
     * checks in getAttachmentDrawable. So "JPG" returns false here even though it still gets the
     * jpg icon. Only tiff, gif, jpg, jpeg, png, bmp, webm and mp4 pass. A null extension returns
     * false, because ArrayList.contains(null) finds no null entry.
     */
    public static boolean canHandleThumbnail(String extension) {
        return MIME_TYPES_IMAGE_DEFAULT.contains(extension) || MIME_TYPES_PNG.contains(extension) || MIME_TYPES_BMP.contains(extension) || MIME_TYPES_JPG.contains(extension) || MIME_TYPES_VIDEO_DEFAULT.contains(extension) || MIME_TYPES_MP4.contains(extension);
    }

    /**
     * The IOException from flush or close is rethrown unchecked, so callers get no compile-time
     * warning of it.
     */
    public static void saveThumbnailToLocalStorage(Context context, Bitmap bmp, String fileName) {
        // The same directory path is built in getThumbnailFromLocalStorage and
        // deleteThumbnailFromLocalStorage; changing the folder name here means changing it in all
        // three.
        File internalStorageDir = new File(context.getCacheDir().getPath() + "/Thumbnails/");
        if(!internalStorageDir.exists()) {
            boolean success = internalStorageDir.mkdirs();
            // If the folder cannot be created, the method returns quietly and the caller gets no
            // sign that nothing was saved.
            if(!success) {
                return;
            }
        }

        File fileToUse = new File(internalStorageDir, fileName);
        // An existing file is never overwritten, so to replace a thumbnail the caller must delete
        // it first.
        if(fileToUse.exists()) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            // If the file cannot be opened, the exception is only logged and outputStream stays
            // null, which sends control to the else branch below, where nothing is written.
            outputStream = new FileOutputStream(fileToUse);
        } catch (FileNotFoundException e) {
            LogUtil.logException(e);
        }

        try {
        if(bmp != null && outputStream != null) {
            // Quality 100 keeps the most detail at the cost of file size. JPEG has no alpha
            // channel, so transparent areas of the source bitmap are not kept.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            if(outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        } else {
            // When bmp is null the stream has already created an empty file. It stays on disk, so
            // later saves under this name return at the exists check, and reads decode nothing
            // from it.
            if(outputStream != null) {
                outputStream.close();
            }
        }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Returns null when the folder cannot be made or no file exists under fileName. A lookup also
     * creates the Thumbnails folder as a side effect.
     */
    public static Bitmap getThumbnailFromLocalStorage(Context context, String fileName) {
        File internalStorageDir = new File(context.getCacheDir().getPath() + "/Thumbnails/");
        if(!internalStorageDir.exists()) {
            boolean success = internalStorageDir.mkdirs();
            if(!success) {
                return null;
            }
        }

        File fileToUse = new File(internalStorageDir, fileName);
        if(fileToUse.exists()) {
            // Default options decode the file at full size; decodeFile returns null if the file
            // cannot be decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            return BitmapFactory.decodeFile(fileToUse.getPath(), options);
        }
        return null;
    }

    /**
     * Unlike save and get, no folder check is done. Deleting a name that was never saved makes
     * delete return false, which is logged as an error as well.
     */
    public static void deleteThumbnailFromLocalStorage(Context context, String fileName) {
        File f = new File(context.getCacheDir()
                .getPath() + "/Thumbnails/" + fileName);

        boolean success = f.delete();
        if (!success) {
            LogUtil.logE("DrawableThumbnailUtil", "Thumbnail could not be deleted: " + f.getAbsolutePath());
        }
    }

    /**
     * Maps a URL to an icon by its extension. The first list that matches wins, so the order of
     * the branches decides the icon if one extension ever appears in two lists.
     */
    public static Drawable getAttachmentDrawable(Context context, String url) {
        if(url == null) {
            // A null url gets the generic file icon, the same one as the final fallback.
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_file_def_colored_24dp);
        }
        String extension = FileUtil.getExtension(url);
        if(extension == null) {
            // Whenever FileUtil gives no extension, the Google Drive icon is returned rather than
            // the generic file icon.
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_googledrive_colored_24dp);
        }

        // containsInsensitive is called with the extension first and the list second. For example,
        // if the extension comes back as "PDF", it passes every earlier branch and matches the pdf
        // list, giving the pdf icon.
        if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_IMAGE_DEFAULT)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_image_def_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_JPG)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_jpg_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_PNG)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_png_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_BMP)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_bmp_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_DOCUMENT_DEFAULT)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_document_def_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_WORD)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_word_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_RTF)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_rtf_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_PDF)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_pdf_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_PPT)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_ppt_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_EXCEL)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_xls_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_HTML)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_html_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_XML)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_xml_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_TXT)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_txt_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_CSV)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_csv_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_AUDIO_DEFAULT)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_audio_def_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_VIDEO_DEFAULT)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_video_def_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_AVI)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_avi_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_WAV)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_wav_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_MP3)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_mp3_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_MP4)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_mp4_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_RECORDED_AUDIO)) {
            // Recorded audio (amr) shares the default audio icon, not an icon of its own.
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_audio_def_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_PACKAGE_DEFAULT)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_package_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_ZIP)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_zip_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_RAR)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_rar_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_TAR)) {
            // tar reuses the package icon instead of having its own drawable.
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_package_colored_24dp);
        } else if(AttachmentUtil.containsInsensitive(extension, MIME_TYPES_APK)) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_apk_colored_24dp);
        } else {
            return AppCompatResources.getDrawable(context, R.drawable.ic_attachment_file_def_colored_24dp);
        }
    }

    // An iconColor of -2 means: use the theme's icon color (or the colored service icon)
    public static Drawable getServiceIcon(Activity context, User user, int iconColor) {
        // The literal "local_account" id and the add-cloud-account entry both get the folder icon,
        // and both are checked before any service lookup. A user whose getId() returns null would
        // throw here.
        if(user.getId().equals("local_account")) {
            if(iconColor != -2) {
                return Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_attachment_folder_24dp), iconColor);
            } else {
                TypedValue iconColorValue = new TypedValue();
                // With resolveRefs true, resourceId is the color resource the theme attribute
                // points to. ContextCompat.getColor needs that id, so the iconColor attribute must
                // reference a color resource rather than hold a literal color.
                context.getTheme().resolveAttribute(R.attr.iconColor, iconColorValue, true);
                return Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_attachment_folder_24dp), ContextCompat.getColor(context, iconColorValue.resourceId));
            }
        } else if(user.getId().equals(context.getString(R.string.attachment_add_cloud_account))) {
            if(iconColor != -2) {
                return Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_attachment_folder_24dp), iconColor);
            } else {
                TypedValue iconColorValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.iconColor, iconColorValue, true);
                return Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_attachment_folder_24dp), ContextCompat.getColor(context, iconColorValue.resourceId));
            }
        }
        UserService service = AttachmentUserUtil.getAttachmentUserServiceFromUser(user);
        // A user with no mapped service gets null, so callers must handle a missing icon.
        if(service == null) {
            return null;
        }
        // Only the four cases below return an icon; any other enum value falls out of the switch
        // to the null return.
        switch (service) {
            case GOOGLE_DRIVE:
                if(iconColor != -2) {
                    return Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_service_google_drive_24dp), iconColor);
                } else {
                    // With -2 a separately drawn multi-colored variant is returned instead of
                    // tinting the plain icon.
                    return AppCompatResources.getDrawable(context, R.drawable.ic_service_google_drive_colored_24dp);
                }
            case DROPBOX_FULL:
                if(iconColor != -2) {
                    return Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_service_dropbox_24dp), iconColor);
                } else {
                    return AppCompatResources.getDrawable(context, R.drawable.ic_service_dropbox_colered_24dp);
                }
            case MICROSOFT_ONE_DRIVE:
                if(iconColor != -2) {
                    return Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_service_microsoft_onedrive_24dp), iconColor);
                } else {
                    return AppCompatResources.getDrawable(context, R.drawable.ic_service_microsoft_onedrive_colered_24dp);
                }
            case CALDAV_CALENDAR:
                if(iconColor != -2) {
                    // CalDAV uses the colored drawable in both branches; a given iconColor tints
                    // that drawable instead of a plain one.
                    return Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_cal_dav_sync_colored_24dp), iconColor);
                } else {
                    return AppCompatResources.getDrawable(context, R.drawable.ic_cal_dav_sync_colored_24dp);
                }
        }
        return null;
    }

    /**
     * Fades the view out over 100 ms, swaps in the new bitmap when the fade-out ends, then fades
     * it in over 75 ms, about 175 ms in all. The swap happens while the view is faded out, so the
     * change of image is not seen abruptly.
     */
    public static void imageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        // loadAnimation inflates a new Animation on each call, so the listeners set here are not
        // shared with other calls.
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        anim_out.setInterpolator(new AccelerateInterpolator());
        anim_out.setDuration(100L);
        final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_in.setInterpolator(new AccelerateInterpolator());
        anim_in.setDuration(75L);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setImageBitmap(new_image);
                // The fade-in listener does nothing; nothing runs after the new image is fully
                // shown.
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        v.startAnimation(anim_out);
    }

    /**
     * Each list is built with double-brace initialisation, which creates an anonymous ArrayList
     * subclass. Entries are lowercase, so the case-sensitive check in canHandleThumbnail matches
     * only lowercase extensions.
     */
    private static final List<String> MIME_TYPES_IMAGE_DEFAULT = new ArrayList<String>() {{
        add("tiff");
        add("gif");
    }};
    private static final List<String> MIME_TYPES_JPG = new ArrayList<String>() {{
        add("jpg");
        add("jpeg");
    }};
    /**
     * png is one of the formats that canHandleThumbnail accepts.
     */
    private static final List<String> MIME_TYPES_PNG = new ArrayList<String>() {{
        add("png");
    }};
    private static final List<String> MIME_TYPES_BMP = new ArrayList<String>() {{
        add("bmp");
    }};

    private static final List<String> MIME_TYPES_DOCUMENT_DEFAULT = new ArrayList<String>() {{
        add("nothing");
    }};
    private static final List<String> MIME_TYPES_WORD = new ArrayList<String>() {{
        add("doc");
        add("docx");
    }};
    private static final List<String> MIME_TYPES_RTF = new ArrayList<String>() {{
        add("rtf");
    }};
    private static final List<String> MIME_TYPES_PDF = new ArrayList<String>() {{
        add("pdf");
    }};
    /**
     * Besides the PowerPoint formats, this list includes OpenDocument presentation and drawing
     * extensions, all of which get the ppt icon.
     */
    private static final List<String> MIME_TYPES_PPT = new ArrayList<String>() {{
        add("ppt");
        add("pptx");
        add("ppsx");
        add("potm");
        add("odp");
        add("otp");
        add("odg");
        add("fodp");
        add("uop");
    }};
    /**
     * ods and ots are grouped with the Excel formats and get the xls icon.
     */
    private static final List<String> MIME_TYPES_EXCEL = new ArrayList<String>() {{
        add("xls");
        add("xlsx");
        add("ots");
        add("ods");
    }};
    private static final List<String> MIME_TYPES_HTML = new ArrayList<String>() {{
        add("html");
    }};
    private static final List<String> MIME_TYPES_XML = new ArrayList<String>() {{
        add("xml");
    }};
    private static final List<String> MIME_TYPES_TXT = new ArrayList<String>() {{
        add("txt");
    }};
    private static final List<String> MIME_TYPES_CSV = new ArrayList<String>() {{
        add("csv");
    }};

    /**
     * mpeg sits in the audio list, so an .mpeg file gets the audio icon and is not offered a video
     * thumbnail.
     */
    private static final List<String> MIME_TYPES_AUDIO_DEFAULT = new ArrayList<String>() {{
        add("aa");
        add("mpeg");
    }};
    /**
     * webm is the only entry for the default video icon and is also accepted by
     * canHandleThumbnail.
     */
    private static final List<String> MIME_TYPES_VIDEO_DEFAULT = new ArrayList<String>() {{
        add("webm");
    }};
    private static final List<String> MIME_TYPES_WAV = new ArrayList<String>() {{
        add("wav");
    }};
    private static final List<String> MIME_TYPES_MP3 = new ArrayList<String>() {{
        add("mp3");
    }};
    /**
     * mp4 gets its own icon and is accepted by canHandleThumbnail; avi below gets an icon but no
     * thumbnail.
     */
    private static final List<String> MIME_TYPES_MP4 = new ArrayList<String>() {{
        add("mp4");
    }};
    private static final List<String> MIME_TYPES_AVI = new ArrayList<String>() {{
        add("avi");
    }};
    private static final List<String> MIME_TYPES_RECORDED_AUDIO = new ArrayList<String>() {{
        add("amr");
    }};

    private static final List<String> MIME_TYPES_PACKAGE_DEFAULT = new ArrayList<String>() {{
        add("nothing");
    }};
    /**
     * zip7 gets the zip icon. Plain 7z is not in any list, so it falls through to the generic file
     * icon.
     */
    private static final List<String> MIME_TYPES_ZIP = new ArrayList<String>() {{
        add("zip");
        add("zip7");
    }};
    private static final List<String> MIME_TYPES_RAR = new ArrayList<String>() {{
        add("rar");
    }};
    private static final List<String> MIME_TYPES_TAR = new ArrayList<String>() {{
        add("tar");
    }};
    /**
     * apk is checked last, just before the generic fallback.
     */
    private static final List<String> MIME_TYPES_APK = new ArrayList<String>() {{
        add("apk");
    }};

}

/*
 * Describes one group of pro features and supplies the data the pro screens show.
 * getAllProFeatureGroups builds the overview cards, while getGroupTitles and getGroupDescriptions
 * give the rows of one group's detail list, matched index for index. Groups can travel as
 * Parcelable or Serializable, and the parcel constructor must read fields in the order
 * writeToParcel writes them. The two themed drawable helpers recolour the tasks and attachments
 * icons with the theme's icon colour.
 */
package com.welmerel.bizcal.ui.content.profragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType;
import com.welmerel.bizcal.util.AdsUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProFeatureGroup implements Serializable, Parcelable {
	/**
	 * Selects the card's icon handling and which detail arrays the group gets; it is written to a
	 * parcel as its int typeValue.
	 */
	private ProFeatureGroupType type;
	private int iconResId;
	private String title;
	/**
	 * Null for groups built without a description (NO_ADS and SUPPORT_TEAM), which is why equals
	 * and the parcel code allow a null here.
	 */
	private String description;
	/**
	 * Final, so both constructors must assign it.
	 */
	private final boolean hasMoreDetails;
	/**
	 * A colour int, 0 for the groups that have no detail screen.
	 */
	private int color_2;

	private ProFeatureGroup(ProFeatureGroupType type, int iconResId, String title, String description, boolean hasMoreDetails, int color_2) {
		this.type = type;
		this.iconResId = iconResId;
		this.title = title;
		this.description = description;
		this.hasMoreDetails = hasMoreDetails;
		this.color_2 = color_2;
	}

	/**
	 * Static entry point to the private constructor; each call returns a new instance.
	 */
	public static ProFeatureGroup getProFeatureGroup(ProFeatureGroupType type, int iconResId, String title, String description, boolean hasMoreDetails, int color_2) {
		return new ProFeatureGroup(type, iconResId, title, description, hasMoreDetails, color_2);
	}

	public ProFeatureGroupType getType() {
		return type;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isHasMoreDetails() {
		return hasMoreDetails;
	}

	/**
	 * Resolves the theme's iconColor attribute and tints the task icon with it, returning null
	 * when there is no context. The attribute has to refer to a colour resource, because its
	 * resourceId is handed to ContextCompat.getColor.
	 */
	public static Drawable getThemedTaskDrawable(Context context) {
		if(context == null) {
			return null;
		}

		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(R.attr.iconColor, typedValue, true);

		int iconColor = ContextCompat.getColor(context, typedValue.resourceId);

		Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_pro_group_6_colored_36dp);
		return Util.colorizeDrawable(drawable, iconColor);
	}

    /**
     * Same steps as getThemedTaskDrawable, applied to the attachments icon.
     */
    public static Drawable getThemedAttachmentDrawable(Context context) {
        if(context == null) {
            return null;
        }

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.iconColor, typedValue, true);

        int iconColor = ContextCompat.getColor(context, typedValue.resourceId);

        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_pro_group_2_colored_36dp);
        return Util.colorizeDrawable(drawable, iconColor);
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ProFeatureGroup that = (ProFeatureGroup) o;

		// Compares every field. description goes through Objects.equals because it may be null,
		// whereas title is called directly and so is expected to be non-null.
		return !(type != that.type || iconResId != that.iconResId || !title.equals(that.title)
				|| !Objects.equals(description, that.description) || hasMoreDetails != that.hasMoreDetails || color_2 != that.color_2);
	}

	/**
	 * Builds the overview cards in display order. Six groups are always added, NO_ADS comes first
	 * when AdsUtil.showAdsAccordingToFirebase is true, and WEATHER is added only when its setting
	 * is kept and Util.isKindleFireDevice() is false. The list therefore holds six to eight
	 * groups.
	 */
	public static List getAllProFeatureGroups(Context context) {
		List<ProFeatureGroup> groups = new ArrayList<>();

		if(AdsUtil.showAdsAccordingToFirebase(context)) {
			// Like the support card at the end, this card has no description, no detail screen and
			// colour 0.
			groups.add(getProFeatureGroup(ProFeatureGroupType.NO_ADS, R.drawable.ic_pro_group_1_colored_36dp, context.getString(R.string.pro_feature_group_text_1), null, false, 0));
		}

		// Each group that has a detail screen carries a description, hasMoreDetails true and a
		// brand colour.
		groups.add(getProFeatureGroup(ProFeatureGroupType.BUSINESS_FEATURES, R.drawable.ic_pro_group_3_colored_36dp, context.getString(R.string.pro_feature_group_text_3),
				context.getString(R.string.pro_feature_group_text_3_description), true, ContextCompat.getColor(context, R.color.brand_purple)));

		groups.add(getProFeatureGroup(ProFeatureGroupType.MICROSOFT_SYNC, R.drawable.ic_logo_microsoft_colored_24dp, context.getString(R.string.pro_feature_group_text_9),
				context.getString(R.string.pro_feature_group_text_9_description), true, ContextCompat.getColor(context, R.color.brand_orange)));

        // Shares the ic_pro_group_2 icon that getThemedAttachmentDrawable tints; the fragment
        // shows the tinted version for this type.
        groups.add(getProFeatureGroup(ProFeatureGroupType.ATTACHMENTS, R.drawable.ic_pro_group_2_colored_36dp, context.getString(R.string.attachments),
                context.getString(R.string.pro_feature_group_text_8_description), true, ContextCompat.getColor(context, R.color.brand_orange)));

        if(!WeatherUtil.removeWeatherReportSetting(context) && !Util.isKindleFireDevice()) {
			groups.add(getProFeatureGroup(ProFeatureGroupType.WEATHER, R.drawable.ic_pro_group_4_colored_36dp, context.getString(R.string.pro_feature_group_text_4),
                    context.getString(R.string.pro_feature_group_text_4_description), true, ContextCompat.getColor(context, R.color.brand_orange)));
		}

		// When Util.isKindleFireDevice() is true, the themes card gets its own headline and a
		// description joined from two feature names with ", ".
		groups.add(getProFeatureGroup(ProFeatureGroupType.THEMES_AND_CONFIGURATIONS, R.drawable.ic_pro_group_5_colored_36dp,
				context.getString(Util.isKindleFireDevice() ? R.string.pro_package_theme_widgets_headline_kindle_fire : R.string.pro_feature_group_text_5),
				Util.isKindleFireDevice() ? context.getString(R.string.pro_feature_list_5) + ", " + context.getString(R.string.pro_feature_list_16) : context.getString(R.string.pro_feature_group_text_5_description),
				true, ContextCompat.getColor(context, R.color.brand_blue_light)));

		groups.add(getProFeatureGroup(ProFeatureGroupType.TASKS, R.drawable.ic_pro_group_6_colored_36dp, context.getString(R.string.pro_feature_group_text_6),
				context.getString(R.string.pro_feature_group_text_6_description), true, ContextCompat.getColor(context, R.color.brand_grey)));

		groups.add(getProFeatureGroup(ProFeatureGroupType.SUPPORT_TEAM, R.drawable.ic_pro_group_7_colored_36dp, context.getString(R.string.pro_feature_group_text_7), null, false, 0));

		return groups;
	}

	/**
	 * Returns the detail row titles for a group: element 0 is the passed header title and the rest
	 * are feature names. Each array matches the length getGroupDescriptions gives for the same
	 * type, because the adapter reads both at one position. A type with no case here gives null.
	 */
	public static String[] getGroupTitles(Context context, ProFeatureGroupType type, String headerTitle) {
		switch (type) {
			case NO_ADS:
				return new String[]{headerTitle, context.getString(R.string.why_ads), context.getString(R.string.enhance_experience)};

			case SUPPORT_TEAM:
				return new String[]{headerTitle, context.getString(R.string.dedicated_team), context.getString(R.string.sustain_progress), context.getString(R.string.enable_enhancements)};

			case BUSINESS_FEATURES:
				// Header plus 11 feature titles, 12 entries, matching the 12 in the description
				// branch.
				return new String[]{headerTitle, context.getString(R.string.pro_package_details_link_contact_headline), context.getString(R.string.pro_package_details_templates_headline),
						context.getString(R.string.pro_package_details_drag_and_drop_headline), context.getString(R.string.pro_package_details_multiselect_headline), context.getString(R.string.copy_events_to_multiple_days),
						context.getString(R.string.pro_package_details_cancel_and_reschedule_headline), context.getString(R.string.pro_feature_list_12), context.getString(R.string.pro_package_details_reminders_headline),
						context.getString(R.string.pro_package_details_invites_headline), context.getString(R.string.pro_package_details_print_headline), context.getString(R.string.pro_package_details_import_export_headline)};

			case ATTACHMENTS:
				return new String[]{headerTitle, context.getString(R.string.pro_package_details_attachments_general_headline), context.getString(R.string.pro_package_details_attachments_photos_headline), context.getString(R.string.pro_package_details_attachments_sync_headline),
						context.getString(R.string.pro_package_details_attachments_guests_headline)};

			case WEATHER:
				return new String[]{headerTitle, context.getString(R.string.seven_days_weather_forecast), context.getString(R.string.widget_daypro)};

			case THEMES_AND_CONFIGURATIONS:
				// When Util.isKindleFireDevice() is true, the widget rows are dropped, giving 3
				// entries instead of 6, as in the matching description branch.
				return Util.isKindleFireDevice() ? new String[]{headerTitle, context.getString(R.string.pro_feature_list_5), context.getString(R.string.pro_feature_list_16)} :
						new String[]{headerTitle, context.getString(R.string.pro_feature_list_5), context.getString(R.string.pro_feature_list_6), context.getString(R.string.pro_package_details_widgets_headline),
								context.getString(R.string.pro_package_details_new_widget_headline), context.getString(R.string.pro_feature_list_16)};

			case TASKS:
				return new String[]{headerTitle, context.getString(R.string.priorities), context.getString(R.string.headline_subtasks), context.getString(R.string.repeating_tasks)};

			case SMARTWATCH_ASSISTANT:
				return new String[]{headerTitle, context.getString(R.string.schedule_on_the_go), context.getString(R.string.seamless_integration), context.getString(R.string.convenient_views)};
			case MICROSOFT_SYNC:
				return new String[]{headerTitle, context.getString(R.string.pro_package_details_ms_sync_general_headline),
						context.getString(R.string.pro_package_details_ms_sync_categories_headline), context.getString(R.string.pro_package_details_ms_sync_to_do_headline),
						context.getString(R.string.pro_package_details_ms_sync_onedrive_headline)};
		}

		return null;
	}

	/**
	 * Element 0 is an empty placeholder for the header row, which shows no description. Every
	 * array has the length of its title counterpart, for example 12 for BUSINESS_FEATURES and 5
	 * for ATTACHMENTS.
	 */
	public static String[] getGroupDescriptions(Context context, ProFeatureGroupType type) {
		switch (type) {
			case NO_ADS:
				return new String[]{"", context.getString(R.string.pro_why_ads_explanation), context.getString(R.string.pro_no_ads_explanation)};

			case SUPPORT_TEAM:
				return new String[]{"", context.getString(R.string.pro_team), context.getString(R.string.pro_developing_app), context.getString(R.string.pro_enable_enhancements)};

			case MICROSOFT_SYNC:
				return new String[]{"", context.getString(R.string.pro_package_details_ms_sync_general_description),
						context.getString(R.string.pro_package_details_ms_sync_categories_description),
						context.getString(R.string.pro_package_details_ms_sync_to_do_description),
						context.getString(R.string.pro_package_details_ms_sync_onedrive_description)};

			case BUSINESS_FEATURES:
				return new String[]{"", context.getString(R.string.pro_package_details_link_contact_description), context.getString(R.string.pro_package_details_templates_description),
						context.getString(R.string.pro_package_details_drag_and_drop_description), context.getString(R.string.pro_package_details_multiselect_description),
                        context.getString(R.string.pro_package_details_copy_events_multiple_days),
						context.getString(R.string.pro_package_details_cancel_and_reschedule_description), context.getString(R.string.pro_package_details_location_autocomplete),
						context.getString(R.string.pro_package_details_reminders_description), context.getString(R.string.pro_package_details_invites_description),
						context.getString(R.string.pro_package_details_print_description), context.getString(R.string.pro_package_details_import_export_description)};

			case SMARTWATCH_ASSISTANT:
				return new String[]{"", context.getString(R.string.pro_watch_app), context.getString(R.string.pro_watch_keep_track), context.getString(R.string.pro_watch_views)};

            case ATTACHMENTS:
                return new String[]{"", context.getString(R.string.pro_package_details_attachments_general_description),
                        context.getString(R.string.pro_package_details_attachments_photos_description),
                        context.getString(R.string.pro_package_details_attachments_sync_description),
                        context.getString(R.string.pro_package_details_attachments_guests_description)};

			case WEATHER:
				return new String[]{"", context.getString(R.string.pro_package_details_weather_description), context.getString(R.string.pro_package_details_weather_widget_day_pro)};

			case THEMES_AND_CONFIGURATIONS:
				// The branch follows the same Util.isKindleFireDevice() check as the titles, so
				// both sides stay at 3 or at 6 entries.
				return Util.isKindleFireDevice() ? new String[]{"", context.getString(R.string.pro_package_details_dark_theme_description), context.getString(R.string.pro_package_details_font_sizes_description)} :
						new String[]{"", context.getString(R.string.pro_package_details_dark_theme_description), context.getString(R.string.pro_package_details_widget_themes_description),
								context.getString(R.string.pro_package_details_widgets_description), context.getString(R.string.pro_package_details_new_widget_description),
								context.getString(R.string.pro_package_details_font_sizes_description)};

			case TASKS:
				return new String[]{"", context.getString(R.string.pro_package_details_tasks_priorities), context.getString(R.string.pro_package_details_tasks_subtasks), context.getString(R.string.pro_package_details_repeating_tasks)};
		}

		return null;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering one side alone
	 * shifts every later value. The type is rebuilt from its int through fromTypeValue.
	 */
	protected ProFeatureGroup(Parcel in) {
		type = ProFeatureGroupType.Companion.fromTypeValue(in.readInt());
		iconResId = in.readInt();
		title = in.readString();
		description = in.readString();
		// The boolean travels as a single byte, with any nonzero value meaning true.
		hasMoreDetails = in.readByte() != 0;
		color_2 = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// type must be non-null here, since getTypeValue is called on it directly.
		dest.writeInt(type.getTypeValue());
		dest.writeInt(iconResId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeByte((byte) (hasMoreDetails ? 1 : 0));
		dest.writeInt(color_2);
	}

	@Override
	public int describeContents() {
		// Nothing written holds a file descriptor, so no content flags are set.
		return 0;
	}

	/**
	 * Lets the platform rebuild groups from a parcel, for example when one is passed in a Bundle;
	 * the constructor above does the reading.
	 */
	public static final Creator<ProFeatureGroup> CREATOR = new Creator<ProFeatureGroup>() {
		@Override
		public ProFeatureGroup createFromParcel(Parcel in) {
			return new ProFeatureGroup(in);
		}

		@Override
		public ProFeatureGroup[] newArray(int size) {
			return new ProFeatureGroup[size];
		}
	};
}

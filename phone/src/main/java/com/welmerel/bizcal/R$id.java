/*
 * Gives each name a fixed int identifier through public static fields, so the rest of the program
 * can use a name instead of writing the raw number. The class does no work of its own. Its static
 * initializer stores one literal per field when the class is first used, and after that the fields
 * are plain shared variables. Because they are public and not final, they are global mutable state
 * for every class in the same class loader, and nothing here prevents a store into one. Nothing
 * relates one value to another, so each is best treated as an opaque key.
 */
package com.welmerel.bizcal;

/**
 * Declared abstract, so new R$id() does not compile, and with no instance fields or methods an
 * instance would carry nothing anyway. Every use goes through the class name. For example,
 * R$id.accounts_add_account yields 2131361855 as long as no code has stored another value there.
 * The class has no abstract methods, so a subclass compiles without adding anything. Such a
 * subclass shares these same static variables rather than getting copies of them.
 */
public abstract class R$id {
    /**
     * None of the fields has the final modifier, so none is a compile-time constant. That rules
     * them out as switch case labels: case R$id.accounts_add_account: does not compile, so a
     * choice among identifiers has to be an if/else chain that compares an int with == against
     * each field. For the same reason, any class that reads this field fetches its current value
     * at run time instead of a copy inlined when that class was compiled, so a store into the
     * field is seen by every later read.
     */
    public static int accounts_add_account = 2131361855;
    /**
     * From 2131361855 on the field above, the value jumps by 8 to 2131361863 here. It then rises
     * by exactly 1 per line through 2131361882 on accounts_sync, twenty values in a row. Such runs
     * come only from these literals; the class states no rule that related names get neighbouring
     * numbers. The run stops there: the next field, action_mode_bar, holds 2131361896, 14 higher,
     * so stepping by 1 from accounts_sync reaches 2131361883, a number none of the nearby fields
     * holds.
     */
    public static int accounts_empty_accounts_divider = 2131361863;
    public static int accounts_empty_add_google = 2131361864;
    public static int accounts_empty_add_microsoft = 2131361865;
    public static int accounts_empty_add_microsoft_text_services = 2131361866;
    public static int accounts_empty_google_accounts = 2131361867;
    public static int accounts_empty_microsoft_accounts = 2131361868;
    public static int accounts_empty_title = 2131361869;
    /**
     * Reflection reaches these fields only by their exact spelling.
     * R$id.class.getField("accounts_list_item_header_txt_primary").getInt(null) returns the
     * current value, 2131361870 unless it was reassigned, and the null argument is ignored because
     * the field is static. Any difference in spelling or letter case makes getField throw
     * NoSuchFieldException, so code that builds field names from strings has to match these
     * declarations character for character.
     */
    public static int accounts_list_item_header_txt_primary = 2131361870;
    public static int accounts_list_item_img_service = 2131361871;
    public static int accounts_list_item_layout = 2131361872;
    public static int accounts_list_item_more = 2131361873;
    public static int accounts_list_item_progressbar_sign_in = 2131361874;
    public static int accounts_list_item_progressbar_sync = 2131361875;
    public static int accounts_list_item_switch = 2131361876;
    public static int accounts_list_item_txt_subtitle = 2131361877;
    public static int accounts_list_item_txt_title = 2131361878;
    public static int accounts_no_internet = 2131361879;
    public static int accounts_recyclerview = 2131361880;
    public static int accounts_show_all = 2131361881;
    public static int accounts_sync = 2131361882;
    public static int action_mode_bar = 2131361896;
    public static int action_mode_close_button = 2131361898;
    /**
     * A static field that is neither final nor volatile gives no visibility guarantee between
     * threads. If one thread stores a new value into actionbar_delete, another thread may keep
     * reading 2131361900 until something such as a shared lock orders the store before its read.
     * The values set by the static initializer are not affected, because class initialization runs
     * under the runtime's initialization lock and every thread that later uses the class sees its
     * result.
     */
    public static int actionbar_delete = 2131361900;
    public static int actionbar_done = 2131361901;
    public static int actionbar_share = 2131361902;
    public static int actionbar_spinner = 2131361903;
    public static int actionbar_voice_input = 2131361904;
    /**
     * Every initializer here is an int literal, so the static initializer cannot throw, and the
     * first read of any field, this one or another, finishes with all fields set. The initializers
     * run top to bottom in the order written, but none reads another field, so that order has no
     * visible effect. If an initializer were removed, its field would silently read 0 instead of
     * causing any failure.
     */
    public static int activity_attachment_file_list_view = 2131361906;
    public static int activity_attachment_service_spinner = 2131361907;
    public static int activity_attachment_service_spinner_container = 2131361908;
    public static int activity_attachment_swipe_refresh_layout = 2131361909;
    public static int activity_attachments_empty_view = 2131361910;
    public static int activity_attachments_empty_view_text = 2131361911;
    public static int activity_editevent_content = 2131361913;
    public static int activity_try_pro_for_free_view_pager = 2131361915;
    public static int activity_try_pro_for_free_view_pager_indicator_layout = 2131361916;
    /**
     * add_account (2131361918) is a key of its own, separate from accounts_add_account
     * (2131361855) and attachment_activity_menu_add_account (2131362162). The shorter name does
     * not stand for the longer ones: an int that equals add_account never equals either of the
     * others. Code that should react to several of them therefore has to test each field in turn.
     */
    public static int add_account = 2131361918;
    public static int add_calendar = 2131361919;
    public static int add_collection = 2131361920;
    public static int add_collection_group = 2131361921;
    public static int add_file = 2131361922;
    public static int add_holidays_calendar = 2131361923;
    public static int add_local_calendar = 2131361924;
    public static int add_local_task_list = 2131361925;
    public static int add_school_holidays_calendar = 2131361926;
    public static int add_task_list = 2131361927;
    public static int advert_or_pro_dialog_checkbox_huawei = 2131361931;
    public static int advert_or_pro_dialog_checkbox_huawei_layout = 2131361932;
    public static int advert_or_pro_dialog_checkbox_huawei_text = 2131361933;
    public static int advert_or_pro_dialog_fab_go_pro = 2131361934;
    public static int advert_or_pro_dialog_fab_i_aggree = 2131361935;
    public static int advert_or_pro_dialog_text_four = 2131361936;
    public static int advert_or_pro_dialog_text_three = 2131361937;
    /**
     * The agenda_ fields take 2131361939 through 2131361978 without a hole: forty names on forty
     * consecutive values. Within the run the numbers rise with the spelling of the names.
     * agenda_copy (2131361942) and agenda_copy_multi (2131361943) sit below agenda_delete
     * (2131361944) only because c sorts before d. The order of the values therefore says nothing
     * about how the named items relate to each other.
     */
    public static int agenda_add_categories = 2131361939;
    public static int agenda_cancel_event = 2131361940;
    public static int agenda_change_color = 2131361941;
    public static int agenda_copy = 2131361942;
    public static int agenda_copy_multi = 2131361943;
    public static int agenda_delete = 2131361944;
    public static int agenda_edit = 2131361945;
    public static int agenda_empty = 2131361946;
    public static int agenda_empty_arrow = 2131361947;
    public static int agenda_empty_text = 2131361948;
    public static int agenda_header_create = 2131361949;
    public static int agenda_header_divider = 2131361950;
    public static int agenda_header_layout_padding = 2131361951;
    public static int agenda_header_moon = 2131361952;
    public static int agenda_header_text = 2131361953;
    public static int agenda_header_weather_icon = 2131361954;
    public static int agenda_item = 2131361955;
    public static int agenda_item_badge_layout = 2131361956;
    public static int agenda_item_checkbox = 2131361957;
    public static int agenda_item_email = 2131361958;
    public static int agenda_item_info = 2131361959;
    public static int agenda_item_layout = 2131361960;
    public static int agenda_item_linked_contact_layout = 2131361961;
    public static int agenda_item_map = 2131361962;
    public static int agenda_item_name = 2131361963;
    public static int agenda_item_phone = 2131361964;
    public static int agenda_item_postpone_task = 2131361965;
    public static int agenda_item_space_for_printing = 2131361966;
    public static int agenda_item_subtask = 2131361967;
    public static int agenda_item_timebox = 2131361968;
    public static int agenda_item_website = 2131361969;
    public static int agenda_list = 2131361970;
    public static int agenda_loading = 2131361971;
    public static int agenda_loading_text = 2131361972;
    public static int agenda_mark_date_range = 2131361973;
    public static int agenda_move_by = 2131361974;
    public static int agenda_move_to = 2131361975;
    public static int agenda_print = 2131361976;
    public static int agenda_share = 2131361977;
    public static int agenda_transfer_to_calendar = 2131361978;
    public static int amu_bubble_rotation_layout = 2131361989;
    public static int amu_info_window_emoticon = 2131361990;
    public static int amu_info_window_text = 2131361991;
    public static int amu_marker_emoticon = 2131361992;
    public static int amu_marker_text = 2131361993;
    public static int appwidget_agenda_layout = 2131362000;
    /**
     * appwidget_appearance_row1 through row6 hold 2131362001 through 2131362006, so row n happens
     * to equal 2131362000 + n, and 2131362000 itself belongs to appwidget_agenda_layout just
     * above. Code that needs the field for row n is still better served by an int array that lists
     * the six fields in order. The class promises no such offset, and the same trick fails for
     * names such as help_knowledge_base_one to _seven further down.
     */
    public static int appwidget_appearance_row1 = 2131362001;
    public static int appwidget_appearance_row2 = 2131362002;
    public static int appwidget_appearance_row3 = 2131362003;
    public static int appwidget_appearance_row4 = 2131362004;
    public static int appwidget_appearance_row5 = 2131362005;
    public static int appwidget_appearance_row6 = 2131362006;
    public static int appwidget_background_colors_weekdays = 2131362007;
    public static int appwidget_config_chooseitem = 2131362008;
    public static int appwidget_config_chooseitem_background_rel = 2131362009;
    public static int appwidget_config_chooseitem_image = 2131362010;
    public static int appwidget_config_chooseitem_text = 2131362011;
    public static int appwidget_config_griditem_text = 2131362012;
    public static int appwidget_config_griditem_text_pro = 2131362013;
    public static int appwidget_config_gridlayout = 2131362014;
    public static int appwidget_config_gridrow = 2131362015;
    public static int appwidget_config_preview_layout = 2131362017;
    public static int appwidget_config_preview_layout_padding_bottom = 2131362018;
    public static int appwidget_config_preview_layout_untouchable = 2131362019;
    public static int appwidget_config_tabs = 2131362020;
    public static int appwidget_config_viewpager = 2131362021;
    public static int appwidget_fragment_choose = 2131362022;
    public static int appwidget_fragment_configure = 2131362023;
    public static int appwidget_fragment_container_choose = 2131362024;
    public static int appwidget_layout_agenda_day = 2131362025;
    public static int appwidget_layout_agenda_month = 2131362026;
    public static int appwidget_layout_agenda_weekday = 2131362027;
    public static int appwidget_layout_birthday_badge_img = 2131362028;
    public static int appwidget_layout_birthday_badge_layout = 2131362029;
    public static int appwidget_layout_birthday_badge_layout_padding = 2131362030;
    public static int appwidget_layout_birthday_badge_txt_age = 2131362031;
    public static int appwidget_layout_birthday_badge_txt_name = 2131362032;
    public static int appwidget_layout_button_add_event_task = 2131362033;
    public static int appwidget_layout_button_add_event_task_item = 2131362034;
    public static int appwidget_layout_button_add_task = 2131362035;
    public static int appwidget_layout_button_add_voice_input = 2131362036;
    public static int appwidget_layout_button_configure = 2131362037;
    public static int appwidget_layout_button_next = 2131362038;
    public static int appwidget_layout_button_prev = 2131362039;
    public static int appwidget_layout_button_reload = 2131362040;
    public static int appwidget_layout_button_reload_debug = 2131362041;
    public static int appwidget_layout_buttons = 2131362042;
    public static int appwidget_layout_color_bg = 2131362043;
    public static int appwidget_layout_configure_frame = 2131362044;
    public static int appwidget_layout_date = 2131362045;
    public static int appwidget_layout_day_day = 2131362046;
    public static int appwidget_layout_day_month = 2131362047;
    public static int appwidget_layout_day_weekday = 2131362048;
    public static int appwidget_layout_daypro_birthday_badges = 2131362049;
    /**
     * appwidget_layout_daypro_day (2131362050) and appwidget_layout_daypro_month (2131362051) are
     * neighbours, but appwidget_layout_daypro_weekday lands at 2131362064, thirteen higher. The
     * twelve daypro_ names that sort between month and weekday, protext through tasks_empty_text,
     * take the values in between. Compare appwidget_layout_day_day, day_month and day_weekday at
     * 2131362046, 2131362047 and 2131362048, where nothing sorts between them, so the same
     * three-name pattern gets different spacing.
     */
    public static int appwidget_layout_daypro_day = 2131362050;
    public static int appwidget_layout_daypro_month = 2131362051;
    public static int appwidget_layout_daypro_protext = 2131362052;
    public static int appwidget_layout_daypro_protext_txt = 2131362053;
    public static int appwidget_layout_daypro_protext_txt_preview = 2131362054;
    public static int appwidget_layout_daypro_sidecolumn = 2131362055;
    public static int appwidget_layout_daypro_sidecolumn_divider_1 = 2131362056;
    public static int appwidget_layout_daypro_sidecolumn_divider_2 = 2131362057;
    public static int appwidget_layout_daypro_sidecolumn_divider_daylight_saving_time_change = 2131362058;
    public static int appwidget_layout_daypro_sidecolumn_divider_moon = 2131362059;
    public static int appwidget_layout_daypro_tasks = 2131362060;
    public static int appwidget_layout_daypro_tasks_empty = 2131362061;
    public static int appwidget_layout_daypro_tasks_empty_icon = 2131362062;
    public static int appwidget_layout_daypro_tasks_empty_text = 2131362063;
    public static int appwidget_layout_daypro_weekday = 2131362064;
    public static int appwidget_layout_divider_padding = 2131362065;
    public static int appwidget_layout_divider_padding_bottom = 2131362066;
    public static int appwidget_layout_divider_padding_layout = 2131362067;
    public static int appwidget_layout_empty = 2131362068;
    public static int appwidget_layout_fillrest = 2131362069;
    public static int appwidget_layout_grid_calendar = 2131362070;
    public static int appwidget_layout_grid_canvas = 2131362071;
    public static int appwidget_layout_grid_month = 2131362072;
    public static int appwidget_layout_grid_month_2nd = 2131362073;
    public static int appwidget_layout_grid_weeknumber = 2131362074;
    public static int appwidget_layout_grid_year = 2131362075;
    public static int appwidget_layout_grid_year_2nd = 2131362076;
    public static int appwidget_layout_icon_icon = 2131362077;
    public static int appwidget_layout_icon_padding_text = 2131362078;
    public static int appwidget_layout_icon_text_day = 2131362079;
    public static int appwidget_layout_icon_text_month = 2131362080;
    public static int appwidget_layout_icon_text_subtitle = 2131362081;
    public static int appwidget_layout_icon_text_subtitle_shadow = 2131362082;
    public static int appwidget_layout_initial = 2131362083;
    public static int appwidget_layout_list = 2131362084;
    public static int appwidget_layout_month_calendar = 2131362085;
    public static int appwidget_layout_month_canvas = 2131362086;
    /**
     * Autoboxing guarantees a shared Integer object only for values from -128 to 127. Two boxed
     * copies of appwidget_layout_month_cell_day_txt (2131362087) can therefore be different
     * objects, and == between them may be false even though both hold the same number. Where these
     * values are stored as Integer, for instance as map keys, compare them with equals or unbox
     * them first; == on the int field itself is exact.
     */
    public static int appwidget_layout_month_cell_day_txt = 2131362087;
    public static int appwidget_layout_month_cell_header_txt = 2131362088;
    public static int appwidget_layout_month_month = 2131362089;
    public static int appwidget_layout_month_row_container = 2131362090;
    public static int appwidget_layout_month_row_header_container = 2131362091;
    /**
     * The dark and light variants sit on neighbouring values: 2131362092 and 2131362093 here, and
     * 2131362105 and 2131362106 for the week_ pair a few lines down. Both members of the week_
     * pair are 13 above their month_ counterparts. That distance is set only by how many names
     * sort between them, so it cannot be used to turn one pair into the other.
     */
    public static int appwidget_layout_month_rowprogressbar_dark = 2131362092;
    public static int appwidget_layout_month_rowprogressbar_light = 2131362093;
    public static int appwidget_layout_month_year = 2131362094;
    public static int appwidget_layout_multiday_prevnext = 2131362095;
    public static int appwidget_layout_text_empty = 2131362096;
    public static int appwidget_layout_text_error = 2131362097;
    public static int appwidget_layout_timebar = 2131362098;
    public static int appwidget_layout_timebar_button_allday = 2131362099;
    public static int appwidget_layout_timebar_canvas = 2131362100;
    public static int appwidget_layout_top_canvas = 2131362101;
    public static int appwidget_layout_week_day = 2131362102;
    public static int appwidget_layout_week_next = 2131362103;
    public static int appwidget_layout_week_prev = 2131362104;
    public static int appwidget_layout_week_rowprogressbar_dark = 2131362105;
    public static int appwidget_layout_week_rowprogressbar_light = 2131362106;
    /**
     * Each literal in this class is a positive ten-digit number beginning with 2131. A variable
     * that starts at 0 or -1 to mean that no identifier has been chosen can therefore never equal
     * any of these fields, appwidget_listitem (2131362107) included. That holds only while no code
     * stores 0 or a negative number into a field, which the non-final declarations do not prevent.
     */
    public static int appwidget_listitem = 2131362107;
    public static int appwidget_listitem_bg = 2131362108;
    public static int appwidget_listitem_diver_padding_image = 2131362109;
    public static int appwidget_listitem_email_location = 2131362110;
    public static int appwidget_listitem_emoticon = 2131362111;
    public static int appwidget_listitem_image_color = 2131362112;
    public static int appwidget_listitem_image_location = 2131362113;
    public static int appwidget_listitem_image_postpone = 2131362114;
    public static int appwidget_listitem_image_task = 2131362115;
    public static int appwidget_listitem_linked_contact_badge = 2131362116;
    public static int appwidget_listitem_moon = 2131362117;
    public static int appwidget_listitem_phone_location = 2131362118;
    public static int appwidget_listitem_single_text_layout = 2131362119;
    public static int appwidget_listitem_text_big = 2131362120;
    public static int appwidget_listitem_text_daysahead = 2131362121;
    public static int appwidget_listitem_text_endtime = 2131362122;
    public static int appwidget_listitem_text_loading = 2131362123;
    public static int appwidget_listitem_text_location = 2131362124;
    public static int appwidget_listitem_text_location_icon = 2131362125;
    public static int appwidget_listitem_text_reminder = 2131362126;
    public static int appwidget_listitem_text_reminder_icon = 2131362127;
    public static int appwidget_listitem_text_reminder_layout = 2131362128;
    public static int appwidget_listitem_text_small = 2131362129;
    public static int appwidget_listitem_text_time = 2131362130;
    public static int appwidget_listitem_text_title = 2131362131;
    public static int appwidget_listitem_url_location = 2131362132;
    public static int appwidget_padding_location_small = 2131362133;
    public static int appwidget_padding_view_small = 2131362134;
    public static int appwidget_preference_button_reverse = 2131362136;
    public static int appwidget_preference_checkbox = 2131362137;
    public static int appwidget_preference_colorize_title = 2131362138;
    public static int appwidget_preference_dim_background = 2131362139;
    public static int appwidget_preference_dim_background_divider = 2131362140;
    public static int appwidget_preference_header_divider = 2131362141;
    public static int appwidget_preference_individual_weekday_background = 2131362142;
    public static int appwidget_preference_reset_background = 2131362144;
    public static int appwidget_preference_seekbar_layout = 2131362145;
    public static int appwidget_preference_transparency_divider = 2131362146;
    public static int appwidget_preference_widget_background = 2131362147;
    public static int appwidget_preference_widget_background_transparency = 2131362148;
    public static int appwidget_seekbar = 2131362151;
    public static int appwidget_spinner_item_drawable = 2131362152;
    public static int appwidget_spinner_item_subtext = 2131362153;
    public static int appwidget_spinner_item_text = 2131362154;
    public static int appwidget_summary = 2131362155;
    public static int appwidget_theme = 2131362156;
    public static int appwidget_theme_summary = 2131362157;
    public static int appwidget_title = 2131362158;
    public static int attachment_activity_menu_add_account = 2131362162;
    public static int attachment_attendee_access_hint = 2131362163;
    public static int attachment_attendee_access_radio_comment = 2131362164;
    public static int attachment_attendee_access_radio_edit = 2131362165;
    public static int attachment_attendee_access_radio_view = 2131362166;
    /**
     * Where one name is the start of another, the shorter comes first. attachment_card_add is
     * 2131362167 and attachment_card_add_attachment is 2131362168, followed by
     * attachment_card_add_attachment_buttons at 2131362169. A field whose name prefixes others is
     * therefore not a group key over them: a test against attachment_card_add matches only its own
     * value, not the longer names that begin with it.
     */
    public static int attachment_card_add = 2131362167;
    public static int attachment_card_add_attachment = 2131362168;
    public static int attachment_card_add_attachment_buttons = 2131362169;
    public static int attachment_card_add_local_attachment = 2131362170;
    public static int attachment_card_add_local_attachment_divider = 2131362171;
    public static int attachment_card_capture_audio = 2131362172;
    public static int attachment_card_capture_audio_divider = 2131362173;
    public static int attachment_card_capture_photo = 2131362174;
    public static int attachment_card_capture_photo_divider = 2131362175;
    public static int attachment_card_divider = 2131362176;
    public static int attachment_card_dropbox_container = 2131362177;
    public static int attachment_card_dropbox_layouts = 2131362178;
    public static int attachment_card_googledrive_container = 2131362179;
    public static int attachment_card_googledrive_layouts = 2131362180;
    public static int attachment_card_item_download_hint = 2131362181;
    public static int attachment_card_item_remove = 2131362182;
    public static int attachment_card_item_row = 2131362183;
    public static int attachment_card_item_thumbnail = 2131362184;
    public static int attachment_card_item_title = 2131362185;
    public static int attachment_card_local_container = 2131362186;
    public static int attachment_card_local_layouts = 2131362187;
    public static int attachment_card_one_drive_container = 2131362188;
    public static int attachment_card_one_drive_layouts = 2131362189;
    public static int attachment_card_pick_image = 2131362190;
    public static int attachment_card_pro = 2131362191;
    public static int attachment_dialog_file_thumbnail = 2131362193;
    public static int attachment_dialog_select_storage_keep_selection_cb = 2131362195;
    public static int attachment_dialog_select_storage_keep_selection_text = 2131362196;
    public static int attachment_dialog_upload_file_title = 2131362197;
    public static int attachment_dialog_upload_preparing = 2131362198;
    public static int attachment_dialog_upload_progress_bar = 2131362199;
    public static int attachment_dialog_upload_progress_text_container = 2131362200;
    public static int attachment_dialog_upload_progress_text_max = 2131362201;
    public static int attachment_dialog_upload_progress_text_progress = 2131362202;
    public static int attachment_dialog_upload_title = 2131362203;
    public static int attachment_file_picker_header = 2131362204;
    public static int attachment_file_picker_header_cancel_long_click_tip = 2131362205;
    public static int attachment_file_picker_header_long_click_tip = 2131362206;
    public static int attachment_file_picker_header_long_click_tip_divider = 2131362207;
    public static int attachment_file_picker_header_path_text = 2131362208;
    public static int attachment_file_picker_row_checkbox = 2131362209;
    public static int attachment_file_picker_row_file_icon = 2131362210;
    public static int attachment_file_picker_row_file_size = 2131362211;
    public static int attachment_file_picker_row_file_subtitle = 2131362212;
    public static int attachment_file_picker_row_file_title = 2131362213;
    public static int attachment_toolbar_create_folder = 2131362214;
    public static int attachment_toolbar_multi_select = 2131362216;
    public static int attachment_toolbar_multi_select_save = 2131362217;
    public static int attachment_toolbar_title = 2131362218;
    public static int attendee_card_add = 2131362219;
    public static int attendee_card_add_container = 2131362220;
    public static int attendee_card_add_from_contacts = 2131362221;
    public static int attendee_card_bottom_divider = 2131362222;
    public static int attendee_card_divider = 2131362223;
    public static int attendee_card_email = 2131362224;
    public static int attendee_card_history = 2131362225;
    /**
     * Each answer field is directly followed by its _container field: invited at 2131362226 and
     * 2131362227, maybe at 2131362228 and 2131362229, no at 2131362230 and 2131362231, and yes at
     * 2131362242 and 2131362243. The +1 relation comes from the names sorting next to each other,
     * not from any rule stated here. Code that needs the container for an answer should map one
     * field to the other explicitly rather than add 1.
     */
    public static int attendee_card_invited = 2131362226;
    public static int attendee_card_invited_container = 2131362227;
    public static int attendee_card_maybe = 2131362228;
    public static int attendee_card_maybe_container = 2131362229;
    public static int attendee_card_no = 2131362230;
    public static int attendee_card_no_container = 2131362231;
    public static int attendee_card_organizer = 2131362232;
    public static int attendee_card_organizer_container = 2131362233;
    public static int attendee_card_organizer_not = 2131362234;
    public static int attendee_card_organizer_not_container = 2131362235;
    public static int attendee_card_question = 2131362236;
    public static int attendee_card_question_layout = 2131362237;
    public static int attendee_card_question_maybe = 2131362238;
    public static int attendee_card_question_no = 2131362239;
    public static int attendee_card_question_yes = 2131362240;
    public static int attendee_card_scrollview = 2131362241;
    public static int attendee_card_yes = 2131362242;
    public static int attendee_card_yes_container = 2131362243;
    public static int attendee_cardview = 2131362244;
    public static int attendee_ms_teams_container = 2131362245;
    public static int attendee_ms_teams_switch = 2131362246;
    public static int autocomplete_location_contact_row_icon = 2131362258;
    public static int autocomplete_location_contact_row_location = 2131362259;
    public static int autocomplete_location_contact_row_name = 2131362260;
    public static int autocomplete_location_contact_row_pseudo_icon = 2131362261;
    public static int autocomplete_location_row_icon = 2131362262;
    public static int autocomplete_location_row_text = 2131362263;
    public static int base_content = 2131362269;
    public static int base_import_file_lv = 2131362270;
    public static int base_import_files_title = 2131362271;
    public static int base_import_no_files_found = 2131362272;
    public static int base_import_progress_bar = 2131362273;
    public static int base_import_right_column_layout = 2131362274;
    public static int base_import_saf_layout = 2131362275;
    public static int base_import_saf_pick_hint = 2131362276;
    public static int base_import_saf_pick_hint_dismiss = 2131362277;
    public static int base_saf_pick_file_button = 2131362280;
    public static int birthday_age = 2131362284;
    public static int birthday_badge = 2131362285;
    public static int birthday_date = 2131362286;
    public static int birthday_description = 2131362287;
    public static int birthday_existing_contact = 2131362288;
    public static int birthday_header_text = 2131362289;
    /**
     * birthday_individual_selection (2131362290) and its _checkbox (2131362291) are neighbours,
     * but birthday_label follows at 2131362293, skipping 2131362292. A lookup table indexed by
     * value minus birthday_age (2131362284) would therefore need empty slots among the occupied
     * ones. Any slot could also go stale if a field is reassigned. A map keyed by the fields
     * themselves avoids both problems.
     */
    public static int birthday_individual_selection = 2131362290;
    public static int birthday_individual_selection_checkbox = 2131362291;
    public static int birthday_label = 2131362293;
    public static int birthday_label_layout = 2131362294;
    public static int birthday_list = 2131362295;
    public static int birthday_name = 2131362296;
    public static int birthday_new_bc = 2131362297;
    public static int birthday_new_contact = 2131362298;
    public static int birthday_sort_arrow = 2131362299;
    public static int birthdays_am_cancel = 2131362300;
    public static int birthdays_am_deselect_all = 2131362301;
    public static int birthdays_am_select_all = 2131362302;
    public static int birthdays_empty = 2131362303;
    public static int birthdays_empty_arrow = 2131362304;
    public static int birthdays_empty_textview = 2131362305;
    public static int birthdays_progress = 2131362306;
    public static int cal_dav_accounts_list_item_layout = 2131362318;
    public static int cal_dav_basic_auth_credentials_hint = 2131362319;
    public static int cal_dav_basic_auth_email = 2131362320;
    public static int cal_dav_basic_auth_email_container = 2131362321;
    public static int cal_dav_basic_auth_error_view = 2131362322;
    public static int cal_dav_basic_auth_header = 2131362323;
    public static int cal_dav_basic_auth_password = 2131362324;
    public static int cal_dav_basic_auth_password_container = 2131362325;
    public static int cal_dav_basic_auth_progress_container = 2131362326;
    public static int cal_dav_basic_auth_title_view = 2131362327;
    public static int cal_dav_basic_auth_title_view_help = 2131362328;
    public static int cal_dav_basic_auth_url = 2131362329;
    public static int cal_dav_basic_auth_url_container = 2131362330;
    public static int cal_dav_list_provider_list = 2131362331;
    public static int cal_dav_providers_list_item_icon = 2131362332;
    public static int cal_dav_providers_list_item_radio_button = 2131362333;
    public static int cal_dav_providers_list_item_title = 2131362334;
    public static int calendar_color_view = 2131362335;
    public static int calendar_share_access_autocomplete = 2131362336;
    public static int calendar_share_access_autocomplete_pick_contact = 2131362337;
    public static int calendar_share_access_list = 2131362338;
    public static int calendar_share_forbidden = 2131362339;
    public static int calendar_share_header = 2131362340;
    public static int calendar_share_header_button = 2131362341;
    public static int calendar_share_header_text = 2131362342;
    public static int calendar_share_link = 2131362343;
    public static int calendar_share_list = 2131362344;
    public static int calendar_share_loading_layout = 2131362345;
    public static int calendar_task_import_create_calendar_or_tasklist = 2131362346;
    public static int calendaredit_account = 2131362347;
    public static int calendaredit_account_label = 2131362348;
    public static int calendaredit_account_layouts = 2131362349;
    public static int calendaredit_attachment_sync_check = 2131362350;
    public static int calendaredit_attachment_sync_layouts = 2131362351;
    public static int calendaredit_delete = 2131362352;
    public static int calendaredit_name = 2131362353;
    public static int calendaredit_notification = 2131362354;
    public static int calendaredit_notification_icon = 2131362355;
    /**
     * custom and default each own three consecutive values, 2131362356 to 2131362358 and
     * 2131362359 to 2131362361. silent has only two, 2131362363 and 2131362364, with
     * calendaredit_notification_individual_pro at 2131362362 in front of it. A stride of 3 works
     * once, since custom + 3 gives default, and then fails: default + 3 is 2131362362, the pro
     * field, not the silent option.
     */
    public static int calendaredit_notification_individual_custom = 2131362356;
    public static int calendaredit_notification_individual_custom_layout = 2131362357;
    public static int calendaredit_notification_individual_custom_text_bottom = 2131362358;
    public static int calendaredit_notification_individual_default = 2131362359;
    public static int calendaredit_notification_individual_default_layout = 2131362360;
    public static int calendaredit_notification_individual_default_text_bottom = 2131362361;
    public static int calendaredit_notification_individual_pro = 2131362362;
    public static int calendaredit_notification_individual_silent = 2131362363;
    public static int calendaredit_notification_individual_silent_layout = 2131362364;
    public static int calendaredit_notification_individual_subtitle = 2131362365;
    public static int calendaredit_notification_label = 2131362366;
    public static int calendaredit_select_color = 2131362367;
    public static int calendaredit_share = 2131362368;
    public static int calendaredit_share_icon = 2131362369;
    public static int calendaredit_share_label = 2131362370;
    public static int calendaredit_share_layouts = 2131362371;
    public static int calendaredit_timezone = 2131362372;
    public static int calendaredit_timezone_label_bottom = 2131362373;
    public static int calendaredit_timezone_label_top = 2131362374;
    public static int calendaredit_timezone_layouts = 2131362375;
    public static int calendars_im_export_attendee_field = 2131362376;
    public static int calendars_im_export_attendees_cb = 2131362377;
    public static int calendars_im_export_attendees_tv = 2131362378;
    public static int calendars_im_export_execute_btn = 2131362379;
    public static int calendars_im_export_result_message = 2131362380;
    public static int calendars_import_create_local_cb = 2131362381;
    public static int calendars_import_create_local_field = 2131362382;
    public static int calendars_import_no_files_found = 2131362383;
    public static int calendarshare_accesspermission_manager_spinner = 2131362384;
    public static int calendarshare_item_btn_edit = 2131362385;
    public static int calendarshare_item_btn_remove = 2131362386;
    public static int calendarshare_item_icon = 2131362387;
    public static int calendarshare_item_icon_text = 2131362388;
    public static int calendarshare_item_primary = 2131362389;
    public static int calendarshare_item_progressbar = 2131362390;
    public static int calendarshare_item_secondary = 2131362391;
    public static int categories_picker_account_divider = 2131362393;
    public static int categories_picker_category_checkbox = 2131362394;
    public static int categories_picker_category_icon = 2131362395;
    public static int categories_picker_category_name = 2131362396;
    public static int categories_picker_header_text = 2131362397;
    public static int category_icon = 2131362398;
    public static int category_layout = 2131362399;
    public static int category_text_no_categories = 2131362400;
    /**
     * Bare names like checkbox are easy to shadow. After import static com.welmerel.bizcal.R$id.*,
     * a local variable or parameter called checkbox hides this field inside its scope, and the
     * name then refers to the local. Writing R$id.checkbox in full avoids that. The same holds for
     * text, list, layout, message, content and the other short names in this class.
     */
    public static int checkbox = 2131362409;
    public static int choose_tasklist = 2131362411;
    /**
     * content (2131362430) is distinct from base_content (2131362269), dialog_content
     * (2131362671), main_content (2131363348) and settings_content (2131363810). Each name is a
     * separate key, and a comparison against one never succeeds for another, however alike the
     * names look.
     */
    public static int content = 2131362430;
    /**
     * day_birthday_badge_1 through _8 occupy 2131362448 through 2131362455, so badge n equals
     * 2131362447 + n here, with day_birthday_more next at 2131362456. Filling badges in order is
     * better done from an int array that names the eight fields. An offset from _1 depends on the
     * literals staying contiguous, and the class promises no such thing.
     */
    public static int day_birthday_badge_1 = 2131362448;
    public static int day_birthday_badge_2 = 2131362449;
    public static int day_birthday_badge_3 = 2131362450;
    public static int day_birthday_badge_4 = 2131362451;
    public static int day_birthday_badge_5 = 2131362452;
    public static int day_birthday_badge_6 = 2131362453;
    public static int day_birthday_badge_7 = 2131362454;
    public static int day_birthday_badge_8 = 2131362455;
    public static int day_birthday_more = 2131362456;
    public static int day_birthdays_header = 2131362457;
    public static int day_birthdays_row_1 = 2131362458;
    public static int day_birthdays_row_2 = 2131362459;
    public static int day_birthdays_title = 2131362460;
    public static int day_daycountseekbar = 2131362461;
    public static int day_daycounttext = 2131362462;
    public static int day_daylight_saving_time_change = 2131362463;
    public static int day_daylight_saving_time_change_divider = 2131362464;
    public static int day_daylight_saving_time_change_icon = 2131362465;
    public static int day_daylight_saving_time_change_offset = 2131362466;
    public static int day_daylight_saving_time_change_times = 2131362467;
    public static int day_daylight_saving_time_change_title = 2131362468;
    public static int day_dayslider = 2131362469;
    /**
     * day_moon is 2131362470 but day_moon_icon, on the next line, is 2131362472, and none of the
     * fields nearby holds the value between them. A range test such as id > day_moon && id <
     * day_moon_icon therefore matches nothing. The gap carries no meaning that code could read
     * from it.
     */
    public static int day_moon = 2131362470;
    public static int day_moon_icon = 2131362472;
    public static int day_moon_phase = 2131362473;
    public static int day_moon_phase_divider = 2131362474;
    public static int day_moon_phase_icon = 2131362475;
    public static int day_moon_phase_rise = 2131362476;
    public static int day_moon_phase_rise_set = 2131362477;
    public static int day_moon_phase_set = 2131362478;
    public static int day_moon_phase_time = 2131362479;
    public static int day_moon_phase_times = 2131362480;
    public static int day_moon_phase_title = 2131362481;
    public static int day_moon_phasetime = 2131362482;
    public static int day_moon_phasetime_icon = 2131362483;
    public static int day_moon_phasetime_row = 2131362484;
    public static int day_moon_rise = 2131362485;
    public static int day_moon_rise_icon = 2131362486;
    public static int day_moon_rise_row = 2131362487;
    public static int day_moon_set = 2131362488;
    public static int day_moon_set_icon = 2131362489;
    public static int day_moon_set_row = 2131362490;
    public static int day_moon_title = 2131362491;
    public static int day_multidayview = 2131362492;
    public static int day_sidecolumn = 2131362493;
    public static int day_sidecolumn_divider = 2131362494;
    public static int day_tasks_empty_text = 2131362495;
    public static int day_tasks_header = 2131362496;
    public static int day_tasks_list = 2131362497;
    public static int day_tasks_title = 2131362498;
    public static int day_tasks_title_add = 2131362499;
    public static int day_tasks_title_add_layout = 2131362500;
    public static int day_weather = 2131362501;
    public static int day_weather_city = 2131362502;
    public static int day_weather_click = 2131362503;
    public static int day_weather_dummy_pro_text = 2131362504;
    public static int day_weather_empty_picture = 2131362505;
    public static int day_weather_empty_text = 2131362506;
    /**
     * The today_ weather fields include an extra name, today_minmax, that forecast_ lacks, so the
     * distance between a today_ field and its forecast_ counterpart changes partway through.
     * forecast_icon 2131362507 to today_icon 2131362513 is 6, but forecast_rain 2131362510 to
     * today_rain 2131362517 is 7, and the same 7 holds for rain_icon and temperature. Pairs should
     * be mapped by name, not by a fixed offset.
     */
    public static int day_weather_forecast_icon = 2131362507;
    public static int day_weather_forecast_icon_small = 2131362508;
    public static int day_weather_forecast_layout = 2131362509;
    public static int day_weather_forecast_rain = 2131362510;
    public static int day_weather_forecast_rain_icon = 2131362511;
    public static int day_weather_forecast_temperature = 2131362512;
    public static int day_weather_today_icon = 2131362513;
    public static int day_weather_today_icon_small = 2131362514;
    public static int day_weather_today_layout = 2131362515;
    public static int day_weather_today_minmax = 2131362516;
    public static int day_weather_today_rain = 2131362517;
    public static int day_weather_today_rain_icon = 2131362518;
    public static int day_weather_today_temperature = 2131362519;
    /**
     * delete (2131362533) is not a shared code for deleting. agenda_delete (2131361944),
     * detail_delete (2131362559), popup_menu_delete (2131363639), week_multi_selection_delete
     * (2131364091) and the other fields ending in delete carry their own numbers. A handler that
     * matches only delete does nothing for a value equal to any of them.
     */
    public static int delete = 2131362533;
    public static int deleterecurring_item_all = 2131362534;
    public static int deleterecurring_item_colored_box = 2131362535;
    public static int deleterecurring_item_future = 2131362536;
    public static int deleterecurring_item_selected = 2131362537;
    public static int deleterecurring_item_title = 2131362538;
    public static int detail_add_reminder = 2131362547;
    public static int detail_attachment_card = 2131362548;
    public static int detail_attachment_card_dropbox_summary = 2131362549;
    public static int detail_attachment_card_googledrive_summary = 2131362550;
    public static int detail_attachment_card_one_drive_summary = 2131362551;
    public static int detail_attendee_card = 2131362552;
    public static int detail_calendar_name = 2131362554;
    public static int detail_cancel_event = 2131362555;
    public static int detail_category_card = 2131362556;
    public static int detail_copy = 2131362557;
    public static int detail_copy_multi = 2131362558;
    public static int detail_delete = 2131362559;
    public static int detail_description_actions = 2131362560;
    public static int detail_description_actions_divider_1 = 2131362561;
    public static int detail_description_actions_divider_2 = 2131362562;
    public static int detail_description_actions_divider_3 = 2131362563;
    public static int detail_description_conference = 2131362564;
    public static int detail_description_dial = 2131362565;
    public static int detail_description_email = 2131362566;
    public static int detail_description_web = 2131362567;
    public static int detail_edit = 2131362568;
    public static int detail_event_checkbox = 2131362569;
    public static int detail_event_color = 2131362570;
    public static int detail_event_description = 2131362571;
    public static int detail_event_description_divider = 2131362572;
    public static int detail_event_expand = 2131362573;
    public static int detail_event_expand_collapse_subtasks = 2131362574;
    public static int detail_event_subtask_checkbox = 2131362575;
    public static int detail_event_subtask_container = 2131362576;
    public static int detail_event_subtask_drag_handle = 2131362577;
    public static int detail_event_subtask_due_date = 2131362578;
    public static int detail_event_subtask_name = 2131362579;
    public static int detail_event_subtask_new_button = 2131362580;
    public static int detail_event_subtask_new_container = 2131362581;
    public static int detail_event_subtask_new_edit = 2131362582;
    public static int detail_event_task_postone = 2131362583;
    public static int detail_event_time_addition = 2131362584;
    public static int detail_event_time_original = 2131362585;
    public static int detail_event_times = 2131362586;
    public static int detail_event_title = 2131362587;
    public static int detail_header = 2131362588;
    public static int detail_indicator = 2131362589;
    public static int detail_linked_contact_card = 2131362590;
    public static int detail_linked_resource_card = 2131362591;
    public static int detail_location_card = 2131362592;
    public static int detail_location_card_address = 2131362593;
    public static int detail_location_card_address_text = 2131362594;
    public static int detail_location_card_phone_email_website_text = 2131362595;
    public static int detail_location_card_phone_mail_website = 2131362596;
    public static int detail_location_dial = 2131362597;
    public static int detail_location_email = 2131362598;
    public static int detail_location_map = 2131362599;
    public static int detail_location_map_view_expand = 2131362600;
    public static int detail_location_navigate_to = 2131362601;
    public static int detail_location_web = 2131362602;
    public static int detail_lunar_event_times = 2131362603;
    public static int detail_map_view_address_hint = 2131362604;
    public static int detail_map_view_address_hint_dismiss = 2131362605;
    public static int detail_map_view_address_hint_text = 2131362606;
    public static int detail_map_view_card = 2131362607;
    public static int detail_map_view_container = 2131362608;
    public static int detail_map_view_direction_marker_container = 2131362609;
    public static int detail_map_view_expand_less = 2131362610;
    public static int detail_map_view_loading_icon = 2131362611;
    public static int detail_map_view_my_location = 2131362612;
    public static int detail_map_view_navigate_to = 2131362613;
    public static int detail_map_view_show_address = 2131362614;
    public static int detail_map_view_show_all_markers = 2131362615;
    public static int detail_map_view_show_marker = 2131362616;
    public static int detail_map_view_toolbar = 2131362617;
    public static int detail_map_view_traffic = 2131362618;
    public static int detail_move_by = 2131362619;
    public static int detail_move_to = 2131362620;
    public static int detail_page_layout_main = 2131362621;
    public static int detail_priority_card = 2131362622;
    public static int detail_reminder_card = 2131362623;
    public static int detail_scrollview = 2131362624;
    public static int detail_share = 2131362625;
    public static int detail_transfer_to_calendar = 2131362626;
    /**
     * add_after (2131362629) is below add_before (2131362630) only because after sorts before
     * before. The lower value is therefore not the option that comes first in any sense other than
     * spelling. Code that chooses between the two radio buttons should compare against each field
     * rather than rely on which one is smaller.
     */
    public static int dialog_add_categories_radio_button_add_after = 2131362629;
    public static int dialog_add_categories_radio_button_add_before = 2131362630;
    public static int dialog_add_categories_select_categories_to_add = 2131362631;
    public static int dialog_add_categories_select_categories_to_remove = 2131362632;
    public static int dialog_android_button_container = 2131362634;
    public static int dialog_android_content = 2131362635;
    public static int dialog_android_content_background = 2131362636;
    public static int dialog_android_fragment_container = 2131362637;
    public static int dialog_android_negative_button = 2131362638;
    public static int dialog_android_positive_button = 2131362639;
    public static int dialog_attachment_select_storage_never_ask_again_container = 2131362640;
    public static int dialog_attachment_select_storage_spinner = 2131362641;
    public static int dialog_attendee_card = 2131362642;
    public static int dialog_attendee_check_layout = 2131362643;
    public static int dialog_attendee_checkbox = 2131362644;
    public static int dialog_attendee_image = 2131362645;
    public static int dialog_attendee_subtitle = 2131362646;
    public static int dialog_button_container = 2131362648;
    public static int dialog_calendarchoose_empty = 2131362649;
    public static int dialog_calendarchoose_list = 2131362650;
    public static int dialog_calendarshare_hint_contactpermission = 2131362651;
    public static int dialog_calendarshare_hint_contactpermission_cancel = 2131362652;
    public static int dialog_calendarshare_hint_contactpermission_textview = 2131362653;
    public static int dialog_categories_empty_view = 2131362654;
    public static int dialog_categories_hint_cancel = 2131362655;
    public static int dialog_categories_hint_container = 2131362656;
    public static int dialog_categories_recycler_view = 2131362657;
    public static int dialog_colors_button = 2131362658;
    public static int dialog_colors_grid_one = 2131362659;
    public static int dialog_colors_grid_two = 2131362660;
    public static int dialog_colors_image = 2131362661;
    public static int dialog_colors_not_supported_by_google = 2131362663;
    public static int dialog_colors_picker = 2131362664;
    public static int dialog_colors_supported_by_google = 2131362665;
    public static int dialog_combine_items_attendees_checkbox = 2131362666;
    public static int dialog_combine_items_description_checkbox = 2131362667;
    public static int dialog_combine_items_explanation = 2131362668;
    public static int dialog_combine_items_resulting_item_spinner = 2131362669;
    public static int dialog_combine_items_title_checkbox = 2131362670;
    public static int dialog_content = 2131362671;
    public static int dialog_content_fragment_title_bar_layout = 2131362672;
    public static int dialog_content_fragment_title_button_spinner = 2131362673;
    public static int dialog_content_fragment_title_icon_action = 2131362674;
    public static int dialog_content_fragment_title_icon_action_2 = 2131362675;
    /**
     * icon_action is 2131362674, icon_action_2 is 2131362675, and this field is 2131362677, with
     * icon_home following at 2131362678. That leaves 2131362676 without a field here. The distance
     * of 3 from icon_action to _more is only a result of where the names fall.
     */
    public static int dialog_content_fragment_title_icon_action_more = 2131362677;
    public static int dialog_content_fragment_title_icon_home = 2131362678;
    public static int dialog_content_fragment_title_spinner = 2131362680;
    public static int dialog_content_fragment_title_spinner_subtitle = 2131362681;
    public static int dialog_content_fragment_title_spinner_title = 2131362682;
    public static int dialog_content_fragment_title_title = 2131362683;
    public static int dialog_customcolors_background = 2131362684;
    public static int dialog_customcolors_edittext = 2131362685;
    public static int dialog_customcolors_opacity = 2131362686;
    public static int dialog_customcolors_opacity_layout = 2131362687;
    public static int dialog_customcolors_picker = 2131362688;
    public static int dialog_customcolors_saturation = 2131362689;
    public static int dialog_customcolors_transparent_background = 2131362690;
    public static int dialog_customcolors_value = 2131362691;
    public static int dialog_datepicker = 2131362692;
    public static int dialog_datepicker_hint = 2131362693;
    public static int dialog_datepicker_schedule_time_from = 2131362695;
    public static int dialog_datepicker_schedule_time_from_ampm = 2131362696;
    public static int dialog_datepicker_schedule_time_layout = 2131362697;
    /**
     * These six values run in name order, not numeric order. minus_15 (2131362698) comes before
     * minus_5 (2131362699) and minus_60 (2131362700) because the character 1 (49) sorts before 5
     * (53) and 6 (54). Ascending values thus give minus 15, 5, 60 and then plus 15, 5, 60. Code
     * that maps each field to a minute offset needs an explicit table from field to number, since
     * neither the value nor its position encodes the minutes.
     */
    public static int dialog_datepicker_schedule_time_minus_15 = 2131362698;
    public static int dialog_datepicker_schedule_time_minus_5 = 2131362699;
    public static int dialog_datepicker_schedule_time_minus_60 = 2131362700;
    public static int dialog_datepicker_schedule_time_plus_15 = 2131362701;
    public static int dialog_datepicker_schedule_time_plus_5 = 2131362702;
    public static int dialog_datepicker_schedule_time_plus_60 = 2131362703;
    public static int dialog_datepicker_schedule_time_to = 2131362704;
    public static int dialog_datepicker_schedule_time_to_ampm = 2131362705;
    public static int dialog_datepicker_schedule_time_to_layout = 2131362706;
    public static int dialog_datepicker_schedule_timepicker = 2131362707;
    public static int dialog_dayhourminute = 2131362708;
    public static int dialog_divider_horizontal = 2131362709;
    public static int dialog_frame_layout = 2131362710;
    public static int dialog_go_pro_feature_card = 2131362711;
    public static int dialog_go_pro_progress_bar = 2131362712;
    public static int dialog_go_pro_warning_no_connection = 2131362713;
    public static int dialog_grid = 2131362714;
    public static int dialog_grid_emoticons = 2131362715;
    public static int dialog_group_edit_list = 2131362716;
    public static int dialog_help_image_progress_bar = 2131362717;
    public static int dialog_help_image_view = 2131362718;
    public static int dialog_hint_cancel = 2131362719;
    public static int dialog_hint_container = 2131362720;
    public static int dialog_html_link_link = 2131362721;
    public static int dialog_html_link_text_to_display = 2131362722;
    public static int dialog_important_checkbox = 2131362723;
    public static int dialog_important_message = 2131362724;
    public static int dialog_keyboard_shortcurts_item_key = 2131362725;
    public static int dialog_keyboard_shortcurts_item_title = 2131362726;
    public static int dialog_keyboard_shortcurts_layout = 2131362727;
    public static int dialog_list = 2131362728;
    public static int dialog_list_check = 2131362729;
    public static int dialog_list_color = 2131362730;
    public static int dialog_list_delete = 2131362731;
    public static int dialog_list_primary = 2131362733;
    public static int dialog_list_radio = 2131362734;
    public static int dialog_list_secondary = 2131362735;
    public static int dialog_message = 2131362736;
    public static int dialog_month_year_header_text = 2131362737;
    public static int dialog_month_year_item_divider = 2131362738;
    public static int dialog_month_year_item_text = 2131362739;
    public static int dialog_move_copy_to_one_day_textview = 2131362740;
    public static int dialog_move_to_month_header_weekdays = 2131362741;
    public static int dialog_negative_button = 2131362742;
    public static int dialog_number = 2131362743;
    public static int dialog_onedaycheckbox = 2131362744;
    public static int dialog_onedaylayout = 2131362745;
    public static int dialog_permission_group_icon = 2131362746;
    public static int dialog_permission_prolog_text = 2131362747;
    public static int dialog_permission_system_explanation_text = 2131362748;
    public static int dialog_positive_button = 2131362749;
    public static int dialog_print_divider = 2131362750;
    public static int dialog_print_preference_button_summary = 2131362751;
    public static int dialog_print_preference_button_title = 2131362752;
    public static int dialog_print_preference_checkbox = 2131362753;
    public static int dialog_print_preference_checkbox_title = 2131362754;
    public static int dialog_print_preference_color_box_size = 2131362755;
    public static int dialog_print_preference_description = 2131362756;
    public static int dialog_print_preference_fill_events = 2131362757;
    public static int dialog_print_preference_font_size = 2131362758;
    public static int dialog_print_preference_set_end_time = 2131362759;
    public static int dialog_print_preference_set_start_time = 2131362760;
    public static int dialog_print_preference_show_bg_prev_next_month = 2131362761;
    public static int dialog_print_preference_show_start_time = 2131362762;
    public static int dialog_print_preference_spinner = 2131362763;
    public static int dialog_print_preferences = 2131362764;
    public static int dialog_print_preview_layout = 2131362765;
    public static int dialog_print_progress_bar_layout = 2131362766;
    public static int dialog_progress_bar = 2131362767;
    public static int dialog_progress_subtitle = 2131362768;
    /**
     * dialog_progress_bar and dialog_progress_subtitle take 2131362767 and 2131362768, and this
     * field jumps to 2131362770. A loop that steps up by 1 from the bar would therefore reach a
     * value held by none of the nearby fields before it reaches the text_ fields.
     */
    public static int dialog_progress_text_max = 2131362770;
    public static int dialog_progress_text_progress = 2131362771;
    public static int dialog_progress_text_unit = 2131362772;
    public static int dialog_promotion_list = 2131362773;
    public static int dialog_qrcode_image = 2131362774;
    public static int dialog_qrcode_loading = 2131362775;
    public static int dialog_qrcode_loading_layout = 2131362776;
    /**
     * dialog_radio_button_1 to _3 hold 2131362777, 2131362778 and 2131362779, but the next field,
     * dialog_recyclerview, is 2131362781. The value after button 3 is therefore not a fourth
     * button. Code that needs the index of a pressed button should compare against the three
     * fields rather than subtract 2131362776.
     */
    public static int dialog_radio_button_1 = 2131362777;
    public static int dialog_radio_button_2 = 2131362778;
    public static int dialog_radio_button_3 = 2131362779;
    public static int dialog_recyclerview = 2131362781;
    public static int dialog_recyclerview_headline = 2131362782;
    public static int dialog_replace_complete_text_view = 2131362783;
    public static int dialog_replace_complete_toggle_button = 2131362784;
    public static int dialog_replace_layout = 2131362785;
    public static int dialog_replace_text = 2131362786;
    public static int dialog_root_layout = 2131362787;
    public static int dialog_sale_price_container = 2131362788;
    public static int dialog_snooze_pager = 2131362789;
    public static int dialog_snooze_tabs = 2131362790;
    public static int dialog_space_bottom = 2131362791;
    public static int dialog_space_top = 2131362792;
    public static int dialog_spinner_item_title = 2131362793;
    public static int dialog_tab_title = 2131362794;
    public static int dialog_tablayout = 2131362795;
    public static int dialog_tabs = 2131362797;
    public static int dialog_tasklistchoose_duedate_cancel = 2131362798;
    public static int dialog_tasklistchoose_duedate_layout = 2131362799;
    public static int dialog_tasklistchoose_duedate_text = 2131362800;
    public static int dialog_tasklistchoose_list = 2131362801;
    public static int dialog_template_hint_cancel = 2131362802;
    public static int dialog_template_hint_container = 2131362803;
    public static int dialog_template_item = 2131362804;
    public static int dialog_template_item_check = 2131362805;
    public static int dialog_template_item_content = 2131362806;
    public static int dialog_template_item_title = 2131362807;
    public static int dialog_template_list = 2131362808;
    public static int dialog_template_templatetitle = 2131362809;
    public static int dialog_text = 2131362810;
    public static int dialog_trial_badge_counter = 2131362811;
    public static int dialog_trial_badge_message = 2131362813;
    public static int dialog_trial_badge_title = 2131362814;
    public static int dialog_viewpager = 2131362815;
    public static int dialog_voice_input_description = 2131362816;
    public static int dialog_voice_input_expand_layout = 2131362817;
    public static int dialog_voice_input_help_expand_icon_text_view = 2131362818;
    public static int dialog_voice_input_help_expand_layout = 2131362819;
    public static int dialog_voice_input_location_example_1 = 2131362820;
    public static int dialog_voice_input_location_example_2 = 2131362821;
    public static int dialog_voice_input_reminder_example = 2131362822;
    /**
     * Copying fields into an array, such as {dialog_voice_input_repetition_example_1, _2, _3},
     * captures 2131362823, 2131362824 and 2131362825 at the moment the array is built. Int
     * elements are copies, so a later store into one of the fields does not change the array, and
     * the two can then disagree. Reading the field at the point of use avoids that.
     */
    public static int dialog_voice_input_repetition_example_1 = 2131362823;
    public static int dialog_voice_input_repetition_example_2 = 2131362824;
    public static int dialog_voice_input_repetition_example_3 = 2131362825;
    public static int dialog_window_size_horizontal = 2131362826;
    public static int dialog_window_size_vertical = 2131362827;
    public static int drawer_gopro_item_icon = 2131362844;
    public static int drawer_gopro_item_layout = 2131362845;
    public static int drawer_gopro_item_title = 2131362846;
    public static int drawer_item_date = 2131362847;
    public static int drawer_item_icon = 2131362848;
    public static int drawer_item_title = 2131362849;
    public static int drawer_list = 2131362850;
    public static int drawer_tour_cancel = 2131362851;
    public static int drawer_tour_container = 2131362852;
    public static int drawer_tour_icon = 2131362853;
    public static int drawer_tour_text = 2131362854;
    public static int edit_activity_actionbar_done = 2131362861;
    public static int editevent_autocompletion_email = 2131362864;
    public static int editevent_autocompletion_icon = 2131362865;
    public static int editevent_autocompletion_image = 2131362866;
    public static int editevent_autocompletion_invite = 2131362867;
    public static int editevent_autocompletion_link = 2131362868;
    public static int editevent_autocompletion_text = 2131362869;
    public static int editevent_cal_item_color = 2131362870;
    public static int editevent_cal_item_text = 2131362871;
    public static int editevent_calendar_layout = 2131362872;
    public static int editevent_calendar_layout_bg = 2131362873;
    public static int editevent_calendar_spinner = 2131362874;
    public static int editevent_calendar_spinner_icon = 2131362875;
    public static int editevent_calendar_spinner_style = 2131362876;
    public static int editevent_calendar_spinner_subtitle = 2131362877;
    public static int editevent_calendar_spinner_title = 2131362878;
    public static int editevent_category_card = 2131362879;
    public static int editevent_drawerlayout = 2131362880;
    public static int editevent_dropdown_title = 2131362881;
    public static int editevent_event_allday_checkbox = 2131362882;
    public static int editevent_event_allday_layout = 2131362883;
    public static int editevent_event_allday_text = 2131362884;
    public static int editevent_event_attachment_card = 2131362885;
    public static int editevent_event_attendee_card = 2131362886;
    public static int editevent_event_attendee_email = 2131362887;
    public static int editevent_event_attendee_image = 2131362888;
    public static int editevent_event_attendee_image_text = 2131362889;
    public static int editevent_event_attendee_layout = 2131362890;
    public static int editevent_event_attendee_name = 2131362891;
    public static int editevent_event_color = 2131362892;
    public static int editevent_event_contact_badge = 2131362893;
    public static int editevent_event_contact_email = 2131362894;
    public static int editevent_event_contact_item = 2131362895;
    public static int editevent_event_contact_layout = 2131362896;
    public static int editevent_event_contact_name = 2131362897;
    public static int editevent_event_contact_remove = 2131362898;
    public static int editevent_event_description = 2131362899;
    public static int editevent_event_description_input_layout = 2131362900;
    public static int editevent_event_description_layout = 2131362901;
    public static int editevent_event_from_date = 2131362902;
    public static int editevent_event_from_date_layout = 2131362903;
    public static int editevent_event_from_headline = 2131362904;
    public static int editevent_event_from_remove = 2131362905;
    public static int editevent_event_from_time = 2131362906;
    public static int editevent_event_history_attendee_image = 2131362907;
    public static int editevent_event_html_toolbar = 2131362908;
    public static int editevent_event_linkcontact = 2131362909;
    public static int editevent_event_linkcontact_sum = 2131362910;
    public static int editevent_event_linked_card = 2131362912;
    public static int editevent_event_location = 2131362913;
    public static int editevent_event_location_get_from_gps = 2131362914;
    public static int editevent_event_location_get_from_gps_progress_bar = 2131362915;
    public static int editevent_event_location_history = 2131362916;
    public static int editevent_event_location_input_layout = 2131362917;
    public static int editevent_event_location_layout = 2131362918;
    public static int editevent_event_location_map = 2131362919;
    public static int editevent_event_privacy = 2131362920;
    public static int editevent_event_privacy_anchor = 2131362921;
    public static int editevent_event_repeat = 2131362922;
    public static int editevent_event_repeat_card = 2131362923;
    public static int editevent_event_repeat_card_pro = 2131362924;
    public static int editevent_event_repeat_remove = 2131362925;
    public static int editevent_event_savetemplate_both_only = 2131362926;
    public static int editevent_event_savetemplate_both_only_switch = 2131362927;
    public static int editevent_event_savetemplate_both_only_txt = 2131362928;
    public static int editevent_event_showmeas = 2131362929;
    public static int editevent_event_showmeas_anchor = 2131362930;
    public static int editevent_event_showmeas_card = 2131362931;
    public static int editevent_event_template_checkbox = 2131362932;
    public static int editevent_event_template_description = 2131362933;
    public static int editevent_event_template_divider = 2131362934;
    public static int editevent_event_template_layout = 2131362935;
    public static int editevent_event_timezone = 2131362936;
    public static int editevent_event_title = 2131362937;
    public static int editevent_event_title_divider = 2131362938;
    public static int editevent_event_title_emoticons = 2131362939;
    public static int editevent_event_title_history = 2131362940;
    /**
     * from_date (2131362902) to from_time (2131362906) is 4, but to_date (2131362942) to to_time
     * (2131362945) is 3. from_ has headline and remove names that to_ lacks, and to_ has a value
     * with no field, 2131362944, instead. Mapping a date field to its time field therefore needs
     * an explicit pair of references on each side, not an offset.
     */
    public static int editevent_event_to_date = 2131362942;
    public static int editevent_event_to_date_layout = 2131362943;
    public static int editevent_event_to_time = 2131362945;
    public static int editevent_html_toolbar_bold = 2131362946;
    public static int editevent_html_toolbar_clear_formats = 2131362947;
    public static int editevent_html_toolbar_italic = 2131362948;
    public static int editevent_html_toolbar_link = 2131362949;
    public static int editevent_html_toolbar_list = 2131362950;
    public static int editevent_html_toolbar_ordered_list = 2131362951;
    public static int editevent_html_toolbar_underlined = 2131362952;
    public static int editevent_placeholder = 2131362953;
    public static int editevent_priority_card = 2131362954;
    public static int editevent_reminder_card = 2131362955;
    public static int editevent_scrollview = 2131362956;
    public static int editevent_spinner_text = 2131362957;
    public static int editevent_subtask_add_button = 2131362958;
    public static int editevent_subtask_container = 2131362959;
    public static int editevent_subtask_divider = 2131362960;
    public static int editevent_subtask_drag_handle = 2131362961;
    public static int editevent_subtask_due_date = 2131362962;
    public static int editevent_subtask_edit = 2131362963;
    public static int editevent_subtask_new_container = 2131362964;
    public static int editevent_subtask_new_edit = 2131362965;
    public static int editevent_subtask_remove = 2131362966;
    public static int editevent_template_item_text = 2131362967;
    public static int editevent_timezone_divider = 2131362968;
    public static int editevent_voice_recognition_container = 2131362969;
    public static int editevent_voice_recognition_help = 2131362970;
    public static int editevent_voice_recognition_match = 2131362971;
    public static int emoticon_dialog_image_view = 2131362974;
    public static int emoticon_dialog_textview = 2131362975;
    /**
     * The entered_ fields come in triples with a stride of 3: days at 2131362984, hours at
     * 2131362987 and minutes at 2131362990. Each is followed by its _active and _container fields
     * at +1 and +2, and entered_number comes after them at 2131362993. The stride exists only
     * because each unit has exactly three names that sort together; nothing in the class ties the
     * numbers to that pattern.
     */
    public static int entered_days = 2131362984;
    public static int entered_days_active = 2131362985;
    public static int entered_days_container = 2131362986;
    public static int entered_hours = 2131362987;
    public static int entered_hours_active = 2131362988;
    public static int entered_hours_container = 2131362989;
    public static int entered_minutes = 2131362990;
    public static int entered_minutes_active = 2131362991;
    public static int entered_minutes_container = 2131362992;
    public static int entered_number = 2131362993;
    public static int event_creation_close_drawer = 2131362995;
    public static int event_creation_drawer_date_layout = 2131362997;
    public static int event_creation_event_fromdate = 2131362998;
    public static int event_creation_hint = 2131362999;
    public static int event_creation_hint_settings = 2131363000;
    public static int event_creation_hint_text = 2131363001;
    public static int event_creation_multidayview = 2131363002;
    public static int export_file_options_layout = 2131363006;
    public static int fake_navigation_bar = 2131363008;
    public static int fake_status_bar = 2131363009;
    public static int file_export_list = 2131363017;
    /**
     * first (2131363022) and fourth (2131363035) are close together, while second is 2131363795
     * and third is 2131363977. Sorted by value, the four read first, fourth, second, third,
     * following the spelling of the words. Code that needs them in counting order has to list the
     * fields in that order itself.
     */
    public static int first = 2131363022;
    public static int fourth = 2131363035;
    public static int fragment_account_reauth_description = 2131363036;
    public static int fragment_account_reauth_item_holder = 2131363037;
    public static int fragment_account_reauth_progress = 2131363038;
    public static int fragment_detail_layout = 2131363040;
    public static int fragment_detail_linear_layout = 2131363041;
    public static int fragment_download_pro_button = 2131363042;
    public static int fragment_go_pro_button = 2131363044;
    public static int fragment_go_pro_detail_item_description = 2131363045;
    public static int fragment_go_pro_detail_item_header_title = 2131363046;
    public static int fragment_go_pro_detail_item_title = 2131363047;
    public static int fragment_go_pro_detail_list = 2131363048;
    public static int fragment_go_pro_feature_pack_item_button_more = 2131363049;
    public static int fragment_go_pro_feature_pack_item_description = 2131363050;
    public static int fragment_go_pro_feature_pack_item_icon = 2131363051;
    public static int fragment_go_pro_feature_pack_item_padding_placeholder = 2131363052;
    public static int fragment_go_pro_feature_pack_item_title = 2131363053;
    public static int fragment_go_pro_feature_pack_viewholder = 2131363054;
    public static int fragment_go_pro_feature_pack_viewholder_2 = 2131363055;
    public static int fragment_go_pro_one_time_payment_layout = 2131363056;
    public static int fragment_go_pro_page_card_view = 2131363057;
    public static int fragment_go_pro_page_icon = 2131363058;
    public static int fragment_go_pro_page_recycler_view = 2131363059;
    public static int fragment_go_pro_pager = 2131363060;
    public static int fragment_go_pro_pager_button_cancel = 2131363061;
    public static int fragment_go_pro_subscription_active_text = 2131363062;
    public static int fragment_go_pro_subscription_cancel_anytime_text = 2131363063;
    public static int fragment_go_pro_subscription_default_button_layout = 2131363064;
    public static int fragment_go_pro_subscription_layout = 2131363065;
    public static int fragment_go_pro_subscription_manage_text = 2131363066;
    /**
     * Each yearly_ field sits exactly 16 above its monthly_ counterpart: layout 2131363067 to
     * 2131363083, period 2131363068 to 2131363084, price 2131363069 to 2131363085, and price_old
     * 2131363070 to 2131363086. The 16 reflects how many names sort between the two groups, the
     * sale_ and trial_ fields among them. Nothing in the class keeps that distance, so converting
     * a monthly field to a yearly one should name the target field.
     */
    public static int fragment_go_pro_subscription_monthly_layout = 2131363067;
    public static int fragment_go_pro_subscription_monthly_period = 2131363068;
    public static int fragment_go_pro_subscription_monthly_price = 2131363069;
    public static int fragment_go_pro_subscription_monthly_price_old = 2131363070;
    public static int fragment_go_pro_subscription_sale_button_layout = 2131363071;
    public static int fragment_go_pro_subscription_sale_headline = 2131363072;
    public static int fragment_go_pro_subscription_sale_monthly_afterwards_text = 2131363073;
    public static int fragment_go_pro_subscription_sale_monthly_layout = 2131363074;
    public static int fragment_go_pro_subscription_sale_monthly_price = 2131363075;
    public static int fragment_go_pro_subscription_sale_monthly_text = 2131363076;
    public static int fragment_go_pro_subscription_sale_yearly_afterwards_text = 2131363077;
    public static int fragment_go_pro_subscription_sale_yearly_layout = 2131363078;
    public static int fragment_go_pro_subscription_sale_yearly_price = 2131363079;
    public static int fragment_go_pro_subscription_sale_yearly_text = 2131363080;
    public static int fragment_go_pro_subscription_trial_hint = 2131363081;
    public static int fragment_go_pro_subscription_yearly_discount = 2131363082;
    public static int fragment_go_pro_subscription_yearly_layout = 2131363083;
    public static int fragment_go_pro_subscription_yearly_period = 2131363084;
    public static int fragment_go_pro_subscription_yearly_price = 2131363085;
    public static int fragment_go_pro_subscription_yearly_price_old = 2131363086;
    public static int fragment_go_pro_trial_running_hint = 2131363087;
    public static int fragment_page_trial_btn_go_to_app = 2131363088;
    public static int fragment_page_trial_btn_go_to_app_space = 2131363089;
    public static int fragment_page_trial_btn_next = 2131363090;
    public static int fragment_page_trial_btn_next_space = 2131363091;
    public static int fragment_page_trial_image = 2131363092;
    public static int fragment_page_trial_indicator = 2131363093;
    public static int fragment_page_trial_text = 2131363094;
    public static int fragment_page_trial_title = 2131363095;
    public static int fragment_search_menu_categories = 2131363096;
    public static int fragment_trial_page_further_features_layout = 2131363098;
    public static int go_pro_and_offer_buttons_layout = 2131363104;
    public static int go_pro_app_bar = 2131363105;
    public static int go_pro_button_cancel = 2131363106;
    public static int go_pro_button_explanation_textview = 2131363107;
    public static int go_pro_button_go_pro = 2131363108;
    public static int go_pro_button_layout = 2131363109;
    public static int go_pro_feature_group_item_description = 2131363111;
    public static int go_pro_feature_group_item_star_1 = 2131363112;
    public static int go_pro_feature_group_item_star_2 = 2131363113;
    public static int go_pro_feature_group_item_star_3 = 2131363114;
    /**
     * go_pro_feature_group_item_stars (2131363115) comes after star_1, star_2 and star_3
     * (2131363112 to 2131363114). After the common start star, the character _ (95) sorts before s
     * (115). stars is therefore not a value derived from the three; it is simply the next name in
     * order.
     */
    public static int go_pro_feature_group_item_stars = 2131363115;
    public static int go_pro_feature_group_item_title = 2131363116;
    public static int go_pro_fragment_container = 2131363117;
    public static int go_pro_fragment_icon = 2131363118;
    public static int go_pro_fragment_layout = 2131363119;
    public static int go_pro_group_header_title = 2131363120;
    public static int go_pro_group_item_card_view = 2131363121;
    public static int go_pro_group_item_card_view_layout = 2131363122;
    public static int go_pro_group_item_description = 2131363123;
    public static int go_pro_group_item_icon = 2131363124;
    public static int go_pro_group_item_monthly_card_view_inner = 2131363125;
    public static int go_pro_group_item_monthly_card_view_outer_layout = 2131363126;
    public static int go_pro_group_item_title = 2131363127;
    public static int go_pro_group_item_yearly_card_view_inner = 2131363128;
    public static int go_pro_group_item_yearly_card_view_outer = 2131363129;
    public static int go_pro_group_item_yearly_card_view_outer_layout = 2131363130;
    public static int go_pro_group_item_yearly_text_hint = 2131363131;
    public static int go_pro_group_texts_layout = 2131363132;
    public static int go_pro_loading_dots_layout = 2131363133;
    public static int go_pro_offer_buttons_layout = 2131363134;
    public static int go_pro_recycler_view = 2131363135;
    public static int go_pro_sale_text = 2131363136;
    /**
     * go_pro_silhouette_1 is 2131363137, but go_pro_silhouette_2 is 2131363139, not 2131363138,
     * because go_pro_silhouette_1_overlay takes that value; silhouettes 3 and 4 then follow at
     * 2131363140 and 2131363141. The same interleaving repeats for the placeholder names from
     * 2131363145 to 2131363149. Silhouette n therefore cannot be reached as _1 plus n - 1.
     */
    public static int go_pro_silhouette_1 = 2131363137;
    public static int go_pro_silhouette_1_overlay = 2131363138;
    public static int go_pro_silhouette_2 = 2131363139;
    public static int go_pro_silhouette_3 = 2131363140;
    public static int go_pro_silhouette_4 = 2131363141;
    public static int go_pro_silhouette_layout_2 = 2131363142;
    public static int go_pro_silhouette_layout_3 = 2131363143;
    public static int go_pro_silhouette_layout_4 = 2131363144;
    public static int go_pro_silhouette_placeholder_1 = 2131363145;
    public static int go_pro_silhouette_placeholder_1_overlay = 2131363146;
    public static int go_pro_silhouette_placeholder_2 = 2131363147;
    public static int go_pro_silhouette_placeholder_3 = 2131363148;
    public static int go_pro_silhouette_placeholder_4 = 2131363149;
    public static int go_pro_single_progress_bar = 2131363150;
    public static int go_pro_toolbar_layout = 2131363151;
    public static int go_pro_top_bar_background_image = 2131363152;
    public static int go_pro_top_bar_background_image_glow = 2131363153;
    public static int go_pro_top_bar_icon_normal = 2131363154;
    public static int go_pro_top_bar_icon_sale = 2131363155;
    public static int group_edit_name = 2131363160;
    public static int help_articles_container = 2131363164;
    public static int help_btn_facebook = 2131363165;
    public static int help_btn_twitter = 2131363166;
    public static int help_btn_website = 2131363167;
    public static int help_changelog = 2131363168;
    public static int help_faq_five = 2131363169;
    public static int help_faq_four = 2131363170;
    public static int help_faq_one = 2131363171;
    public static int help_faq_three = 2131363172;
    public static int help_faq_two = 2131363173;
    public static int help_fragment_container = 2131363174;
    /**
     * The seven help_knowledge_base_ fields run five, four, one, seven, six, three, two over
     * 2131363175 to 2131363181, following the spelling of the words. The help_faq_ five to two
     * fields run the same way over 2131363169 to 2131363173. help_knowledge_base_one is therefore
     * the third value, not the first, and any code that numbers these entries needs its own
     * mapping from field to number.
     */
    public static int help_knowledge_base_five = 2131363175;
    public static int help_knowledge_base_four = 2131363176;
    public static int help_knowledge_base_one = 2131363177;
    public static int help_knowledge_base_seven = 2131363178;
    public static int help_knowledge_base_six = 2131363179;
    public static int help_knowledge_base_three = 2131363180;
    public static int help_knowledge_base_two = 2131363181;
    public static int help_licenses = 2131363182;
    public static int help_loading = 2131363183;
    public static int help_public_article_btn_feedback = 2131363185;
    public static int help_public_article_headline = 2131363187;
    public static int help_public_article_loading = 2131363188;
    public static int help_public_article_web_view = 2131363189;
    public static int help_search = 2131363190;
    public static int help_start_btn_feedback = 2131363191;
    public static int help_start_tv_version_no = 2131363192;
    public static int help_store = 2131363193;
    public static int help_topic_btn_feedback = 2131363194;
    public static int help_topic_empty_view = 2131363195;
    public static int help_topic_feedback_container = 2131363196;
    public static int help_topic_headline = 2131363197;
    public static int help_topic_headline_search = 2131363198;
    public static int help_tour = 2131363199;
    public static int help_tour_pro = 2131363200;
    public static int help_tv_last_visited_view = 2131363201;
    public static int history_empty = 2131363206;
    public static int history_empty_click = 2131363207;
    public static int history_empty_progressbar = 2131363208;
    public static int history_empty_progressbar_subtitle = 2131363209;
    public static int history_list = 2131363210;
    public static int holidays_list = 2131363211;
    /**
     * ic_year_col_switch_badge (2131363264) and switch_year_view_col (2131363867) share words but
     * are 603 apart. holidays_list, the field just above, is 53 lower at 2131363211. The numeric
     * distance between two fields reflects where their names fall and says nothing about how their
     * uses relate.
     */
    public static int ic_year_col_switch_badge = 2131363264;
    public static int import_calendars_progress_bar = 2131363275;
    public static int import_calendars_progress_events = 2131363276;
    public static int import_calendars_progress_indicator_one = 2131363277;
    public static int import_calendars_progress_indicator_two = 2131363278;
    public static int import_calendars_progress_max_events = 2131363279;
    public static int import_calendars_progress_percent_value = 2131363280;
    public static int import_destination_headline = 2131363281;
    public static int import_destination_spinner = 2131363282;
    public static int import_destination_spinner_layout = 2131363283;
    public static int import_export_list_layout = 2131363284;
    public static int import_settings_progress_bar = 2131363285;
    public static int item_color = 2131363304;
    public static int item_subtitle = 2131363305;
    public static int item_title = 2131363306;
    /**
     * key_left, key_middle and key_right hold 2131363311, 2131363312 and 2131363313. Here the
     * spelling of left, middle and right happens to give the order the words suggest. Elsewhere
     * the same spelling-based order matches nothing, as first, second, third and fourth show, so
     * even this agreement is not something to build on.
     */
    public static int key_left = 2131363311;
    public static int key_middle = 2131363312;
    public static int key_right = 2131363313;
    public static int keyboard_shortcuts_deselect_all = 2131363316;
    public static int keyboard_shortcuts_select_all = 2131363317;
    public static int layout = 2131363320;
    public static int linked_card_badge = 2131363330;
    public static int linked_card_mail = 2131363331;
    public static int linked_card_map = 2131363332;
    public static int linked_card_name = 2131363333;
    public static int linked_card_phone = 2131363334;
    public static int linked_card_sms = 2131363335;
    public static int linked_card_whatsapp = 2131363336;
    public static int linked_resource = 2131363337;
    public static int list = 2131363338;
    public static int list_headline = 2131363340;
    public static int main_container = 2131363347;
    public static int main_content = 2131363348;
    public static int main_create = 2131363349;
    public static int main_create_birthday = 2131363350;
    public static int main_drawer = 2131363351;
    /**
     * main_fab_all through main_fab_today take 2131363352 to 2131363358, seven values for seven
     * names, with main_fab_group (2131363354), main_fab_menu (2131363355) and main_fab_search
     * (2131363356) inside the run. A test such as id >= main_fab_all && id <= main_fab_today
     * therefore also accepts group, menu and search. Range checks over these fields select by
     * spelling, so a set of specific fields needs one comparison for each field.
     */
    public static int main_fab_all = 2131363352;
    public static int main_fab_events = 2131363353;
    public static int main_fab_group = 2131363354;
    public static int main_fab_menu = 2131363355;
    public static int main_fab_search = 2131363356;
    public static int main_fab_tasks = 2131363357;
    public static int main_fab_today = 2131363358;
    public static int main_favoritebar = 2131363359;
    public static int main_favoritebar_progressbar = 2131363360;
    public static int main_goto = 2131363361;
    public static int main_keyboard_shortcuts = 2131363362;
    public static int main_layout = 2131363363;
    public static int main_search_am_drag_and_drop_copy = 2131363364;
    public static int main_search_am_drag_and_drop_move = 2131363365;
    public static int main_search_am_menu_categories = 2131363366;
    public static int main_search_am_menu_today = 2131363367;
    public static int main_search_am_multi_selection = 2131363368;
    public static int main_search_in_view = 2131363369;
    public static int main_show_hide_cancelled_events = 2131363371;
    public static int main_spacer = 2131363372;
    public static int main_sync = 2131363373;
    public static int main_today = 2131363374;
    public static int main_today_first = 2131363375;
    public static int manage_account_divider = 2131363376;
    public static int manage_account_header_remove = 2131363377;
    public static int manage_account_icon = 2131363378;
    public static int manage_account_layout = 2131363379;
    public static int manage_account_name = 2131363380;
    public static int manage_account_remove = 2131363381;
    public static int manage_accounts = 2131363382;
    public static int manage_accounts_empty = 2131363383;
    public static int manage_add_ms_account_hint = 2131363384;
    public static int manage_emptyview = 2131363386;
    public static int manage_header_additem_icon = 2131363387;
    public static int manage_header_additem_layout = 2131363388;
    public static int manage_header_additem_text = 2131363389;
    public static int manage_header_tasklist_text = 2131363390;
    public static int manage_header_text = 2131363391;
    public static int manage_header_text_syncing = 2131363392;
    public static int manage_item_assign = 2131363393;
    public static int manage_item_check = 2131363394;
    public static int manage_item_checkbox = 2131363395;
    public static int manage_item_delete = 2131363396;
    public static int manage_item_edit = 2131363397;
    public static int manage_item_favorite = 2131363398;
    public static int manage_item_layout = 2131363399;
    public static int manage_item_name = 2131363400;
    public static int manage_list = 2131363401;
    public static int manage_pager = 2131363402;
    public static int manage_progressbar_sync = 2131363403;
    public static int manage_tabs = 2131363404;
    public static int material_you_banner = 2131363428;
    public static int material_you_banner_image = 2131363429;
    public static int material_you_banner_pro = 2131363430;
    public static int message = 2131363434;
    public static int month_bars = 2131363444;
    /**
     * month_colorize_days and its three sub-names take 2131363445 to 2131363448, and
     * month_header_weekdays follows at 2131363450. month_monthview at 2131363452 and month_print
     * at 2131363457 are five apart with no field between them. Nearby month_ values therefore do
     * not form a dense block.
     */
    public static int month_colorize_days = 2131363445;
    public static int month_colorize_days_choose_color = 2131363446;
    public static int month_colorize_days_show_hide = 2131363447;
    public static int month_colorize_days_undo = 2131363448;
    public static int month_header_weekdays = 2131363450;
    public static int month_month_name = 2131363451;
    public static int month_monthview = 2131363452;
    public static int month_print = 2131363457;
    public static int month_show_hide_slider = 2131363458;
    public static int month_text = 2131363459;
    public static int month_week_count_seekbar = 2131363461;
    public static int month_week_count_text = 2131363462;
    public static int month_week_slider = 2131363463;
    public static int month_year_list = 2131363464;
    public static int no_calendars_found_explanation = 2131363503;
    /**
     * onboarding_account_item_check is 2131363512 and onboarding_account_item_progress is
     * 2131363514. The value between them matches none of the fields here, so stepping from check
     * to progress by 1 fails.
     */
    public static int onboarding_account_item_check = 2131363512;
    public static int onboarding_account_item_progress = 2131363514;
    public static int onboarding_account_item_remove = 2131363515;
    public static int onboarding_account_item_text = 2131363516;
    public static int onboarding_background_image = 2131363517;
    public static int onboarding_button_go_to_app = 2131363518;
    public static int onboarding_button_next = 2131363520;
    public static int onboarding_button_tour = 2131363521;
    public static int onboarding_buttons_layout = 2131363522;
    public static int onboarding_calendar_colors_bright = 2131363523;
    public static int onboarding_calendar_colors_dark = 2131363524;
    public static int onboarding_calendar_colors_hint = 2131363525;
    public static int onboarding_calendar_colors_rb = 2131363526;
    public static int onboarding_calendar_colors_title = 2131363527;
    public static int onboarding_card_view_calendar_storage_layout = 2131363528;
    public static int onboarding_card_view_calendar_storage_settings_button = 2131363529;
    public static int onboarding_card_view_permissions_allow_button = 2131363530;
    public static int onboarding_card_view_permissions_layout = 2131363531;
    public static int onboarding_card_view_permissions_list = 2131363532;
    public static int onboarding_card_view_permissions_title = 2131363533;
    public static int onboarding_cards_layout = 2131363534;
    public static int onboarding_parent = 2131363536;
    public static int onboarding_textview_main_logo = 2131363537;
    public static int onboarding_textview_main_subtitle = 2131363538;
    public static int onboarding_textview_main_title = 2131363539;
    public static int ongoing_notification_add_event_button = 2131363540;
    /**
     * ongoing_notification_attendee_photo is 2131363541, and
     * ongoing_notification_attendees_layout_row_1 is 2131363543, with row_2 next at 2131363544.
     * row_1 sits two above the photo rather than one, so the rows are best reached through their
     * own fields.
     */
    public static int ongoing_notification_attendee_photo = 2131363541;
    public static int ongoing_notification_attendees_layout_row_1 = 2131363543;
    public static int ongoing_notification_attendees_layout_row_2 = 2131363544;
    public static int ongoing_notification_attending_line = 2131363545;
    public static int ongoing_notification_copy_imageview = 2131363546;
    public static int ongoing_notification_create_follow_up_layout = 2131363547;
    public static int ongoing_notification_email_guests_layout = 2131363548;
    public static int ongoing_notification_email_imageview = 2131363549;
    public static int ongoing_notification_event_location = 2131363551;
    public static int ongoing_notification_event_title = 2131363552;
    public static int ongoing_notification_extended_layout = 2131363553;
    public static int ongoing_notification_layout_big = 2131363555;
    public static int ongoing_notification_more_attendees = 2131363556;
    public static int ongoing_notification_prev_event_button = 2131363557;
    public static int ongoing_notification_task_checkbox = 2131363558;
    public static int ongoing_notification_time_postfix = 2131363559;
    public static int ongoing_notification_time_prefix = 2131363560;
    public static int ongoing_notification_time_to_event = 2131363561;
    public static int pager = 2131363581;
    public static int permission_group_allow_button = 2131363592;
    public static int permission_group_description = 2131363593;
    public static int permission_group_icon = 2131363594;
    public static int permission_group_icon_cancel = 2131363595;
    public static int permission_group_icon_check = 2131363596;
    public static int permission_group_layout = 2131363597;
    public static int permission_group_title = 2131363598;
    public static int popup_advanced_actions = 2131363624;
    public static int popup_dst_icon = 2131363625;
    public static int popup_dst_line = 2131363626;
    public static int popup_dst_text = 2131363627;
    public static int popup_dst_times = 2131363628;
    public static int popup_empty_text = 2131363629;
    public static int popup_event_list = 2131363630;
    public static int popup_header_divider = 2131363631;
    public static int popup_headline = 2131363632;
    public static int popup_headline_layout = 2131363634;
    public static int popup_layout = 2131363635;
    public static int popup_menu_change_calendar = 2131363636;
    public static int popup_menu_change_color = 2131363637;
    public static int popup_menu_copy = 2131363638;
    public static int popup_menu_delete = 2131363639;
    public static int popup_menu_edit = 2131363640;
    public static int popup_menu_move_to = 2131363641;
    public static int popup_menu_multi_copy = 2131363642;
    /**
     * Values this large cannot serve directly as array indices. An int[] that reaches index
     * 2131363643 would need 2131363644 elements, about 8.5 GB of ints. Code that keeps
     * per-identifier data should use a map, or subtract a base and size the array by the span of
     * the fields it actually covers.
     */
    public static int popup_menu_radiobutton = 2131363643;
    public static int popup_menu_subtitle = 2131363644;
    public static int popup_menu_title = 2131363645;
    public static int popup_moon_icon = 2131363646;
    public static int popup_moon_line = 2131363647;
    public static int popup_moon_phase = 2131363648;
    public static int popup_moon_rise = 2131363649;
    public static int popup_moon_set = 2131363650;
    public static int popup_new_event = 2131363651;
    public static int popup_row_badge = 2131363652;
    public static int popup_row_calendar_color = 2131363653;
    public static int popup_row_event_badge = 2131363654;
    public static int popup_row_event_badge_layout = 2131363655;
    public static int popup_row_event_cancel = 2131363656;
    public static int popup_row_event_checkbox = 2131363657;
    public static int popup_row_event_email = 2131363658;
    public static int popup_row_event_emoticon = 2131363659;
    public static int popup_row_event_map = 2131363660;
    public static int popup_row_event_phone = 2131363661;
    public static int popup_row_event_postpone_task = 2131363662;
    public static int popup_row_event_reschedule = 2131363663;
    public static int popup_row_event_time = 2131363664;
    public static int popup_row_event_title = 2131363665;
    public static int popup_row_event_website = 2131363666;
    public static int popup_row_expand_collapse = 2131363667;
    public static int popup_row_gap = 2131363668;
    public static int popup_row_icon = 2131363669;
    public static int popup_row_item_copy = 2131363670;
    public static int popup_row_item_delete = 2131363671;
    public static int popup_row_subtask_color = 2131363672;
    public static int popup_template_selection = 2131363674;
    public static int popup_weather_icon = 2131363675;
    public static int popup_weather_layout = 2131363676;
    public static int popup_weather_minmax = 2131363677;
    public static int pref_ui_fontsize_decrease = 2131363681;
    public static int pref_ui_fontsize_increase = 2131363682;
    public static int preference_button = 2131363683;
    public static int preference_button_layout = 2131363684;
    public static int preview_container = 2131363689;
    public static int print_preview_image = 2131363691;
    public static int priority_card_pro = 2131363692;
    public static int priority_card_selector = 2131363693;
    public static int pro_feature_card_description = 2131363694;
    public static int pro_feature_card_headline = 2131363695;
    public static int pro_feature_card_layout = 2131363696;
    public static int pro_feature_card_more_details = 2131363697;
    public static int pro_feature_card_more_details_switcher = 2131363698;
    public static int pro_feature_card_price = 2131363699;
    public static int pro_feature_card_purchase_layout = 2131363700;
    public static int pro_feature_cardview = 2131363701;
    public static int reminder_card_add = 2131363716;
    public static int reminder_card_container = 2131363717;
    public static int reminder_card_container_divider = 2131363718;
    public static int reminder_card_headline = 2131363719;
    public static int reminder_card_item_icon = 2131363720;
    public static int reminder_card_item_remove = 2131363721;
    public static int reminder_card_item_text = 2131363722;
    public static int reminder_cardview = 2131363723;
    /**
     * Each reminder type is followed by its _active name at +1: email at 2131363724 and
     * 2131363725, noti at 2131363728 and 2131363729. header and layout sort between the two types,
     * so noti is 4 above email. A type-to-active mapping written as +1 happens to hold, but a
     * type-to-type mapping written as +1 does not.
     */
    public static int reminders_type_email = 2131363724;
    public static int reminders_type_email_active = 2131363725;
    public static int reminders_type_header = 2131363726;
    public static int reminders_type_layout = 2131363727;
    public static int reminders_type_noti = 2131363728;
    public static int reminders_type_noti_active = 2131363729;
    public static int ringtonepicker_custom = 2131363754;
    public static int ringtonepicker_silent = 2131363755;
    public static int sale_dialog_button_cancel = 2131363760;
    public static int sale_dialog_button_upgrade = 2131363761;
    public static int sale_dialog_button_upgrade_layout = 2131363762;
    public static int sale_dialog_desc_layout = 2131363763;
    public static int sale_dialog_half_price = 2131363764;
    public static int sale_dialog_header_subtitle = 2131363765;
    public static int sale_dialog_header_title = 2131363766;
    public static int sale_dialog_pagerindicator_layout = 2131363767;
    /**
     * sale_dialog_price_new (2131363768) is below sale_dialog_price_old (2131363769) because new
     * sorts before old. In fragment_go_pro_subscription_monthly_price (2131363069) and its
     * _price_old (2131363070), by contrast, the plain name is the lower one. A lower value marks
     * neither the current price nor the earlier one.
     */
    public static int sale_dialog_price_new = 2131363768;
    public static int sale_dialog_price_old = 2131363769;
    public static int sale_dialog_screenshot_pager = 2131363770;
    public static int screenshot_upgrade = 2131363778;
    public static int second = 2131363795;
    public static int seekbar = 2131363797;
    public static int service_spinner_row_container = 2131363803;
    public static int service_spinner_row_service_icon = 2131363804;
    public static int service_spinner_row_service_subtitle = 2131363805;
    public static int service_spinner_row_service_title = 2131363806;
    public static int service_spinner_row_text_container = 2131363807;
    public static int setting_files_title = 2131363809;
    public static int settings_content = 2131363810;
    public static int settings_file_lv = 2131363811;
    public static int settings_headers = 2131363812;
    public static int settings_im_export_view = 2131363813;
    public static int share_grid = 2131363814;
    public static int share_shorten = 2131363815;
    public static int shortanswers_create = 2131363817;
    public static int show_hide_heat_map = 2131363824;
    public static int snackbar_action = 2131363829;
    public static int snackbar_layout = 2131363830;
    public static int snackbar_text = 2131363831;
    public static int subscription_expired_free = 2131363858;
    public static int subscription_expired_play_store = 2131363859;
    public static int subscription_expired_pro_screen = 2131363860;
    /**
     * subscription_expired_text_one is 2131363861 and text_two is 2131363863, so the two texts are
     * not adjacent. 2131363862 matches no field here.
     */
    public static int subscription_expired_text_one = 2131363861;
    public static int subscription_expired_text_two = 2131363863;
    public static int switch_year_view_col = 2131363867;
    public static int tasks_delete_done = 2131363888;
    public static int tasks_hide_completed = 2131363889;
    public static int tasks_hide_quickadd = 2131363890;
    public static int tasks_show_quickadd = 2131363891;
    public static int tasks_sort_arrow = 2131363892;
    public static int template_attend_card_card = 2131363893;
    public static int template_list = 2131363894;
    public static int template_list_empty = 2131363895;
    public static int template_list_empty_text1 = 2131363896;
    public static int template_list_empty_text2 = 2131363897;
    public static int template_reminder_card = 2131363898;
    public static int template_setup_assistant_header_check_all = 2131363899;
    public static int template_setup_assistant_header_text = 2131363900;
    public static int template_setup_assistant_hint_cancel = 2131363901;
    public static int template_setup_assistant_hint_container = 2131363902;
    public static int template_setup_assistant_item_checkbox = 2131363903;
    public static int template_setup_assistant_item_edit = 2131363904;
    public static int template_setup_assistant_item_icon = 2131363905;
    public static int template_setup_assistant_item_info = 2131363906;
    public static int template_setup_assistant_item_name = 2131363907;
    public static int template_setup_assistant_list = 2131363908;
    public static int template_setup_assistant_progress_layout = 2131363909;
    public static int text = 2131363912;
    public static int text_chevron = 2131363919;
    public static int theme_dialog_grid_view = 2131363935;
    public static int themecolor_actionbar = 2131363936;
    public static int themecolor_drawer_bottom = 2131363937;
    public static int themecolor_drawer_top = 2131363938;
    public static int themecolor_fab_normal = 2131363939;
    public static int themecolor_fab_pressed = 2131363940;
    public static int themecolor_favoritebar = 2131363941;
    /**
     * The weekday colour fields follow spelling, not the week: friday 2131363942, monday
     * 2131363955, saturday 2131363969, sunday 2131363971, thursday 2131363972, themecolor_today
     * 2131363973, tuesday 2131363974 and wednesday 2131363975. themecolor_today falls between
     * thursday and tuesday. Code that indexes days of the week must therefore use an explicit
     * seven-entry array of these fields, not sorting or offsets.
     */
    public static int themecolor_friday = 2131363942;
    public static int themecolor_item_additional_elements = 2131363943;
    public static int themecolor_item_additional_elements_pro_label = 2131363944;
    public static int themecolor_item_follow_system_theme = 2131363945;
    public static int themecolor_item_follow_system_theme_switch = 2131363946;
    public static int themecolor_item_reset = 2131363947;
    public static int themecolor_item_theme = 2131363948;
    public static int themecolor_item_undo = 2131363949;
    public static int themecolor_item_weekdays = 2131363950;
    public static int themecolor_item_weekdays_pro_label = 2131363951;
    public static int themecolor_last_next_month = 2131363952;
    public static int themecolor_list = 2131363953;
    public static int themecolor_list_item_theme_title = 2131363954;
    public static int themecolor_monday = 2131363955;
    public static int themecolor_month_popup = 2131363956;
    public static int themecolor_preview_actionbar = 2131363957;
    public static int themecolor_preview_dialog_griditem_one_text = 2131363958;
    public static int themecolor_preview_dialog_item_one = 2131363959;
    public static int themecolor_preview_dialog_item_one_image = 2131363960;
    public static int themecolor_preview_dialog_item_one_text = 2131363961;
    public static int themecolor_preview_dialog_item_one_text_pro = 2131363962;
    public static int themecolor_preview_fab = 2131363963;
    public static int themecolor_preview_favoritebar = 2131363964;
    public static int themecolor_preview_fragment_container = 2131363965;
    public static int themecolor_preview_label = 2131363966;
    public static int themecolor_preview_month_header_weekdays = 2131363967;
    public static int themecolor_preview_month_view = 2131363968;
    public static int themecolor_saturday = 2131363969;
    public static int themecolor_statusbar = 2131363970;
    public static int themecolor_sunday = 2131363971;
    public static int themecolor_thursday = 2131363972;
    public static int themecolor_today = 2131363973;
    public static int themecolor_tuesday = 2131363974;
    public static int themecolor_wednesday = 2131363975;
    public static int third = 2131363977;
    public static int timezonepicker_empty = 2131363984;
    public static int timezonepicker_list = 2131363985;
    public static int timezonepicker_listitem_icon_sun = 2131363986;
    public static int timezonepicker_listitem_image = 2131363987;
    public static int timezonepicker_listitem_text1 = 2131363988;
    public static int timezonepicker_listitem_text2 = 2131363989;
    public static int timezonepicker_listitem_text3 = 2131363990;
    public static int timezonepicker_textview = 2131363991;
    public static int timezonepicker_textview_inputlayout = 2131363992;
    public static int titled_fab_btn = 2131363996;
    public static int titled_fab_txt = 2131363997;
    public static int toolbar = 2131363999;
    public static int toolbar_spinner_pro_text = 2131364000;
    public static int toolbar_spinner_subtitle = 2131364001;
    public static int toolbar_spinner_title = 2131364002;
    public static int tour_create_calendar_button = 2131364008;
    public static int tour_extended_text_overlay = 2131364009;
    public static int tour_extended_welcome_overlay = 2131364010;
    public static int tour_finish_button = 2131364011;
    public static int tour_go_pro_layout = 2131364012;
    public static int tour_image = 2131364013;
    public static int tour_image_overlay = 2131364014;
    public static int tour_image_shadow = 2131364015;
    public static int tour_layout = 2131364016;
    public static int tour_next_button = 2131364017;
    public static int tour_page_indicator = 2131364018;
    /**
     * tour_primary_container, _text and _title take 2131364019 to 2131364021, and
     * tour_secondary_container, _text and _title take 2131364024 to 2131364026. Each secondary
     * field is therefore 5 above its primary one. The 5 spans tour_rate_us_layout at 2131364022
     * and 2131364023, a value no field holds, so it is a side effect of the names between the
     * groups, not a stable offset.
     */
    public static int tour_primary_container = 2131364019;
    public static int tour_primary_text = 2131364020;
    public static int tour_primary_title = 2131364021;
    public static int tour_rate_us_layout = 2131364022;
    public static int tour_secondary_container = 2131364024;
    public static int tour_secondary_text = 2131364025;
    public static int tour_secondary_title = 2131364026;
    public static int tour_text_overlay = 2131364027;
    public static int tour_view_pager = 2131364028;
    public static int users_list_item_img_logo = 2131364045;
    public static int users_list_item_layout = 2131364046;
    public static int users_list_item_txt_title = 2131364047;
    public static int view_pager = 2131364052;
    public static int voiceinput_hint_arrow = 2131364060;
    public static int voiceinput_hint_layout = 2131364061;
    public static int week_day_range = 2131364077;
    public static int week_drag_and_drop_copy = 2131364078;
    public static int week_drag_and_drop_delete = 2131364079;
    public static int week_drag_and_drop_move = 2131364080;
    public static int week_drag_and_drop_undo = 2131364081;
    public static int week_hide_slider = 2131364082;
    /**
     * The fifteen week_multi_selection fields fill 2131364083 to 2131364097 without a gap, running
     * from the plain name through add_attendees to transfer_to_calendar, and week_multidayview
     * follows at 2131364098. The run also contains week_multi_selection itself and
     * week_multi_selection_pro. A range test over it therefore cannot single out the other names.
     */
    public static int week_multi_selection = 2131364083;
    public static int week_multi_selection_add_attendees = 2131364084;
    public static int week_multi_selection_add_categories = 2131364085;
    public static int week_multi_selection_add_text_to_description = 2131364086;
    public static int week_multi_selection_add_text_to_title = 2131364087;
    public static int week_multi_selection_change_color = 2131364088;
    public static int week_multi_selection_combine_items = 2131364089;
    public static int week_multi_selection_copy = 2131364090;
    public static int week_multi_selection_delete = 2131364091;
    public static int week_multi_selection_detach_instance = 2131364092;
    public static int week_multi_selection_move_by = 2131364093;
    public static int week_multi_selection_move_to = 2131364094;
    public static int week_multi_selection_pro = 2131364095;
    public static int week_multi_selection_share = 2131364096;
    public static int week_multi_selection_transfer_to_calendar = 2131364097;
    public static int week_multidayview = 2131364098;
    public static int week_print = 2131364099;
    public static int week_show_slider = 2131364100;
    public static int week_task_emoticon = 2131364101;
    public static int week_task_item_checkbox = 2131364102;
    public static int week_task_item_color = 2131364103;
    public static int week_task_item_expand_collapse = 2131364104;
    public static int week_task_item_postpone = 2131364105;
    public static int week_task_item_subtask_color = 2131364106;
    public static int week_task_item_title = 2131364107;
    /**
     * widget_content_hide (2131364109) is below widget_content_show (2131364110), and
     * widget_export (2131364111) is below widget_import (2131364112), both because of spelling.
     * Which member of either pair has the lower value is not a reliable way to tell which one is
     * meant.
     */
    public static int widget_content_hide = 2131364109;
    public static int widget_content_show = 2131364110;
    public static int widget_export = 2131364111;
    public static int widget_import = 2131364112;
    public static int widget_settings_import_saf_layout = 2131364113;
    /**
     * year_grid_view holds 2131364123, which is 16119524 below Integer.MAX_VALUE (2147483647), so
     * adding 16119525 or more wraps to a negative int. Adding any two fields also overflows:
     * accounts_add_account + accounts_empty_accounts_divider is 4262723718 in exact arithmetic,
     * which as an int becomes -32243578. Differences between fields stay small (2131364123 -
     * 2131361855 is 2268), so subtracting one field from another stays in range.
     */
    public static int year_grid_view = 2131364123;

    /**
     * Public no-argument constructor on an abstract class. It can run only as the super() call of
     * a subclass constructor, never through new R$id(). A subclass gets no separate copies of the
     * static fields. Reading one through the subclass name, say Sub.text, initializes R$id, the
     * class that declares the field, without initializing the subclass.
     */
    public R$id() {
    }
}

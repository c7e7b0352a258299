package com.welmerel.bizcal.watch.model;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int agenda = 2131886132;
        public static final int all_day = 2131886138;
        public static final int app_name = 2131886141;
        public static final int attachment_snackbar_install = 2131886142;
        public static final int attendees = 2131886143;
        public static final int birthday_reminder_same_day = 2131886145;
        public static final int calendar = 2131886146;
        public static final int cancel = 2131886151;
        public static final int channel_description_reminders = 2131886153;
        public static final int channel_name_reminders = 2131886154;
        public static final int check_task = 2131886155;
        public static final int color = 2131886158;
        public static final int connect_android_phone = 2131886181;
        public static final int connection_lost = 2131886182;
        public static final int day_number_short = 2131886192;
        public static final int delete = 2131886195;
        public static final int description = 2131886199;
        public static final int dial_number = 2131886201;
        public static final int empty_event_task_title_placeholder = 2131886219;
        public static final int finish_onboarding = 2131886234;
        public static final int go_pro = 2131886237;
        public static final int hour_number_short = 2131886244;
        public static final int linked_contact = 2131886245;
        public static final int loading_events = 2131886247;
        public static final int local = 2131886248;
        public static final int location = 2131886249;
        public static final int map = 2131886250;
        public static final int minute_number_short = 2131886256;
        public static final int month = 2131886260;
        public static final int new_event = 2131886264;
        public static final int no_due_date = 2131886268;
        public static final int no_events_found = 2131886269;
        public static final int no_upcoming_event = 2131886272;
        public static final int ok = 2131886276;
        public static final int open_in_watch_app = 2131886277;
        public static final int open_on_phone = 2131886278;
        public static final int opening_go_pro_on_phone = 2131886279;
        public static final int opening_on_phone = 2131886280;
        public static final int opening_play_store_on_phone = 2131886281;
        public static final int phone_app_missing = 2131886282;
        public static final int phone_not_paired = 2131886283;
        public static final int range = 2131886327;
        public static final int really_delete_event = 2131886328;
        public static final int reminder = 2131886337;
        public static final int repetition = 2131886340;
        public static final int reschedule_event = 2131886341;
        public static final int select_calendar = 2131886355;
        public static final int select_tasklist = 2131886358;
        public static final int shortcut_agenda = 2131886360;
        public static final int shortcut_month = 2131886361;
        public static final int snooze = 2131886366;
        public static final int snooze_for = 2131886368;
        public static final int synced_until = 2131886373;
        public static final int task_negative_reminder_after_due_date = 2131886375;
        public static final int tile_agenda_description = 2131886377;
        public static final int tile_upcoming_event = 2131886378;
        public static final int tile_upcoming_event_description = 2131886379;
        public static final int time = 2131886380;
        public static final int today = 2131886385;
        public static final int voice_input = 2131886394;
        public static final int watch_trial_ended = 2131886395;
        public static final int watch_trial_intro = 2131886396;
        public static final int watch_voice_input_headline_simple_examples = 2131886397;
        public static final int watch_voice_input_short_intro = 2131886398;
        public static final int watch_voice_input_simple_example_1 = 2131886399;
        public static final int watch_voice_input_simple_example_2 = 2131886400;
        public static final int watch_voice_input_simple_example_3 = 2131886401;
    }

    public static final class plurals {
        private plurals() {}

        public static final int all_day_reminder_short_days_before = 2131820550;
        public static final int birthday_reminder_days_before = 2131820551;
        public static final int day_number = 2131820553;
        public static final int hour_number = 2131820555;
        public static final int minute_number = 2131820556;
    }
}

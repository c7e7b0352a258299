package com.welmerel.bizcal.ui.content;

/**
 * The day view: the week view's timeline showing a single day. WeekFragment does the work and
 * checks for this class where the day view differs (drawer position 3, always one day, the
 * shown time follows the selected day).
 */
public class DayFragment extends WeekFragment {
}

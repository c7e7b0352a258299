/*
 * Lists and edits who a calendar is shared with, using one of two back ends chosen in
 * getContentView. Microsoft-synced calendars go through Microsoft Graph calendar permissions: a
 * token is loaded, a CalendarService is built, and every list, insert, update or delete runs as a
 * MsShareCalendarAsyncTask whose callbacks (onPreExecute, onPostExecute, onError) refresh the
 * MsCalendarShareDialogListAdapter. Calendars of a Google user with the Google Calendar service
 * use the Google Calendar API ACL on a background thread in runGoogle, which shows the rules
 * through CalendarShareDialogListAdapter. New people come from CalendarShareAccessDialogFragment
 * through addPeople; removals wait for a confirmation that calls unShare. The calendar and any
 * pending removal are kept in the saved state.
 */
package com.welmerel.bizcal.ui.dialogs.calendarshare;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.android.AuthComponent;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.sync.noos.GraphUserTokenHolder;
import com.welmerel.bizcal.data.sync.noos.GraphUserTokenLoadedListener;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.Util;
import com.welmerel.graphapi.calendar.api.CalendarService;
import com.welmerel.graphapi.calendar.model.CalendarPermission;
import com.welmerel.graphapi.calendar.model.CalendarPermission.CalendarPermissionRole;
import com.welmerel.graphapi.calendar.model.EmailAddress;

import com.dorderex.noos.android.ApiEndpoints;
import com.dorderex.noos.auth.UserType;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.calendar.model.AclRule;
import com.welmerel.bizcal.data.api.acl.AclHelper;
import com.welmerel.bizcal.data.api.acl.AclRole;
import com.welmerel.bizcal.data.api.acl.AclUser;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows who an Outlook or Google calendar is shared with (its Microsoft Graph calendarPermissions) and lets the owner add
 * people with a role, change a role or remove a person. Each change runs as a MsShareCalendarAsyncTask against Graph
 * with the Microsoft user's token and the list is loaded again afterwards. Calendars of other accounts can't be shared
 * from here (the page says so).
 */
public class CalendarShareDialogFragment extends DialogContentFragment implements MsShareCalendarAsyncTask.MsShareCalendarListener {

    /**
     * Tag used both to open this page and to recognise it.
     */
    public static final String TAG = "TAG:calendar.share.dialog.fragment";
    /**
     * The calendar travels as Gson JSON, in the arguments when the page is first created and in
     * the saved state afterwards.
     */
    private static final String KEY_CALENDAR = "calendar.share.calendar";
    private static final String KEY_REMOVE = "calendar.share.remove";
    private static final String KEY_REMOVE_GOOGLE = "calendar.share.remove.google";

    /** MsShareCalendarAsyncTask modes. */
    private static final int MODE_LIST = 0, MODE_DELETE = 1, MODE_UPDATE = 2, MODE_INSERT = 3;

    /** The roles offered, in menu order. */
    private static final CalendarPermissionRole[] ROLES = {CalendarPermissionRole.FREE_BUSY_READ,
            CalendarPermissionRole.LIMITED_READ, CalendarPermissionRole.READ, CalendarPermissionRole.WRITE};
    /**
     * Parallel to ROLES: a menu item's id is its index, so both arrays must keep the same order.
     */
    private static final int[] ROLE_TEXTS = {R.string.calendarshare_role_free_busy, R.string.calendarshare_role_limited,
            R.string.calendarshare_role_read, R.string.calendarshare_role_write};

    /**
     * Null when the page was created without a CalendarModel; the page then only shows the
     * not-supported message.
     */
    private CalendarModel mCalendar;
    /**
     * Set only after the Graph token has loaded; run does nothing while it is null.
     */
    private CalendarService mCalendarService;
    private MsCalendarShareDialogListAdapter mAdapter;
    private View mLoading;
    private TextView mMessage;
    private View mAddButton;
    /** The permission the open removal confirmation is about. */
    private CalendarPermission mPendingRemove;

    /** Google calendars: their access rules (Google Calendar API ACL), read and written with the Google user's token. */
    private static final AclRole[] GOOGLE_ROLES = {AclRole.FREE_BUSY_READER, AclRole.READER, AclRole.WRITER};
    /**
     * Parallel to GOOGLE_ROLES, with menu item ids as indices into both.
     */
    private static final int[] GOOGLE_ROLE_TEXTS = {R.string.calendarshare_role_free_busy, R.string.calendarshare_role_read,
            R.string.calendarshare_role_write};
    /**
     * Non-null only for Google calendars; addPeople uses it to choose the Google path.
     */
    private CalendarShareDialogListAdapter mGoogleAdapter;
    private User mGoogleUser;
    private String mGoogleCalendarId;
    /**
     * Rule id of the Google person whose removal is awaiting confirmation; kept in the saved state
     * like mPendingRemove.
     */
    private String mPendingGoogleRemove;

    public CalendarShareDialogFragment() {
    }

    /** Created by {@link DialogContentFragment#showDialog}; args[0] is the CalendarModel. */
    CalendarShareDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                OnCancelledListener onCancelledListener,
                                OnDialogFinishedListener onDialogFinishedListener, Object[] args) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // Stored as arguments so onCreate can rebuild mCalendar when the system recreates the
        // fragment through the empty constructor.
        Bundle bundle = new Bundle();
        if (args.length > 0 && args[0] instanceof CalendarModel) {
            bundle.putString(KEY_CALENDAR, Util.getGson().toJson(args[0]));
        }
        setArguments(bundle);
    }

    /** Opens the sharing page of [calendar]. */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, CalendarModel calendar) {
        // No positive button text (0) and showPositiveButton returning false leave only the OK
        // button; the calendar is passed as args[0].
        DialogContentFragment.showDialog(CalendarShareDialogFragment.class, activity, callerFragment, TAG,
                R.string.ok, 0, null, null, null, null, calendar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state wins over the arguments, so it holds the calendar as last saved.
        String json = savedInstanceState != null ? savedInstanceState.getString(KEY_CALENDAR)
                : getArguments() != null ? getArguments().getString(KEY_CALENDAR) : null;
        if (json != null) {
            mCalendar = Util.getGson().fromJson(json, CalendarModel.class);
        }
        // Restores the Graph permission of a removal confirmation that was open during recreation,
        // so unShare can still act on it.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_REMOVE) != null) {
            mPendingRemove = Util.getGson().fromJson(savedInstanceState.getString(KEY_REMOVE), CalendarPermission.class);
        }
        if (savedInstanceState != null) {
            mPendingGoogleRemove = savedInstanceState.getString(KEY_REMOVE_GOOGLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCalendar != null) {
            outState.putString(KEY_CALENDAR, Util.getGson().toJson(mCalendar));
        }
        if (mPendingRemove != null) {
            outState.putString(KEY_REMOVE, Util.getGson().toJson(mPendingRemove));
        }
        if (mPendingGoogleRemove != null) {
            outState.putString(KEY_REMOVE_GOOGLE, mPendingGoogleRemove);
        }
    }

    @Override
    protected String getTitle() {
        return mCalendar != null ? getString(R.string.calendarshare_title_named, mCalendar.getName()) : getString(R.string.calendarshare_title);
    }

    @Override
    protected boolean showPositiveButton() {
        return false;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View view = inflateThemedView(mActivity, R.layout.dialog_calendarshare);
        mLoading = view.findViewById(R.id.calendar_share_loading_layout);
        mMessage = view.findViewById(R.id.calendar_share_forbidden);
        mAddButton = view.findViewById(R.id.calendar_share_header_button);
        RecyclerView list = view.findViewById(R.id.calendar_share_list);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        // Screens under 480 dp tall get the adapters' compact rows.
        boolean small = getResources().getConfiguration().screenHeightDp < 480;
        // Always created and attached first; the Google branch below replaces it on the list.
        mAdapter = new MsCalendarShareDialogListAdapter(mActivity, small, this::onEditClicked, this::onRemoveClicked);
        list.setAdapter(mAdapter);
        mAddButton.setOnClickListener(v -> CalendarShareAccessDialogFragment.showDialog(mActivity, this, this::addPeople));

        // mCalendar is non-null from here on whenever user is non-null.
        User user = mCalendar == null ? null : userOf(mCalendar);
        // A Microsoft-synced calendar takes the Graph path even if its user is also a Google user.
        if (user != null && mCalendar.isMsSyncCalendar()) {
            loadToken(user);
        } else if (user != null && (user.getType() == UserType.GOOGLE_OPEN_ID || user.getType() == UserType.GOOGLE_PLAY_SERVICES)
                && user.getServices().contains(UserService.GOOGLE_CALENDAR)) {
            mGoogleUser = user;
            // The Google API addresses a calendar by its sync id, not by the local id.
            mGoogleCalendarId = ItemContentLoaderHelper.getCalendarSyncIdFromCalendarId(mActivity, mCalendar.getId());
            mGoogleAdapter = new CalendarShareDialogListAdapter(mActivity, small, this::onGoogleEditClicked, this::onGoogleRemoveClicked);
            list.setAdapter(mGoogleAdapter);
            // All three arguments null: the call only lists the current rules.
            runGoogle(null, null, null);
        } else {
            showMessage(getString(R.string.calendarshare_not_supported));
        }
        return view;
    }

    /** The signed-in Microsoft user the calendar's account belongs to, or null. */
    private User userOf(CalendarModel calendar) {
        // Returns the signed-in user whose account matches the calendar's account name and type;
        // this lookup also serves the Google branch. It gives null when the auth component is
        // missing or the calendar lacks either value.
        AuthComponent auth = AuthComponent.Companion.from(mActivity);
        if (auth == null || calendar.getAccountName() == null || calendar.getAccountType() == null) {
            return null;
        }
        return auth.userManager().userByAccount(new Account(calendar.getAccountName(), calendar.getAccountType()));
    }

    private void loadToken(User user) {
        // The loading view stays up until a task callback or showMessage hides it.
        showLoading(true);
        GraphUserTokenHolder.getInstance().loadGraphUserToken(user, mActivity, new GraphUserTokenLoadedListener() {
            @Override
            public void onGraphUserTokenLoaded(User user, String token) {
                // No isAdded check here because run already returns early when the fragment is
                // detached.
                mCalendarService = CalendarService.Companion.getInstance(token);
                run(MODE_LIST, null, null);
            }

            @Override
            public void onReAuthError(User user, UserService userService) {
                // The callbacks can arrive after the page was closed; touching views then is
                // skipped.
                if (!isAdded()) {
                    return;
                }
                showMessage(getString(R.string.calendarshare_sign_in_again, user.getEmail()));
            }

            @Override
            public void onError(Exception e) {
                if (!isAdded()) {
                    return;
                }
                showMessage(getString(R.string.calendarshare_error));
            }

            @Override
            public void onInternetConnectionError() {
                if (!isAdded()) {
                    return;
                }
                showMessage(getString(R.string.no_internet_connection));
            }
        });
    }

    private void run(int mode, CalendarPermission permission, List<CalendarPermission> inserts) {
        // Ignores calls before the token has loaded or after the fragment was detached.
        if (mCalendarService == null || !isAdded()) {
            return;
        }
        // An empty list stands in for missing inserts so the task always gets a list.
        new MsShareCalendarAsyncTask(mActivity, this, mCalendarService, mCalendar, permission,
                inserts != null ? inserts : new ArrayList<>(), mode).execute();
    }

    private void showLoading(boolean loading) {
        if (mLoading != null) {
            mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void showMessage(String message) {
        // Every message ends the loading state.
        showLoading(false);
        if (mMessage != null) {
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
        }
        if (mAddButton != null) {
            // Hidden because nothing can be shared once the page only shows a message.
            mAddButton.setVisibility(View.GONE);
        }
    }

    private void onEditClicked(View anchor, CalendarPermission permission) {
        PopupMenu menu = new PopupMenu(mActivity, anchor);
        for (int i = 0; i < ROLES.length; i++) {
            // The current role is shown checked; item ids are indices into ROLES.
            menu.getMenu().add(0, i, i, ROLE_TEXTS[i]).setCheckable(true).setChecked(ROLES[i].getValue().equals(permission.getRole()));
        }
        menu.setOnMenuItemClickListener(item -> {
            String role = ROLES[item.getItemId()].getValue();
            // Choosing the role the person already has sends nothing.
            if (!role.equals(permission.getRole())) {
                // The permission object from the adapter is changed in place before the update;
                // onError reloads the list after a failed update.
                permission.setRole(role);
                run(MODE_UPDATE, permission, null);
            }
            return true;
        });
        menu.show();
    }

    private void onRemoveClicked(CalendarPermission permission) {
        // Kept until the user answers so unShare knows whom to remove; it also survives recreation
        // through the saved state.
        mPendingRemove = permission;
        // Falls back to the address when the display name is null or empty.
        String who = permission.getEmailAddress().getName() != null && !permission.getEmailAddress().getName().isEmpty()
                ? permission.getEmailAddress().getName() : permission.getEmailAddress().getAddress();
        MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.calendar.unshare",
                R.string.cancel, R.string.calendarshare_remove_access, this::unShare, null,
                getString(R.string.calendarshare_remove_access), getString(R.string.calendarshare_unshare_message, who));
    }

    /** Positive answer of the removal confirmation: the person loses access. */
    public void unShare(Bundle positiveButtonClickedExtra) {
        // Checks the Google removal first. Each pending field is cleared before its request
        // starts, so a second call does nothing.
        if (mPendingGoogleRemove != null) {
            String ruleId = mPendingGoogleRemove;
            mPendingGoogleRemove = null;
            runGoogle(null, ruleId, null);
        } else if (mPendingRemove != null) {
            CalendarPermission permission = mPendingRemove;
            mPendingRemove = null;
            run(MODE_DELETE, permission, null);
        }
    }

    /** Result of the access page: e-mail addresses (String[] "emails") and one role ("role"). */
    void addPeople(Bundle result, boolean cancelled) {
        if (cancelled || result == null) {
            return;
        }
        String[] emails = result.getStringArray(CalendarShareAccessDialogFragment.RESULT_EMAILS);
        // The role defaults to READ when the result lacks it.
        String role = result.getString(CalendarShareAccessDialogFragment.RESULT_ROLE, CalendarPermissionRole.READ.getValue());
        if (emails == null || emails.length == 0) {
            return;
        }
        if (mGoogleAdapter != null) {
            List<AclRule> rules = new ArrayList<>();
            List<AclUser> history = new ArrayList<>();
            for (String email : emails) {
                // Each address becomes a user-scope rule. Its role is mapped from the access
                // page's role names by googleRole.
                rules.add(new AclRule().setScope(new AclRule.Scope().setType("user").setValue(email)).setRole(googleRole(role).toString()));
                AclUser person = new AclUser();
                person.setEmail(email);
                // The address doubles as the display name, since the access page returns only
                // addresses.
                person.setName(email);
                history.add(person);
            }
            // Records the new people with the application context, which outlives this page.
            new SharedUsersToHistoryAsyncTask(mActivity.getApplicationContext(), history).execute();
            // One runGoogle call inserts every rule and then lists them again.
            runGoogle(null, null, rules);
            return;
        }
        List<CalendarPermission> inserts = new ArrayList<>();
        for (String email : emails) {
            // The address is also used as the display name.
            inserts.add(new CalendarPermission(null, new EmailAddress(email, email), true, role, null));
        }
        new SharedMsUsersToHistoryAsyncTask(mActivity.getApplicationContext(), inserts).execute();
        run(MODE_INSERT, null, inserts);
    }

    /** The Google role of a role the access page offers (Outlook's names). */
    private static AclRole googleRole(String outlookRole) {
        // Only WRITE and READ have their own Google roles; any other value, such as LIMITED_READ
        // or a missing role, becomes FREE_BUSY_READER.
        if (CalendarPermissionRole.WRITE.getValue().equals(outlookRole)) return AclRole.WRITER;
        if (CalendarPermissionRole.READ.getValue().equals(outlookRole)) return AclRole.READER;
        return AclRole.FREE_BUSY_READER;
    }

    private void onGoogleEditClicked(View anchor, AclUser aclUser) {
        PopupMenu menu = new PopupMenu(mActivity, anchor);
        for (int i = 0; i < GOOGLE_ROLES.length; i++) {
            // GOOGLE_ROLES are compared by identity with the person's current role to check the
            // current one.
            menu.getMenu().add(0, i, i, GOOGLE_ROLE_TEXTS[i]).setCheckable(true).setChecked(GOOGLE_ROLES[i] == aclUser.getAclRole());
        }
        menu.setOnMenuItemClickListener(item -> {
            // A person without a rule can't be changed, and picking the current role sends
            // nothing.
            AclRule rule = aclUser.getAclRule();
            String role = GOOGLE_ROLES[item.getItemId()].toString();
            if (rule != null && !role.equals(rule.getRole())) {
                // A clone carries the new role, so the adapter's rule stays untouched until the
                // list is loaded again.
                runGoogle(rule.clone().setRole(role), null, null);
            }
            return true;
        });
        menu.show();
    }

    private void onGoogleRemoveClicked(AclUser aclUser) {
        // Only the rule id is kept for the confirmation; it survives recreation as a plain string.
        mPendingGoogleRemove = aclUser.getAclRuleId();
        MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.calendar.unshare",
                R.string.cancel, R.string.calendarshare_remove_access, this::unShare, null,
                getString(R.string.calendarshare_remove_access), getString(R.string.calendarshare_unshare_message, aclUser.getName()));
    }

    /**
     * Changes a Google calendar's access rules (an updated rule, a removed rule id, new rules) off the main thread and
     * lists them again (Google Calendar API under ApiEndpoints.google).
     */
    private void runGoogle(AclRule update, String deleteRuleId, List<AclRule> inserts) {
        // Runs on the caller's thread before the background work starts.
        showLoading(true);
        // Captured before the thread starts so the background work doesn't need the fragment's
        // activity.
        final android.content.Context app = mActivity.getApplicationContext();
        final CalendarModel calendar = mCalendar;
        new Thread(() -> {
            List<AclUser> users = new ArrayList<>();
            Exception error = null;
            try {
                // A fresh token and client are fetched for each call, on the background thread
                // because these are blocking network calls.
                String token = AuthComponent.Companion.from(app).tokenManager().authToken(mGoogleUser.getId(), UserService.GOOGLE_CALENDAR);
                com.google.api.services.calendar.Calendar client = new com.google.api.services.calendar.Calendar.Builder(
                        AndroidHttp.newCompatibleTransport(), GsonFactory.getDefaultInstance(), new GoogleCredential().setAccessToken(token))
                        .setRootUrl(ApiEndpoints.getGoogle()).setApplicationName("com.welmerel.bizcal/2.56.0").build();
                // Order is delete, update, inserts, then list. An exception stops the remaining
                // steps and skips the list, so the adapter keeps its old rows.
                if (deleteRuleId != null) client.acl().delete(mGoogleCalendarId, deleteRuleId).execute();
                if (update != null) client.acl().update(mGoogleCalendarId, update.getId(), update).execute();
                if (inserts != null) {
                    for (AclRule rule : inserts) client.acl().insert(mGoogleCalendarId, rule).execute();
                }
                // Rules that AclHelper.aclRuleToAclUser turns into null are left off the list.
                List<AclRule> rules = client.acl().list(mGoogleCalendarId).execute().getItems();
                if (rules != null) {
                    for (AclRule rule : rules) {
                        AclUser user = AclHelper.aclRuleToAclUser(app, rule, calendar);
                        if (user != null) users.add(user);
                    }
                }
            } catch (Exception e) {
                LogUtil.logException(e);
                error = e;
            }
            final Exception failed = error;
            // Results go back to the main thread because views may only be touched there.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                // The page may have been closed while the requests ran.
                if (!isAdded()) {
                    return;
                }
                showLoading(false);
                if (failed != null) {
                    Toast.makeText(mActivity, R.string.calendarshare_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Replaces all rows with the freshly listed rules.
                mGoogleAdapter.setAclRuleList(users.toArray(new AclUser[0]));
                if (mMessage != null) {
                    // The "nobody" text reuses mMessage and shows only when the list is empty.
                    mMessage.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                    mMessage.setText(R.string.calendarshare_nobody);
                }
            });
        }).start();
    }

    @Override
    public void onPreExecute(CalendarPermission calendarPermission, int mode) {
        // Shows the loading view while a Graph task runs.
        showLoading(true);
    }

    @Override
    public void onPostExecute(List list, int mode) {
        // Ignored when the fragment is detached because the task finished after the page closed.
        if (!isAdded()) {
            return;
        }
        showLoading(false);
        List<CalendarPermission> permissions = new ArrayList<>();
        if (list != null) {
            // Keeps only CalendarPermission items of the raw list received; a null list counts as
            // empty.
            for (Object o : list) {
                if (o instanceof CalendarPermission) {
                    permissions.add((CalendarPermission) o);
                }
            }
        }
        // The received list replaces every row.
        mAdapter.setCalendarPermissions(permissions.toArray(new CalendarPermission[0]));
        if (mMessage != null) {
            mMessage.setVisibility(permissions.isEmpty() ? View.VISIBLE : View.GONE);
            mMessage.setText(R.string.calendarshare_nobody);
        }
    }

    @Override
    public void onError(Exception exc, List list, int mode) {
        if (!isAdded()) {
            return;
        }
        showLoading(false);
        // For a failed insert with a non-empty list, the message names each address in the list,
        // joined with ", ", and the list is loaded again.
        if (mode == MODE_INSERT && list != null && !list.isEmpty()) {
            List<String> failed = new ArrayList<>();
            for (Object o : list) {
                failed.add(((CalendarPermission) o).getEmailAddress().getAddress());
            }
            Toast.makeText(mActivity, getString(R.string.calendarshare_add_failed, android.text.TextUtils.join(", ", failed)),
                    Toast.LENGTH_LONG).show();
            run(MODE_LIST, null, null);
        } else {
            Toast.makeText(mActivity, R.string.calendarshare_error, Toast.LENGTH_LONG).show();
            // Only a failed update reloads, so the row whose role onEditClicked had already
            // changed in place shows the listed role again.
            if (mode == MODE_UPDATE) {
                run(MODE_LIST, null, null);
            }
        }
    }
}

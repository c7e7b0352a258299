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

import java.util.ArrayList;
import java.util.List;

/**
 * Shows who an Outlook calendar is shared with (its Microsoft Graph calendarPermissions) and lets the owner add
 * people with a role, change a role or remove a person. Each change runs as a MsShareCalendarAsyncTask against Graph
 * with the Microsoft user's token and the list is loaded again afterwards. Calendars of other accounts can't be shared
 * from here (the page says so).
 */
public class CalendarShareDialogFragment extends DialogContentFragment implements MsShareCalendarAsyncTask.MsShareCalendarListener {

    public static final String TAG = "TAG:calendar.share.dialog.fragment";
    private static final String KEY_CALENDAR = "calendar.share.calendar";
    private static final String KEY_REMOVE = "calendar.share.remove";

    /** MsShareCalendarAsyncTask modes. */
    private static final int MODE_LIST = 0, MODE_DELETE = 1, MODE_UPDATE = 2, MODE_INSERT = 3;

    /** The roles offered, in menu order. */
    private static final CalendarPermissionRole[] ROLES = {CalendarPermissionRole.FREE_BUSY_READ,
            CalendarPermissionRole.LIMITED_READ, CalendarPermissionRole.READ, CalendarPermissionRole.WRITE};
    private static final int[] ROLE_TEXTS = {R.string.calendarshare_role_free_busy, R.string.calendarshare_role_limited,
            R.string.calendarshare_role_read, R.string.calendarshare_role_write};

    private CalendarModel mCalendar;
    private CalendarService mCalendarService;
    private MsCalendarShareDialogListAdapter mAdapter;
    private View mLoading;
    private TextView mMessage;
    private View mAddButton;
    /** The permission the open removal confirmation is about. */
    private CalendarPermission mPendingRemove;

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
        Bundle bundle = new Bundle();
        if (args.length > 0 && args[0] instanceof CalendarModel) {
            bundle.putString(KEY_CALENDAR, Util.getGson().toJson(args[0]));
        }
        setArguments(bundle);
    }

    /** Opens the sharing page of [calendar]. */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, CalendarModel calendar) {
        DialogContentFragment.showDialog(CalendarShareDialogFragment.class, activity, callerFragment, TAG,
                R.string.ok, 0, null, null, null, null, calendar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = savedInstanceState != null ? savedInstanceState.getString(KEY_CALENDAR)
                : getArguments() != null ? getArguments().getString(KEY_CALENDAR) : null;
        if (json != null) {
            mCalendar = Util.getGson().fromJson(json, CalendarModel.class);
        }
        if (savedInstanceState != null && savedInstanceState.getString(KEY_REMOVE) != null) {
            mPendingRemove = Util.getGson().fromJson(savedInstanceState.getString(KEY_REMOVE), CalendarPermission.class);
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
        boolean small = getResources().getConfiguration().screenHeightDp < 480;
        mAdapter = new MsCalendarShareDialogListAdapter(mActivity, small, this::onEditClicked, this::onRemoveClicked);
        list.setAdapter(mAdapter);
        mAddButton.setOnClickListener(v -> CalendarShareAccessDialogFragment.showDialog(mActivity, this, this::addPeople));

        User user = mCalendar == null ? null : userOf(mCalendar);
        if (user == null || !mCalendar.isMsSyncCalendar()) {
            showMessage(getString(R.string.calendarshare_not_supported));
        } else {
            loadToken(user);
        }
        return view;
    }

    /** The signed-in Microsoft user the calendar's account belongs to, or null. */
    private User userOf(CalendarModel calendar) {
        AuthComponent auth = AuthComponent.Companion.from(mActivity);
        if (auth == null || calendar.getAccountName() == null || calendar.getAccountType() == null) {
            return null;
        }
        return auth.userManager().userByAccount(new Account(calendar.getAccountName(), calendar.getAccountType()));
    }

    private void loadToken(User user) {
        showLoading(true);
        GraphUserTokenHolder.getInstance().loadGraphUserToken(user, mActivity, new GraphUserTokenLoadedListener() {
            @Override
            public void onGraphUserTokenLoaded(User user, String token) {
                mCalendarService = CalendarService.Companion.getInstance(token);
                run(MODE_LIST, null, null);
            }

            @Override
            public void onReAuthError(User user, UserService userService) {
                showMessage(getString(R.string.calendarshare_sign_in_again, user.getEmail()));
            }

            @Override
            public void onError(Exception e) {
                showMessage(getString(R.string.calendarshare_error));
            }

            @Override
            public void onInternetConnectionError() {
                showMessage(getString(R.string.no_internet_connection));
            }
        });
    }

    private void run(int mode, CalendarPermission permission, List<CalendarPermission> inserts) {
        if (mCalendarService == null || !isAdded()) {
            return;
        }
        new MsShareCalendarAsyncTask(mActivity, this, mCalendarService, mCalendar, permission,
                inserts != null ? inserts : new ArrayList<>(), mode).execute();
    }

    private void showLoading(boolean loading) {
        if (mLoading != null) {
            mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void showMessage(String message) {
        showLoading(false);
        if (mMessage != null) {
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
        }
        if (mAddButton != null) {
            mAddButton.setVisibility(View.GONE);
        }
    }

    private void onEditClicked(View anchor, CalendarPermission permission) {
        PopupMenu menu = new PopupMenu(mActivity, anchor);
        for (int i = 0; i < ROLES.length; i++) {
            menu.getMenu().add(0, i, i, ROLE_TEXTS[i]).setCheckable(true).setChecked(ROLES[i].getValue().equals(permission.getRole()));
        }
        menu.setOnMenuItemClickListener(item -> {
            String role = ROLES[item.getItemId()].getValue();
            if (!role.equals(permission.getRole())) {
                permission.setRole(role);
                run(MODE_UPDATE, permission, null);
            }
            return true;
        });
        menu.show();
    }

    private void onRemoveClicked(CalendarPermission permission) {
        mPendingRemove = permission;
        String who = permission.getEmailAddress().getName() != null && !permission.getEmailAddress().getName().isEmpty()
                ? permission.getEmailAddress().getName() : permission.getEmailAddress().getAddress();
        MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.calendar.unshare",
                R.string.cancel, R.string.calendarshare_remove_access, this::unShare, null,
                getString(R.string.calendarshare_remove_access), getString(R.string.calendarshare_unshare_message, who));
    }

    /** Positive answer of the removal confirmation: the person loses access. */
    public void unShare(Bundle positiveButtonClickedExtra) {
        if (mPendingRemove != null) {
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
        String role = result.getString(CalendarShareAccessDialogFragment.RESULT_ROLE, CalendarPermissionRole.READ.getValue());
        if (emails == null || emails.length == 0) {
            return;
        }
        List<CalendarPermission> inserts = new ArrayList<>();
        for (String email : emails) {
            inserts.add(new CalendarPermission(null, new EmailAddress(email, email), true, role, null));
        }
        new SharedMsUsersToHistoryAsyncTask(mActivity.getApplicationContext(), inserts).execute();
        run(MODE_INSERT, null, inserts);
    }

    @Override
    public void onPreExecute(CalendarPermission calendarPermission, int mode) {
        showLoading(true);
    }

    @Override
    public void onPostExecute(List list, int mode) {
        if (!isAdded()) {
            return;
        }
        showLoading(false);
        List<CalendarPermission> permissions = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof CalendarPermission) {
                    permissions.add((CalendarPermission) o);
                }
            }
        }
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
        }
    }
}

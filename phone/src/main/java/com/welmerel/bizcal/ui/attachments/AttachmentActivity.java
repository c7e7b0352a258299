/*
 * Lets the user browse files in a cloud storage account and either attach files to a calendar item
 * or pick an upload folder, then returns the choice to the caller as result extras. The mode taken
 * from the intent decides which of these applies: browse, multi-select, folder, or no base item.
 * Control mostly enters through the user-list observer in onChanged and the token callbacks, which
 * lead to initView and then updateFilePicker. updateFilePicker runs an async listing task that
 * fills mCfds, a map from folder path to its files, and puts an adapter over it. The open folder
 * is kept in one field per service and mirrored into a temporary setting, so it survives
 * recreation and account switching. The last folder used for each user is saved to settings when
 * files are attached or a path is reset.
 */
package com.welmerel.bizcal.ui.attachments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenLoadedListener;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenWrapper;
import com.welmerel.bizcal.ui.dialogs.EditTextDialogFragment;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogCancelledListener;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.attachments.BitmapCachingUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.util.firebase.crashlytics.CrashlyticsErrorID;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.welmerel.bizcal.util.Util.getGson;

/**
 * Serves as the observer of the attachment users and as the listener for account-added,
 * dialog-cancelled and token-loaded callbacks. Most flows therefore come back into the activity
 * through the overridden methods below rather than through direct calls.
 */
public class AttachmentActivity extends BaseAuthActivity
        implements Observer<List<User>>, OnUserAddedListener, AuthUserServiceDialogCancelledListener, AttachmentUserTokenLoadedListener {

    // file picker modes
    public final static int FILE_PICKER_MODE_BROWSE = 0;
    /**
     * Mode values are read from the FILE_PICKER_MODE extra in onCreate and saved with the instance
     * state. Multi-select and browse swap through the toolbar button. Folder and no-base mode only
     * change when onUserAddedSuccess switches to browse.
     */
    public final static int FILE_PICKER_MODE_MULTI_SELECT = 1;
    public final static int FILE_PICKER_MODE_FOLDER = 2;
    public final static int FILE_PICKER_MODE_NO_BASE = 3;

    /**
     * Carries the BaseItem (event or task) as a Parcelable; the item may be absent, and every use
     * of mBaseItem checks for null.
     */
    private final static String EXTRA_BASE_ITEM = "extra_base_item";
    /**
     * Result extra holding the JSON list of attachment users, written by finish(...) beside the
     * file lists.
     */
    public final static String EXTRA_USERS = "extra_users";

    private final static String FILE_PICKER_MODE = "file_picker_mode";
    private final static String FILE_PICKER_USER = "file_picker_user";

    /**
     * Instance-state keys; STATE_CFDS is only written when the listing JSON is small enough, so
     * onCreate checks for its presence before parsing.
     */
    private final static String STATE_BASE_ITEM = "state_base_item";
    private final static String STATE_CFDS = "state_cfds";
    private final static String STATE_SELECTED_CFDS = "state_selected_cfds";
    /**
     * Used as the instance-state key for mSharedFolderPaths.
     */
    public final static String SHARED_FOLDER_PATHS = "shared_folder_paths";

    /**
     * Result extras set by finish(...): each holds an ArrayList<String>, and entry i of every list
     * describes the same selected file.
     */
    public final static String FILE_TITLE = "file_title";
    public final static String FILE_PATH = "file_path";
    public final static String FILE_URL = "file_url";
    public final static String FILE_STORAGE = "file_storage";
    public final static String FILE_MAIL = "file_mail";

    /**
     * Result extras of finishSelectFolder, delivered with RESULT_OK: the folder's
     * CloudStorageFileData, the storage title and the user id.
     */
    public final static String SELECT_FOLDER_PATH = "select_folder_path";
    public final static String SELECT_FOLDER_SERVICE_TITLE = "select_folder_service_title";
    public final static String SELECT_FOLDER_ACCOUNT_NAME = "select_folder_account_name";

    private final static String TAG = "AttachmentActivity";
    /**
     * Fragment tag for the create-folder dialog opened from the toolbar; the entered name comes
     * back through createFolder(Bundle).
     */
    public final static String TAG_DIALOG_FRAGMENT_ATTACHMENT_CREATE_FOLDER =
            "TAG:dialog.fragment.attachment.create.folder";

    /**
     * Builds the launch intent. The user is passed as a JSON string; with Gson a null user becomes
     * the text null, which onCreate reads back as null, so no current user is preset.
     */
    public static Intent getIntent(Context context, BaseItem baseItem, int filePickerMode, @Nullable User user) {
        Intent intent = new Intent(context, AttachmentActivity.class);
        intent.putExtra(EXTRA_BASE_ITEM, baseItem);
        intent.putExtra(FILE_PICKER_MODE, filePickerMode);
        intent.putExtra(FILE_PICKER_USER, getGson().toJson(user));
        return intent;
    }

    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mHeader;
    private TextView mHeaderPath;
    private ListView mListView;
    private AttachmentSpinner mServiceSpinner;
    private LinearLayout mServiceSpinnerContainer;
    private LinearLayout mEmptyView;
    private TextView mEmptyViewText;
    private LinearLayout mTooltipNew;
    private View mTooltipDivider;
    private IconImageButton mTooltipCancel;
    private Drawable mServiceSpinnerBg;

    /**
     * Row layout params and folder drawables are built once and handed to the list through the
     * public getters at the end of the class, so every row shares the same instances.
     */
    private LinearLayout.LayoutParams mLayoutIcon;
    private LinearLayout.LayoutParams mLayoutThumbnail;
    private LinearLayout.LayoutParams mLayoutFolder;
    private int mThumbnailBitmapSize;
    private Drawable mFolder;
    private Drawable mSharedFolder;

    /**
     * Tint for toolbar text, icons and the spinner background, computed in initColors; it must be
     * set before initToolbar or initServiceSpinner run.
     */
    private int mToolbarContentColor;
    private IconImageView mMultiSelectSaveButton;

    private AttachmentFilePickerAdapter mAdapter;
    /**
     * Task handles are kept so a new run can cancel one still pending or running, and so
     * isOperationInProgress can report them.
     */
    private UpdateFilePickerAsyncTask mUpdateFilePickerAsyncTask;
    private FinishAttachAsyncTask mFinishAttachAsyncTask;

    private int mMode;

    /**
     * Raw map from folder path to List<CloudStorageFileData> (the type used when restoring state);
     * null means no cached listing, so the next update fetches from the service.
     */
    private HashMap mCfds;
    /**
     * Selected files in multi-select, keyed as the adapter stores them; its size is shown in the
     * toolbar title, and finishAttach turns its values into the result lists.
     */
    private HashMap mSelectedCfds = new HashMap<>();
    private List<String> mSharedFolderPaths = new ArrayList<>();
    /**
     * Ids of users whose token load asked for re-authentication; created lazily. While an id is
     * listed, onChanged shows the re-auth dialog instead of loading a token again.
     */
    private List<String> mUserIdsNeedingReAuthentication;
    /**
     * Current folder per storage service, not per user; getCfdPath and setCfdPath pick one of the
     * three fields from the user's service.
     */
    private CloudStorageFileData mCfdGoogleDrivePath;
    private CloudStorageFileData mCfdDropboxPath;
    private CloudStorageFileData mCfdOneDrivePath;
    private BaseItem mBaseItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup wires views, then either reads the intent (fresh start) or restores saved state,
        // and finally initialises colors, toolbar and refresh. The listing itself only starts once
        // a user is known in onChanged.
        super.onCreate(savedInstanceState);

        setUsersChangedListener();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_attachment);
        BitmapCachingUtil.initBitmapCaching(); // the file list's thumbnails are kept there (nothing made the cache)

        // init views
        mRefreshLayout = findViewById(R.id.activity_attachment_swipe_refresh_layout);
        mHeader = findViewById(R.id.attachment_file_picker_header);
        mHeaderPath = findViewById(R.id.attachment_file_picker_header_path_text);
        mListView = findViewById(R.id.activity_attachment_file_list_view);
        mServiceSpinner = findViewById(R.id.activity_attachment_service_spinner);
        mServiceSpinnerContainer = findViewById(R.id.activity_attachment_service_spinner_container);
        mEmptyView = findViewById(R.id.activity_attachments_empty_view);
        mEmptyViewText = findViewById(R.id.activity_attachments_empty_view_text);
        mTooltipNew = findViewById(R.id.attachment_file_picker_header_long_click_tip);
        mTooltipDivider = findViewById(R.id.attachment_file_picker_header_long_click_tip_divider);
        mTooltipCancel = findViewById(R.id.attachment_file_picker_header_cancel_long_click_tip);

        Intent intent = getIntent();
        // On a fresh start the temporary per-user paths are cleared, so folders from an earlier
        // session are not reopened; they only carry over across recreation.
        if (savedInstanceState == null) {
            SettingsHelper.Attachments.setAttachmentsTemporaryPath(this, null);
            // A missing mode extra defaults to 0, which is FILE_PICKER_MODE_BROWSE.
            mMode = intent.getIntExtra(FILE_PICKER_MODE, 0);
            User user = getGson().fromJson(intent.getStringExtra(FILE_PICKER_USER), User.class);
            if (user != null) {
                mUserServiceViewModel.setCurrentUser(user);
            }

            mBaseItem = intent.getParcelableExtra(EXTRA_BASE_ITEM);
            // No cached listing on a fresh start, so the first update fetches it.
            mCfds = null;
            mSharedFolderPaths = new ArrayList<>();
        } else {
            mMode = savedInstanceState.getInt(FILE_PICKER_MODE);
            mBaseItem = savedInstanceState.getParcelable(STATE_BASE_ITEM);
            if (savedInstanceState.getString(STATE_CFDS) != null) {
                String cfdsString = savedInstanceState.getString(STATE_CFDS);

                // A TypeToken is needed because Gson cannot see the generic map type through
                // erasure; without it the lists would come back as untyped maps.
                java.lang.reflect.Type type = new TypeToken<HashMap<String, List<CloudStorageFileData>>>() {
                }.getType();
                mCfds = getGson().fromJson(cfdsString, type);
            }
            if (savedInstanceState.getString(STATE_SELECTED_CFDS) != null) {
                String selectedCfdString = savedInstanceState.getString(STATE_SELECTED_CFDS);
                java.lang.reflect.Type type = new TypeToken<HashMap<String, CloudStorageFileData>>() {
                }.getType();
                mSelectedCfds = getGson().fromJson(selectedCfdString, type);
            }
            // Restores the open folder of the current user's service from the temporary setting;
            // this can finish the activity if no current user is set.
            mSharedFolderPaths = savedInstanceState.getStringArrayList(SHARED_FOLDER_PATHS);
            restoreTemporaryPaths();
        }

        // init swipe to refresh
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int topRowVerticalPosition =
                        (mListView == null || mListView.getChildCount() == 0) ? 0 : mListView.getChildAt(0).getTop();
                mRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        // Order matters: initColors fills mToolbarContentColor, which initToolbar uses to tint the
        // title and icons. initRefreshLayout starts the spinner, which stays on until a listing,
        // an error or an empty view stops it.
        initColors();
        initToolbar();
        initLayoutParams();
        initDrawablesAndColors();
        initRefreshLayout();
    }

    @Override
    public void onChanged(List<User> users) {
        super.onChanged(users);
        LogUtil.log(TAG, "onChanged(): " + users);

        List<User> accounts = mUserServiceViewModel.getAttachmentUsersForFilePicker();
        // With no accounts, a generated add-account entry is inserted so the spinner and the rest
        // of the flow always have a user.
        if (accounts.size() == 0) {
            accounts.add(AttachmentUserUtil.generateAddUser(this));
        }

        User currentUser = mUserServiceViewModel.getCurrentUser();
        // if null reset!
        if (currentUser == null) {
            currentUser = getInitUser(accounts);
        }

        // check if the current showing user is in accounts list
        boolean userExists = mUserServiceViewModel.setAndCheckCurrentAttachmentUser(currentUser);
        if (userExists) {
            if (mAdapter != null) {
                return;
            }
        } else {
            currentUser = getInitUser(accounts);
            mUserServiceViewModel.setCurrentUser(currentUser);
        }

        // Four routes follow. The add-account entry needs no token, and a cached token lets the
        // view be built at once. A user already marked for re-authentication gets the dialog.
        // Anything else loads the token asynchronously, and the result returns through this
        // activity's token callbacks.
        if (AttachmentUserUtil.isAddCloudAccountUser(this, currentUser)) {
            initView(accounts, currentUser);
        } else if (mUserServiceViewModel.getAttachmentToken(currentUser) != null) {
            initView(accounts, currentUser);
        } else if (mUserIdsNeedingReAuthentication != null && mUserIdsNeedingReAuthentication.contains(currentUser.getId())) {
            showReAuthenticateUserServiceDialog(currentUser, this);
        } else {
            mUserServiceViewModel.loadAttachmentToken(currentUser, this, this);
        }
    }

    @Override
    public void onUserAddedSuccess(User user) {
        LogUtil.log(TAG, "onUserAddedSuccess(): " + user);
        mMode = AttachmentActivity.FILE_PICKER_MODE_BROWSE;
        initToolbar();

        // reset and show loading
        mListView.setVisibility(View.GONE);
        mHeader.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(true);

        // The spinner is rebuilt so the new account appears and is selected before it becomes the
        // current user.
        initServiceSpinner(mUserServiceViewModel.getAttachmentUsersForFilePicker(), user);
        mUserServiceViewModel.setCurrentUser(user);

        mUserServiceViewModel.loadAttachmentToken(user, this, new AttachmentUserTokenLoadedListener() {
            @Override
            public void onAttachmentUserTokenLoaded(User user, AttachmentUserTokenWrapper attachmentUserTokenWrapper) {
                initView(mUserServiceViewModel.getAttachmentUsersForFilePicker(), user);
            }

            @Override
            public void onReAuthError(User user, UserService userService) {
                Set<UserService> userServiceSet = new HashSet<>();
                userServiceSet.add(userService);
                authenticateAccountService(user, userServiceSet, null, null);
            }

            @Override
            public void onInternetConnectionError() {
                initViewNoInternet();
            }

            @Override
            public void onError(Exception exception) {
                updateHeader();
                SnackbarAndToastUtil.showExtendedSnackbar(AttachmentActivity.this, getString(R.string.failure_try_again), Snackbar.LENGTH_SHORT);
            }
        });

        // Cleared so later listings do not reuse the previous account's folder map.
        mCfds = null;
    }

    @Override
    public void onUserAddedFailure() {
        SnackbarAndToastUtil.showExtendedSnackbar(
                this, getString(R.string.failure_try_again), Snackbar.LENGTH_SHORT);
        mRefreshLayout.setRefreshing(false);
        mListView.setVisibility(View.VISIBLE);
        updateHeader();
    }

    @Override
    public void onCancel() {
        if (mMode == FILE_PICKER_MODE_NO_BASE) {
            finish();
        }
    }

    @Override
    public void onAttachmentUserTokenLoaded(User user, AttachmentUserTokenWrapper attachmentUserTokenWrapper) {
        LogUtil.log(TAG, "onAttachmentUserTokenLoaded(): " + user);
        mCfds = null;
        initView(mUserServiceViewModel.getAttachmentUsersForFilePicker(), user);
    }

    /**
     * The user id is recorded once, with no duplicates, and then the re-authentication dialog is
     * shown for the user; the add-account entry, which is no account, gets no dialog.
     */
    @Override
    public void onReAuthError(User user, UserService userService) {
        LogUtil.log(TAG, "onReAuthError(): " + user);
        if (mUserIdsNeedingReAuthentication == null) {
            mUserIdsNeedingReAuthentication = new ArrayList<>();
        }
        if (!mUserIdsNeedingReAuthentication.contains(user.getId())) {
            mUserIdsNeedingReAuthentication.add(user.getId());
        }

        if (!AttachmentUserUtil.isAddCloudAccountUser(this, user)) {
            showReAuthenticateUserServiceDialog(user, this);
        }
    }

    @Override
    public void onInternetConnectionError() {
        initViewNoInternet();
    }

    @Override
    public void onError(Exception exception) {
        SnackbarAndToastUtil.showExtendedSnackbar(AttachmentActivity.this, getString(R.string.failure_try_again), Snackbar.LENGTH_SHORT);

        if (exception != null) {
            String errorMsg = "";
            if (exception.getMessage() != null) {
                errorMsg = exception.getMessage();
            }

            getFireBase().logNonFatalException(exception, CrashlyticsErrorID.ERROR_ID_ATTACHMENTS, errorMsg);
        }
    }

    @Override
    public void onUserReAuthenticatedSuccess(User user) {
        if (mUserIdsNeedingReAuthentication != null) {
            mUserIdsNeedingReAuthentication.remove(user.getId());
        }
        mUserServiceViewModel.setCurrentUser(user);
        mServiceSpinner.setSelectionByValue(user);
        SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.googlesync_account_reauthenticated), Snackbar.LENGTH_SHORT);
    }

    @Override
    public void onUserReAuthenticatedFailure() {
        finish();
    }

    @Override
    public void onAccountDeleted(User user) {
        if (mUserIdsNeedingReAuthentication != null) {
            mUserIdsNeedingReAuthentication.remove(user.getId());
        }

        SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.account_removed), Snackbar.LENGTH_SHORT);
        finish();
    }

    /**
     * The folder of the user's service is reset from the saved last-used paths only when no
     * temporary path exists, so a folder restored after recreation is kept. The listing then runs
     * with the cached map, if any, and showRefresh true.
     */
    private void initView(List<User> users, User initUser) {
        initServiceSpinner(users, initUser);
        if (getTemporaryCfdPath(initUser) == null) {
            initPaths();
        }
        updateFilePicker(initUser, mCfds, true);
    }

    /**
     * Keeps the account spinner usable so the user can switch accounts while offline, and shows
     * the no-connection empty view.
     */
    private void initViewNoInternet() {
        mRefreshLayout.setRefreshing(false);
        initServiceSpinner(mUserServiceViewModel.getAttachmentUsersForFilePicker(), mUserServiceViewModel.getCurrentUser());
        showEmptyViewNoInternet();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String cfdsString = getGson().toJson(mCfds);
        if (cfdsString != null && cfdsString.getBytes().length < 20000) { // keep the saved state small
            outState.putString(STATE_CFDS, cfdsString);
        }
        outState.putString(STATE_SELECTED_CFDS, getGson().toJson(mSelectedCfds));
        outState.putStringArrayList(SHARED_FOLDER_PATHS, (ArrayList) mSharedFolderPaths);
        outState.putParcelable(STATE_BASE_ITEM, mBaseItem);
        outState.putInt(FILE_PICKER_MODE, mMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_attachments, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mMode == FILE_PICKER_MODE_FOLDER || AttachmentUtil.hasCloudStorageAttachment(this, mBaseItem)) {
            MenuItem item = menu.findItem(R.id.attachment_activity_menu_add_account);
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.attachment_activity_menu_add_account) {
            if (NetworkUtil.checkNetworkConnection(this)) {
                showAddUserDialog(false, false, false, false, true, true, this, this, null);
            } else {
                SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        navigateUpFilePicker();
    }

    /**
     * Goes to the parent folder, or cancels the picker at the top. A null path (the add-account
     * entry or an unmatched service) or the "|noos-sep|" path counts as the top. Otherwise an
     * async task looks up the parent id and the branches below pick the parent folder.
     */
    private void navigateUpFilePicker() {
        User currentUser = mUserServiceViewModel.getCurrentUser();
        CloudStorageFileData currentPath = getCfdPath(currentUser);

        boolean cancel = (currentPath == null) || (currentPath.getPath().equals("|noos-sep|"));
        if (cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            NavigateFilePickerUpAsyncTask
                    .runTask(currentUser, mUserServiceViewModel.getAttachmentToken(currentUser), currentPath, new NavigateFilePickerUpAsyncTask.OnAsyncTaskMethodsCalledListener() {

                        @Override
                        public void onPreExecuteCalled() {
                            // Only Google Drive users get the refresh spinner while the parent is
                            // looked up.
                            if (AttachmentUserUtil.isGoogleDriveUser(currentUser)) {
                                mRefreshLayout.setRefreshing(true);
                            }
                        }

                        @Override
                        public void onPostExecuteCalled(Exception error, String parentPathId) {
                            // No parent id means there is nothing above, so the picker cancels.
                            if (parentPathId == null) {
                                setResult(RESULT_CANCELED);
                                finish();
                            } else if (error instanceof RuntimeException
                                    && "File or folder not found.".equals(error.getMessage())
                                    && (currentUser.getType().equals(UserType.GOOGLE_PLAY_SERVICES)
                                    || currentUser.getType().equals(UserType.GOOGLE_OPEN_ID))) {

                                // handle case where parent isn't accessible (for example shared folders and the corresponding parent)
                                CloudStorageFileData parentCfd = currentPath.getParentFileDataFolder(parentPathId);

                                if ("".equals(parentPathId)) {
                                    parentCfd = new CloudStorageFileData(parentPathId, "|noos-sep|", "root");
                                }

                                setCfdPath(parentCfd, currentUser);
                                // The recovered folder is stored as last-used so the next session
                                // starts there too.
                                saveLastUsedPath();
                                updateFilePicker(currentUser, mCfds, true);

                            } else if (currentUser.getType().equals(UserType.CAL_DAV)) {
                                // A CalDAV user at an empty parent id cancels. Otherwise a copy of
                                // the parent holding only id, path and name becomes the current
                                // folder.
                                if (parentPathId.isEmpty()) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                } else {
                                    CloudStorageFileData parentCfd = currentPath.getParentFileDataFolder(parentPathId);
                                    CloudStorageFileData tmp = new CloudStorageFileData(parentCfd.getId(), parentCfd.getPath(), parentCfd.getName());
                                    setCfdPath(tmp, currentUser);
                                    updateFilePicker(currentUser, mCfds, true);
                                }
                            } else {
                                CloudStorageFileData parentCfd = currentPath.getParentFileDataFolder(parentPathId);
                                setCfdPath(parentCfd, currentUser);
                                updateFilePicker(currentUser, mCfds, true);
                            }
                        }
                    });
        }
    }


    /**
     * Toolbar content color. With a base item the text-color setting chooses: 0 gives white, 1 a
     * color readable on the collection color, 2 black; any other value leaves the field unchanged.
     * Without a base item it follows the theme: white on dark, black on light.
     */
    private void initColors() {
        // When no base item is present we use theme color
        if (mBaseItem != null) {
            int toolbarContentColor = Settings.Ui.getTextColor(this);
            switch (toolbarContentColor) {
                case 2:
                    mToolbarContentColor = ContextCompat.getColor(this, R.color.black);
                    break;
                case 1:
                    mToolbarContentColor = SharedColorUtil.getTextColorForBackground(mBaseItem.getCollectionColor());
                    break;
                case 0:
                    mToolbarContentColor = ContextCompat.getColor(this, R.color.white);
                    break;
            }
        } else {
            int theme = Settings.Themecolor.getTheme(this);
            if (ThemeUtil.isDarkTheme(theme)) {
                mToolbarContentColor = ContextCompat.getColor(this, R.color.white);
            } else {
                mToolbarContentColor = ContextCompat.getColor(this, R.color.black);
            }
        }
    }

    /**
     * getDimension returns pixels as a float, and each cast truncates the fraction. Icon and
     * folder rows get a major start margin and a micro touch-target end margin; thumbnails get a
     * larger end margin.
     */
    private void initLayoutParams() {
        // init layout params
        int size = (int) getResources().getDimension(R.dimen.attachment_file_picker_row_icon_size);
        mLayoutIcon = new LinearLayout.LayoutParams(size, size);
        mLayoutIcon.setMargins((int) getResources().getDimension(R.dimen.spacing_major), 0,
                (int) getResources().getDimension(R.dimen.touch_target_micro), 0);

        size = (int) getResources().getDimension(R.dimen.attachment_file_picker_row_thumbnail_size);
        mLayoutThumbnail = new LinearLayout.LayoutParams(size, size);
        mLayoutThumbnail.setMargins((int) getResources().getDimension(R.dimen.spacing_major), 0,
                (int) (getResources().getDimension(R.dimen.spacing_massive)), 0);
        mThumbnailBitmapSize = (int) getResources().getDimension(R.dimen.attachment_file_picker_row_icon_size);

        size = (int) getResources().getDimension(R.dimen.attachment_file_picker_row_folder_size);
        mLayoutFolder = new LinearLayout.LayoutParams(size, size);
        mLayoutFolder.setMargins((int) getResources().getDimension(R.dimen.spacing_major), 0,
                (int) getResources().getDimension(R.dimen.touch_target_micro), 0);
    }

    /**
     * Sets the three service folders from the last-used paths setting, which maps user id to a map
     * from storage title to folder. Folder mode or a missing setting starts every service at its
     * root.
     */
    private void initPaths() {
        User user = mUserServiceViewModel.getCurrentUser();

        String json = SettingsHelper.Attachments.getAttachmentsLastUsedPaths(AttachmentActivity.this);
        HashMap<String, Map<String, CloudStorageFileData>> paths = null;
        if (json != null) {
            java.lang.reflect.Type type = new TypeToken<HashMap<String, Map<String, CloudStorageFileData>>>() {
            }.getType();
            paths = getGson().fromJson(json, type);
        }

        if (paths == null || mMode == FILE_PICKER_MODE_FOLDER) {
            mCfdGoogleDrivePath = CloudStorage.Companion.getRootFolder(UserType.GOOGLE_PLAY_SERVICES);
            mCfdDropboxPath = CloudStorage.Companion.getRootFolder(UserType.DROPBOX);
            mCfdOneDrivePath = CloudStorage.Companion.getRootFolder(UserType.MICROSOFT_OPEN_ID);
        } else {
            Map<String, CloudStorageFileData> tmp = paths.get(user.getId());
            if (tmp != null) {

                // The literal titles here must match the keys saveLastUsedPath writes through
                // getDescriptionStorageTitleFromUser. A missing title falls back to that service's
                // root. For example, a user with only a saved Dropbox folder gets that folder plus
                // the Drive and OneDrive roots.
                mCfdGoogleDrivePath = tmp.get("Google Drive") != null
                        ? tmp.get("Google Drive")
                        : CloudStorage.Companion.getRootFolder(UserType.GOOGLE_PLAY_SERVICES);

                mCfdDropboxPath = tmp.get("Dropbox") != null
                        ? tmp.get("Dropbox")
                        : CloudStorage.Companion.getRootFolder(UserType.DROPBOX);

                mCfdOneDrivePath = tmp.get("One Drive Business") != null
                        ? tmp.get("One Drive Business")
                        : CloudStorage.Companion.getRootFolder(UserType.MICROSOFT_OPEN_ID);
            } else {
                mCfdGoogleDrivePath = CloudStorage.Companion.getRootFolder(UserType.GOOGLE_PLAY_SERVICES);
                mCfdDropboxPath = CloudStorage.Companion.getRootFolder(UserType.DROPBOX);
                mCfdOneDrivePath = CloudStorage.Companion.getRootFolder(UserType.MICROSOFT_OPEN_ID);
            }
        }
    }

    /**
     * Resolves the theme's iconColor attribute to a color resource and tints both folder icons
     * once; rows reuse these drawables through the getters.
     */
    private void initDrawablesAndColors() {
        // init Drawables
        TypedValue tmp = new TypedValue();
        getTheme().resolveAttribute(R.attr.iconColor, tmp, true);
        int color = ContextCompat.getColor(this, tmp.resourceId);
        mFolder = Util.colorizeDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_attachment_folder_24dp), color);
        mSharedFolder = Util.colorizeDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_attachment_folder_shared_24dp), color);
    }

    /**
     * Chooses the account to show. First comes the user remembered for the base item's account; if
     * an existing cloud attachment belongs to another storage, the account matching that
     * attachment's storage wins. A remembered user not in the list gives way to the default user
     * from settings, if that one is listed. Last comes the first attachment user, or a generated
     * add-account entry.
     */
    private User getInitUser(List<User> users) {
        User user = null;
        String str = SettingsHelper.Attachments.getUserForAccount(this);
        HashMap<String, String> userMap;

        if (str.length() > 0) {
            // The stored map's values are user JSON strings written by
            // updateUserForAccountSettings, so each value is parsed again as a User.
            userMap = getGson().fromJson(str, HashMap.class);
            String accountID = null;
            if (mBaseItem != null) {
                // The key is the account name followed directly by the account type; for example
                // name "work" and type "caldav" give "workcaldav".
                accountID = mBaseItem.getAccountName().concat(mBaseItem.getAccountType());
            }

            if (userMap.get(accountID) != null) {
                user = getGson().fromJson(userMap.get(accountID), User.class);
            }
        }

        if (user != null && mBaseItem != null) {
            // Any base item that is not an Event is treated as a Task for reading its attachments.
            String cloudStorageAttachment = AttachmentUserUtil.getCloudStorageFromMultipleAttachments(
                    mBaseItem instanceof Event
                            ? ((Event) mBaseItem).getAttachments(this)
                            : ((Task) mBaseItem).getAttachments(this));

            // check if last used user is same as attachment user
            if (cloudStorageAttachment != null
                    && !cloudStorageAttachment.equals(AttachmentUserUtil.getStorageTitleFromUser(this, user))) {
                for (User attachmentUser : users) {
                    String serviceTitle = AttachmentUserUtil.getStorageTitleFromUser(this, attachmentUser);
                    if (serviceTitle.equals(cloudStorageAttachment)) {
                        // found attachment user reuse this one
                        user = attachmentUser;
                        break;
                    }
                }
            }
        }

        // Membership uses users.contains, so it depends on User equality. The user is reset to
        // null so a remembered account no longer offered is never shown.
        if (user == null || !users.contains(user)) {
            User defaultUser = null;
            str = SettingsHelper.Attachments.getDefaultUser(this);
            if (str != null) {
                defaultUser = getGson().fromJson(str, User.class);
            }

            user = null;
            if (defaultUser != null && users.contains(defaultUser)) {
                user = defaultUser;
            }
        }

        if (user == null) {
            if (mUserServiceViewModel.getAttachmentUsersForFilePicker().size() > 0) {
                user = mUserServiceViewModel.getAttachmentUsersForFilePicker().get(0);
            } else {
                user = AttachmentUserUtil.generateAddUser(this);
            }
        }
        return user;
    }

    /**
     * A fresh adapter is built for every call. Folder mode or a single account locks the spinner,
     * no-base mode hides it, and otherwise a listener reacts only to selections the user makes.
     */
    private void initServiceSpinner(List<User> accounts, User initUser) {
        // init service spinner
        AttachmentStorageSpinnerAdapter adapter
                = new AttachmentStorageSpinnerAdapter(AttachmentActivity.this, accounts, mMode, mToolbarContentColor, mBaseItem);
        mServiceSpinner.setAdapter(adapter);
        mServiceSpinner.setSelectionByValue(initUser);

        // avoid click for single user
        if (mMode == AttachmentActivity.FILE_PICKER_MODE_FOLDER || accounts.size() == 1) {
            mServiceSpinner.setStorageSpinnerListener(null);
            mServiceSpinner.setBackground(null);
            mServiceSpinner.setClickable(false);
            mServiceSpinner.setEnabled(false);
        } else if (mMode == AttachmentActivity.FILE_PICKER_MODE_NO_BASE) {
            mServiceSpinnerContainer.setVisibility(View.GONE);
        } else {
            mServiceSpinner.setClickable(true);
            mServiceSpinner.setEnabled(true);

            StorageSpinnerItemSelectedListener newListener
                    = new StorageSpinnerItemSelectedListener(mServiceSpinner, adapter, new StorageSpinnerItemSelectedListener.OnItemSelectedByUserListener() {
                @Override
                public void onItemSelectedByUser(AdapterView<?> parent, @Nullable View view, int position, long id) {
                    User value
                            = ((AttachmentStorageSpinnerAdapter) mServiceSpinner.getAdapter()).getItem(mServiceSpinner.getSelectedItemPosition());

                    if (!AttachmentUserUtil.isAddCloudAccountUser(AttachmentActivity.this, value)) { // don't update current user for the add account entry
                        mUserServiceViewModel.setCurrentUser(value);
                    }

                    // restore old path if one was stored temporarily
                    if (getTemporaryCfdPath(mUserServiceViewModel.getCurrentUser()) != null) {
                        restoreTemporaryPaths();
                    } else {
                        initPaths();
                    }

                    mRefreshLayout.setRefreshing(true);
                    mListView.setVisibility(View.GONE);
                    mHeader.setVisibility(View.GONE);
                    hideEmptyView();
                    if (mUserServiceViewModel.getAttachmentToken(value) != null) {
                        // A null map forces a fresh listing, so files from the previous account
                        // are never shown under the new one.
                        updateFilePicker(value, null, true);
                    } else {
                        mUserServiceViewModel.loadAttachmentToken(value, AttachmentActivity.this, AttachmentActivity.this);
                    }
                    updateToolbarTitle();
                }

                @Override
                public void onPermittedItemSelectedByUser(User newValue) {
                    mServiceSpinner.setSelectionByValue(newValue);
                    SnackbarAndToastUtil.showExtendedSnackbar(
                            AttachmentActivity.this, getString(R.string.attachment_error_invalid_account), Snackbar.LENGTH_LONG);
                }
            });
            mServiceSpinner.setStorageSpinnerListener(newListener);
        }

        // set userService spinner bg color && visibility
        if (mMode != AttachmentActivity.FILE_PICKER_MODE_NO_BASE) {
            if (mBaseItem != null) {
                mServiceSpinnerContainer.setBackgroundColor(mBaseItem.getCollectionColor());
            } else {
                int theme = Settings.Themecolor.getTheme(this);
                mServiceSpinnerContainer.setBackgroundColor(ContextCompat.getColor(this, ThemeUtil.isDarkTheme(theme) ? R.color.black : R.color.white));
            }
            // The spinner's own background is tinted with the toolbar content color so its arrow
            // matches the title.
            mServiceSpinner.setBackground(Util.colorizeDrawable(mServiceSpinner.getBackground(), mToolbarContentColor));
            mServiceSpinnerContainer.setVisibility(View.VISIBLE);
        } else { // in FILE_PICKER_MODE_NO_BASE the service spinner should be invisible
            mServiceSpinnerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner starts active for the first load. A pull refreshes the current user's folder
     * with a null map and showRefresh false.
     */
    private void initRefreshLayout() {
        mRefreshLayout.setRefreshing(true);

        if (mBaseItem != null) {
            mRefreshLayout.setColorSchemeColors(mBaseItem.getCollectionColor());
        }

        mRefreshLayout.setOnRefreshListener(() ->
                updateFilePicker(mUserServiceViewModel.getCurrentUser(), null, false));
    }

    /**
     * Builds the toolbar for the current mode; it runs again after an account is added. Visibility
     * works out as follows. Browse shows the multi-select toggle. Multi-select shows the toggle
     * and the save button. Folder mode shows the save button as apply-folder plus create-folder.
     * No-base mode shows none of the three.
     */
    private void initToolbar() {
        LayoutInflater inflater = LayoutInflater.from(mToolbar.getContext());

        View toolbarLayout = inflater.inflate(R.layout.activity_attachment_actionbar, mToolbar, false);

        TextView title = toolbarLayout.findViewById(R.id.attachment_toolbar_title);

        if (Util.isRightToLeft(this)) {
            title.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        if (mMode == FILE_PICKER_MODE_NO_BASE) {
            title.setText(getString(R.string.attachment_add_cloud_account));
        } else {
            if (mBaseItem != null) {
                title.setText(getString(R.string.attachment_file_picker_title));
            } else {
                title.setText(getString(R.string.attachment_file_picker_folder_mode_title));
            }
        }
        title.setTextColor(mToolbarContentColor);

        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(null);
        mToolbar.addView(toolbarLayout);
        if (mBaseItem != null) {
            mToolbar.setBackgroundColor(mBaseItem.getCollectionColor());
        } else {
            int theme = Settings.Themecolor.getTheme(this);
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, ThemeUtil.isDarkTheme(theme) ? R.color.black : R.color.white));
        }

        IconImageView multiSelect = toolbarLayout.findViewById(R.id.attachment_toolbar_multi_select);
        multiSelect.setIconColor(mToolbarContentColor);
        mMultiSelectSaveButton = toolbarLayout.findViewById(R.id.attachment_toolbar_multi_select_save);
        mMultiSelectSaveButton.setIconColor(mToolbarContentColor);
        IconImageView createFolder = toolbarLayout.findViewById(R.id.attachment_toolbar_create_folder);
        createFolder.setIconColor(mToolbarContentColor);

        mToolbar.setNavigationIcon(Util.colorizeDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_clear_24dp), mToolbarContentColor));

        multiSelect.setVisibility(mMode == FILE_PICKER_MODE_FOLDER || mMode == FILE_PICKER_MODE_NO_BASE ? View.GONE : View.VISIBLE);
        mMultiSelectSaveButton.setVisibility(mMode == FILE_PICKER_MODE_BROWSE || mMode == FILE_PICKER_MODE_NO_BASE ? View.GONE : View.VISIBLE);
        createFolder.setVisibility(mMode == FILE_PICKER_MODE_FOLDER ? View.VISIBLE : View.GONE);

        if (mMode == FILE_PICKER_MODE_MULTI_SELECT) {
            multiSelect.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_clear_24dp));
        } else if (mMode == FILE_PICKER_MODE_BROWSE) {
            multiSelect.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_attachment_multi_select_24dp));
        }

        // The dialog returns the entered name through createFolder, which reads it from the
        // bundle.
        createFolder.setOnClickListener(v ->
                EditTextDialogFragment.showDialog(this, null,
                        TAG_DIALOG_FRAGMENT_ATTACHMENT_CREATE_FOLDER, this::createFolder,
                        getString(R.string.attachment_file_picker_create_folder),
                        getString(R.string.attachment_file_picker_dialog_create_folder_hint),
                        true, false, false));

        // Toggles between browse and multi-select with a 200 ms toolbar animation. Leaving
        // multi-select drops the selection. In multi-select the spinner's background is saved and
        // removed and it stops taking clicks, so the account cannot change during a selection;
        // leaving restores both.
        multiSelect.setOnClickListener(v -> {
            TransitionSet transition = new AutoTransition();
            transition.setDuration(200);
            TransitionManager.beginDelayedTransition(mToolbar, transition);

            mMode = mMode == FILE_PICKER_MODE_BROWSE ? FILE_PICKER_MODE_MULTI_SELECT : FILE_PICKER_MODE_BROWSE;
            if (mMode == FILE_PICKER_MODE_BROWSE) {
                clearSelectedValues();
            }

            updateToolbarTitle();

            // disable service spinner for multiSelect
            if (mMode == FILE_PICKER_MODE_MULTI_SELECT) {
                // The hint is turned off in settings before it is posted, so it appears only once;
                // the 500 ms delay lets the toolbar transition run first.
                if (SettingsHelper.Attachments.getAttachmentsShowMultiSelectSnackbar(AttachmentActivity.this)) {
                    SettingsHelper.Attachments.setAttachmentsShowMultiSelectSnackbar(AttachmentActivity.this, false);
                    // show the snackbar with a short delay
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            SnackbarAndToastUtil.showExtendedSnackbar(
                                    AttachmentActivity.this, getString(R.string.attachment_snackbar_start_multi_selection), Snackbar.LENGTH_SHORT), 500);
                }

                mServiceSpinnerBg = mServiceSpinner.getBackground();
                mServiceSpinner.setBackground(null);
                mServiceSpinner.setClickable(false);
            } else {
                mServiceSpinner.setBackground(mServiceSpinnerBg);
                mServiceSpinner.setClickable(true);
            }

            if (mMode == FILE_PICKER_MODE_MULTI_SELECT) {
                multiSelect.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_clear_24dp));
                multiSelect.setTooltipText(getString(R.string.attachment_file_picker_content_description_exit_multi_select));
            } else {
                multiSelect.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_attachment_multi_select_24dp));
                multiSelect.setTooltipText(getString(R.string.attachment_file_picker_content_description_start_multi_select));
            }
            mMultiSelectSaveButton.setVisibility(mMode == FILE_PICKER_MODE_BROWSE ? View.GONE : View.VISIBLE);

            // The adapter is notified so rows redraw with or without their selection controls.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        });

        // The same button applies the folder in folder mode and attaches the selection otherwise.
        mMultiSelectSaveButton.setOnClickListener(v -> {
            if (mMode == AttachmentActivity.FILE_PICKER_MODE_FOLDER) {
                finishSelectFolder();
            } else {
                finishAttach();
            }
        });

        Drawable overflow = mToolbar.getOverflowIcon();
        if (overflow != null) {
            // mutate() gives this toolbar its own copy of the overflow drawable, so the tint does
            // not leak into other uses of the same icon.
            overflow = overflow.mutate();
            overflow.setColorFilter(mToolbarContentColor, PorterDuff.Mode.MULTIPLY);
            mToolbar.setOverflowIcon(overflow);
        }

        if (mMode == FILE_PICKER_MODE_MULTI_SELECT) {
            multiSelect.setTooltipText(getString(R.string.attachment_file_picker_content_description_exit_multi_select));
            mMultiSelectSaveButton.setTooltipText(getString(R.string.attachment_file_picker_content_description_attach_multi_select));
        } else if (mMode == FILE_PICKER_MODE_FOLDER) {
            mMultiSelectSaveButton.setTooltipText(getString(R.string.attachment_file_picker_content_description_apply_upload_folder));
            // Folder mode adds end padding to the apply button and caps the title width so both
            // fit beside the create-folder icon.
            mMultiSelectSaveButton.setPadding(mMultiSelectSaveButton.getPaddingLeft(),
                    mMultiSelectSaveButton.getPaddingTop(),
                    (int) getResources().getDimension(R.dimen.keyline),
                    mMultiSelectSaveButton.getPaddingBottom());
            title.setMaxWidth((int) getResources().getDimension(R.dimen.attachment_activity_toolbar_title_with));
        } else {
            multiSelect.setTooltipText(getString(R.string.attachment_file_picker_content_description_start_multi_select));
        }

        // The status bar takes a darker shade of the collection color, or black or white from the
        // theme when there is no base item.
        if (mBaseItem != null) {
            int colorDarker = ThemeUtil.getDarkerLighterColor(mBaseItem.getCollectionColor(), true);
            updateFakeStatusBarColor(colorDarker);
            ThemeUtil.updateStatusBarIconColor(this, mBaseItem.getCollectionColor());
        } else {
            int theme = Settings.Themecolor.getTheme(this);
            if (ThemeUtil.isDarkTheme(theme)) {
                updateFakeStatusBarColor(Color.BLACK);
                ThemeUtil.updateStatusBarIconColor(this, Color.BLACK);
            } else {
                updateFakeStatusBarColor(Color.WHITE);
                ThemeUtil.updateStatusBarIconColor(this, Color.WHITE);
            }
        }

        // The long-click hint shows only in browse and multi-select while its setting is on;
        // dismissing it hides it and turns the setting off for good.
        boolean showTooltip = mMode != FILE_PICKER_MODE_FOLDER
                && mMode != FILE_PICKER_MODE_NO_BASE
                && SettingsHelper.Attachments.getAttachmentsShowLongClickTooltip(this);

        mTooltipNew.setVisibility(showTooltip ? View.VISIBLE : View.GONE);
        mTooltipDivider.setVisibility(showTooltip ? View.VISIBLE : View.GONE);
        mTooltipCancel.setOnClickListener(v -> {
            mTooltipNew.setVisibility(View.GONE);
            mTooltipDivider.setVisibility(View.GONE);
            SettingsHelper.Attachments.setAttachmentsShowLongClickTooltip(AttachmentActivity.this, false);
        });
    }

    /**
     * A null bundle or text does nothing. The token is loaded for every create, and the folder is
     * made inside the user's current folder. Invalid names and existing folders stop the spinner
     * with a message; success reloads the folder with a null map so the new folder appears.
     */
    public void createFolder(@Nullable Bundle extras) {
        String name = extras == null ? null : extras.getString("extra.content.text");
        if (name != null) {
            final String folderName = name;
            User currentUser = mUserServiceViewModel.getCurrentUser();
            mUserServiceViewModel.loadAttachmentToken(currentUser, this, new AttachmentUserTokenLoadedListener() {
                @Override
                public void onAttachmentUserTokenLoaded(User user, AttachmentUserTokenWrapper token) {
                    CreateCloudFolderAsyncTask.runTask(user, token.getToken(), getCfdPath(user), folderName,
                            new CreateCloudFolderAsyncTask.OnAsyncTaskMethodsCalledListener() {

                                @Override
                                public void onPreExecuteCalled() {
                                    mRefreshLayout.setRefreshing(true);
                                }

                                @Override
                                public void onPostExecuteCalledInvalid() {
                                    SnackbarAndToastUtil.showExtendedSnackbar(AttachmentActivity.this, getString(R.string.attachment_file_picker_dialog_create_folder_error_invalid_characters), Snackbar.LENGTH_SHORT);
                                    mRefreshLayout.setRefreshing(false);
                                }

                                @Override
                                public void onPostExecuteCalledFolderAlreadyExists() {
                                    SnackbarAndToastUtil.showExtendedSnackbar(AttachmentActivity.this, getString(R.string.attachment_file_picker_dialog_create_folder_error_already_exists), Snackbar.LENGTH_SHORT);
                                    mRefreshLayout.setRefreshing(false);
                                }

                                @Override
                                public void onPostExecuteCalledValid(User user) {
                                    updateFilePicker(user, null, true);
                                }
                            });
                }

                @Override
                public void onReAuthError(User user, UserService userService) {
                    SnackbarAndToastUtil.showExtendedSnackbar(AttachmentActivity.this, getString(R.string.error), Snackbar.LENGTH_SHORT);
                }

                @Override
                public void onInternetConnectionError() {
                    SnackbarAndToastUtil.showExtendedSnackbar(AttachmentActivity.this, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT);
                }

                @Override
                public void onError(Exception exception) {
                    SnackbarAndToastUtil.showExtendedSnackbar(AttachmentActivity.this, getString(R.string.error), Snackbar.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Only browse and multi-select change the title. With three selected files the title reads the
     * picker title followed by " (3)". Folder and no-base titles stay as initToolbar set them.
     */
    public void updateToolbarTitle() {
        TextView title = mToolbar.findViewById(R.id.attachment_toolbar_title);

        if (mMode == FILE_PICKER_MODE_BROWSE) {
            title.setText(getString(R.string.attachment_file_picker_title));
        } else if (mMode == FILE_PICKER_MODE_MULTI_SELECT) {
            title.setText(
                    getString(R.string.attachment_file_picker_title)
                            + " (" + String.valueOf(mSelectedCfds.size()) + ")");
        }
    }

    /**
     * Returns the attached files with result code 100, which differs from RESULT_OK, so the caller
     * must check for 100. The current user is also saved as the default and as the user for the
     * base item's account, which getInitUser reads next time.
     */
    private void finish(ArrayList<String> filesTitles, ArrayList<String> filesPaths, ArrayList<String> filesRuls,
                        ArrayList<String> storageList, ArrayList<String> filesMails) {
        Intent intent = new Intent();
        intent.putExtra(FILE_TITLE, filesTitles);
        intent.putExtra(FILE_PATH, filesPaths);
        intent.putExtra(FILE_URL, filesRuls);
        intent.putExtra(FILE_STORAGE, storageList);
        intent.putExtra(FILE_MAIL, filesMails);
        intent.putExtra(EXTRA_USERS, getGson().toJson(mUserServiceViewModel.getAttachmentUsersForFilePicker()));

        User currentUser = mUserServiceViewModel.getCurrentUser();
        SettingsHelper.Attachments.setDefaultUser(this, getGson().toJson(currentUser));
        updateUserForAccountSettings(currentUser);

        setResult(100, intent);
        finish();
    }


    /**
     * No-base mode skips listing and opens the add-account dialog. Otherwise any older listing
     * task is cancelled so only the newest result reaches the UI. The cfds map, if not null, is
     * handed to the task with the user's current folder.
     */
    private void updateFilePicker(User currentUser, HashMap cfds, boolean showRefresh) {
        if (mMode == FILE_PICKER_MODE_NO_BASE) {
            mListView.setVisibility(View.GONE);
            showEmptyViewAuthenticate();
            showAddUserDialog(false, false, false, false, true, true, this, this, null);
        } else {
            if (mUpdateFilePickerAsyncTask != null && (mUpdateFilePickerAsyncTask.getStatus() == AsyncTask.Status.PENDING || mUpdateFilePickerAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                mUpdateFilePickerAsyncTask.cancel(true);
            }
            mUpdateFilePickerAsyncTask = UpdateFilePickerAsyncTask
                    .runTask(this, currentUser, mUserServiceViewModel.getAttachmentToken(currentUser), cfds, getCfdPath(currentUser), showRefresh,
                            new UpdateFilePickerAsyncTask.OnAsyncTaskMethodsCalledListener() {

                                @Override
                                public void onPreExecuteCalled(User currentUser, boolean showRefresh) {
                                    // A missing token starts an async load while the task runs;
                                    // its result comes back through the activity callbacks.
                                    if (mUserServiceViewModel.getAttachmentToken(currentUser) == null) {
                                        mUserServiceViewModel.loadAttachmentToken(currentUser, AttachmentActivity.this, AttachmentActivity.this);
                                    }
                                    if (showRefresh) {
                                        mRefreshLayout.setRefreshing(true);
                                    }
                                }

                                @Override
                                public void onPostExecuteCalled(Exception error, boolean showRefresh, User currentUser, HashMap validCfds, String currentCfdPath) {
                                    // The list, header and empty views are only updated when the
                                    // task reports showRefresh false; in every case the refresh
                                    // spinner is stopped at the end.
                                    if (!showRefresh) {
                                        if (error != null) {
                                            handleUpdateFilePickerExceptions(error, currentUser);
                                        } else {
                                            AttachmentActivity.this.setCfds(validCfds);

                                            // Only the current folder's entry counts. For example,
                                            // a map with "/docs" holding 4 files and current path
                                            // "/docs" gives size 4 and shows the list; a path
                                            // missing from the map gives 0 and the empty view.
                                            int size = 0;
                                            if (mCfds.size() > 0) {
                                                List<CloudStorageFileData> file = (List<CloudStorageFileData>) mCfds.get(currentCfdPath);
                                                if (file != null) {
                                                    size = file.size();
                                                }
                                            }

                                            mHeader.setVisibility(View.VISIBLE);
                                            if (size > 0) {
                                                mListView.setVisibility(View.VISIBLE);
                                                hideEmptyView();
                                                // Each result gets a new adapter over the whole map;
                                                // opening a folder calls back into updateFilePicker
                                                // with showRefresh true.
                                                mAdapter = new AttachmentFilePickerAdapter(AttachmentActivity.this, getCfds(),
                                                        ((user, cfds) ->
                                                                updateFilePicker(user, cfds, true)));
                                                mListView.setAdapter(mAdapter);
                                            } else {
                                                mListView.setVisibility(View.GONE);
                                                showEmptyViewNoData();
                                            }
                                            updateHeader();
                                        }
                                    }
                                    mRefreshLayout.setRefreshing(false);
                                }
                            });
        }
    }

    /**
     * The checks run in order, and the first match wins. Authentication errors clear and reload
     * the token, and the outcome arrives through the activity callbacks. Runtime errors naming the
     * Dropbox or Google API hosts, and I/O errors, show the no-connection view. Other Microsoft
     * runtime errors are only logged. Anything else shows the navigation error.
     */
    private void handleUpdateFilePickerExceptions(Exception e, User user) {
        LogUtil.logE(TAG, "Update FilePicker for cloud storage: " + user.getType() + " thrown exception: " + e.getMessage());

        if (AttachmentUserUtil.isAuthenticationException(e, user)) {
            mUserServiceViewModel.clearAndReloadToken(user, this, this);
        } else if (e instanceof RuntimeException && e.getMessage() != null
                && (e.getMessage().contains("api.dropboxapi.com") || e.getMessage().contains("www.googleapis.com"))) {
            showEmptyViewNoInternet();
        } else if (e instanceof IOException) {
            showEmptyViewNoInternet();
        } else if (user.getType().equals(UserType.MICROSOFT_OPEN_ID) && e instanceof RuntimeException) {
            getFireBase().logNonFatalException(e, CrashlyticsErrorID.ERROR_ID_ATTACHMENTS, e.getMessage());
        } else {
            LogUtil.logE(TAG, "Exception handling for FilePicker could not handle exception: " + e.getMessage());
            showEmptyViewErrorNavigateList();

            // reset the dropbox path to its root folder
            if (user.getType().equals(UserType.DROPBOX)) {
                setCfdPath(CloudStorage.Companion.getRootFolder(UserType.DROPBOX), user);
                saveLastUsedPath();
            }
        }
    }

    /**
     * Each empty-view helper below stops the spinner and hides header and list; they differ only
     * in text. The authenticate variant also hides the empty view, leaving the screen to the
     * add-account dialog.
     */
    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mEmptyViewText.setVisibility(View.GONE);
    }

    private void showEmptyViewNoInternet() {
        mRefreshLayout.setRefreshing(false);
        mHeader.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyViewText.setVisibility(View.VISIBLE);
        mEmptyViewText.setText(getString(R.string.no_internet_connection));
    }

    private void showEmptyViewNoData() {
        mRefreshLayout.setRefreshing(false);
        mHeader.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyViewText.setVisibility(View.VISIBLE);
        mEmptyViewText.setText(getString(R.string.attachment_error_folder_empty));
    }

    private void showEmptyViewErrorNavigateList() {
        mRefreshLayout.setRefreshing(false);
        mHeader.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyViewText.setVisibility(View.VISIBLE);
        mEmptyViewText.setText(getString(R.string.attachment_error_navigate_list));
    }

    private void showEmptyViewAuthenticate() {
        mRefreshLayout.setRefreshing(false);
        mHeader.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }


    /**
     * Read-modify-write of the map from account key (name followed by type) to user JSON. An empty
     * setting string starts a new map, and an existing key is overwritten with the latest user.
     */
    private void updateUserForAccountSettings(User user) {
        HashMap<String, String> users;
        String usersJson = SettingsHelper.Attachments.getUserForAccount(this);
        if (usersJson.length() == 0) {
            users = new HashMap<>();
        } else {
            java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            users = getGson().fromJson(usersJson, type);
        }
        users.put(mBaseItem.getAccountName().concat(mBaseItem.getAccountType()), getGson().toJson(user));
        SettingsHelper.Attachments.setUserForAccount(this, getGson().toJson(users));
    }

    /**
     * Attaches the selection for the account selected in the spinner, cancelling any earlier
     * attach task. The token comes from the view model's cache and may be null.
     */
    public void finishAttach() {
        if (mFinishAttachAsyncTask != null && (mFinishAttachAsyncTask.getStatus() == AsyncTask.Status.PENDING || mFinishAttachAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mFinishAttachAsyncTask.cancel(true);
        }

        final User user = ((AttachmentStorageSpinnerAdapter) mServiceSpinner.getAdapter()).getItem(mServiceSpinner.getSelectedItemPosition());
        String token = mUserServiceViewModel.getAttachmentToken(user);

        mFinishAttachAsyncTask = FinishAttachAsyncTask.runTask(mSelectedCfds, user, token, new FinishAttachAsyncTask.OnAsyncTaskMethodsCalledListener() {

            @Override
            public void onPreExecuteCalled() {
                mRefreshLayout.setRefreshing(true);

                // Listing and thumbnail tasks are cancelled so they stop touching the list while
                // the activity is finishing.
                if (mUpdateFilePickerAsyncTask != null) {
                    mUpdateFilePickerAsyncTask.cancel(true);
                }

                if (mAdapter != null && mAdapter.mCloudThumbnailTask != null) {
                    mAdapter.mCloudThumbnailTask.cancel(true);
                }
            }

            @Override
            public void onPostExecuteCalled(HashMap cfdMap) {
                ArrayList<String> filesTitleList = new ArrayList<>();
                ArrayList<String> filesPathList = new ArrayList<>();
                ArrayList<String> filesUlList = new ArrayList<>();
                ArrayList<String> filesStorageList = new ArrayList<>();
                ArrayList<String> filesMailList = new ArrayList<>();
                for (Object tmpCfd : cfdMap.keySet()) {
                    if (cfdMap.get(tmpCfd) != null) {
                        CloudStorageFileData cfd = (CloudStorageFileData) cfdMap.get(tmpCfd);
                        if (cfd != null) {
                            filesTitleList.add(cfd.getName());
                            filesPathList.add(cfd.getPath());
                            filesUlList.add(cfd.getShareLink());
                            filesStorageList.add(AttachmentUtil.getDescriptionServiceTitleFromUser(user));
                            filesMailList.add(user.getEmail());
                        } else {
                            LogUtil.logE(TAG, "issue creating finish intent cause cfd for key : " + tmpCfd + " is null");
                        }
                    } else {
                        LogUtil.logE(TAG, "Issue creating finish intent with selectedCfds");
                    }
                }

                saveLastUsedPath();
                mRefreshLayout.setRefreshing(false);
                finish(filesTitleList, filesPathList, filesUlList, filesStorageList, filesMailList);
            }

            @Override
            public void onPostExecuteErrorCalled(Exception e) {
                mRefreshLayout.setRefreshing(false);
                LogUtil.logException(e);
                handleFinishAttachExceptions(e);
            }
        });
    }

    /**
     * A null exception leaves the activity open; any other closes it as cancelled after the error
     * snackbar.
     */
    private void handleFinishAttachExceptions(Exception e) {
        if (e != null) {
            SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.error), Snackbar.LENGTH_LONG);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returns the current folder of the spinner-selected account, with its storage title and user
     * id. A missing spinner or adapter cancels.
     */
    private void finishSelectFolder() {
        if (mServiceSpinner == null || mServiceSpinner.getAdapter() == null) {
            LogUtil.logE(TAG, "select folder. spinner or adapter null!");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            try {
                User user = ((AttachmentStorageSpinnerAdapter) mServiceSpinner.getAdapter()).getItem(mServiceSpinner.getSelectedItemPosition());

                Intent intent = new Intent();
                intent.putExtra(AttachmentActivity.SELECT_FOLDER_PATH, getCfdPath(user));
                intent.putExtra(AttachmentActivity.SELECT_FOLDER_SERVICE_TITLE, AttachmentUserUtil.getDescriptionStorageTitleFromUser(user));
                intent.putExtra(AttachmentActivity.SELECT_FOLDER_ACCOUNT_NAME, user.getId());
                setResult(RESULT_OK, intent);
                finish();
            } catch (NullPointerException e) {
                LogUtil.logException(e);

                String errorMsg = "Select Upload Folder - User Size: ";
                List<User> users = ((AttachmentStorageSpinnerAdapter) mServiceSpinner.getAdapter()).getUsers();
                String userSize = users == null ? "null" : String.valueOf(users.size());
                errorMsg = errorMsg.concat(userSize).concat(" - ");
                errorMsg = errorMsg.concat("Position: ").concat(String.valueOf(mServiceSpinner.getSelectedItemPosition()));

                getFireBase().logNonFatalException(e, CrashlyticsErrorID.ERROR_ID_ATTACHMENTS, errorMsg);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void clearSelectedValues() {
        // A new map replaces the old one instead of clearing it, so anything still holding the
        // previous map from getSelectedCfds keeps the old entries.
        mSelectedCfds = new HashMap<>();
    }

    /**
     * Stores the current user's folder under its storage title in the per-user map of last-used
     * paths. For example, {"u1":{"Dropbox":...}} becomes, after saving a Drive folder for u1, an
     * inner map with both "Dropbox" and "Google Drive" entries.
     */
    private void saveLastUsedPath() {
        HashMap<String, LinkedTreeMap<String, CloudStorageFileData>> userAccounts;
        String json = SettingsHelper.Attachments.getAttachmentsLastUsedPaths(this);
        if (json != null) {
            // The inner maps are read untyped, so entries for other services are carried through
            // as parsed JSON and written back unchanged.
            java.lang.reflect.Type type = new TypeToken<HashMap<String, LinkedTreeMap>>() {
            }.getType();
            userAccounts = getGson().fromJson(json, type);
        } else {
            userAccounts = new HashMap<>();
        }

        User user = mUserServiceViewModel.getCurrentUser();
        LinkedTreeMap<String, CloudStorageFileData> paths = new LinkedTreeMap<>();
        if (userAccounts.get(user.getId()) != null) {
            paths = userAccounts.get(user.getId());
        }

        if (paths != null) {
            // Removing before putting moves this title to the end of the insertion-ordered map; a
            // plain put would keep its old position.
            paths.remove(AttachmentUserUtil.getDescriptionStorageTitleFromUser(user));
            paths.put(AttachmentUserUtil.getDescriptionStorageTitleFromUser(user), getCfdPath(user));

            userAccounts.put(user.getId(), paths);
        }

        SettingsHelper.Attachments.setAttachmentsLastUsedPaths(this, getGson().toJson(userAccounts));
    }

    /**
     * At the "|noos-sep|" top the header is hidden and no click handler is set. Otherwise it shows
     * the readable path with its last segment bold, and a click moves up one folder. With a null
     * path only the click handler is set.
     */
    public void updateHeader() {
        CloudStorageFileData currentPathData = getCfdPath(mUserServiceViewModel.getCurrentUser());
        if (currentPathData != null) {
            // hide header
            if (currentPathData.getPath().equals("|noos-sep|")) {
                mHeader.setVisibility(View.GONE);
                return;
            }

            // show header
            else {
                mHeader.setVisibility(View.VISIBLE);
                mHeaderPath.setVisibility(View.VISIBLE);
                String path = currentPathData.getViewablePath("/");
                Spannable spannPath = getSpannHeaderPath(path);
                mHeaderPath.setText(spannPath);
            }
        }
        mHeader.setOnClickListener(view -> navigateUpFilePicker());
    }


    /**
     * Bolds everything after the last slash. "Root/Docs" bolds characters 5 to 9, "Docs". A path
     * with no slash gives -1 + 1 = 0, so the whole text is bold.
     */
    private Spannable getSpannHeaderPath(String path) {
        Spannable spannable = new SpannableStringBuilder(path);
        spannable.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD),
                path.lastIndexOf("/") + 1,
                path.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        return spannable;
    }

    /**
     * Sets the folder field of the user's service; a service matching none of the three cases
     * changes no field. The temporary setting then stores the path of the view model's current
     * user, not of the argument.
     */
    public void setCfdPath(CloudStorageFileData path, User currentUser) {
        switch (AttachmentUserUtil.getAttachmentUserServiceFromUser(currentUser)) {
            case GOOGLE_DRIVE:
                mCfdGoogleDrivePath = path;
                break;
            case DROPBOX_FULL:
                mCfdDropboxPath = path;
                break;
            case MICROSOFT_ONE_DRIVE:
                mCfdOneDrivePath = path;
                break;
        }

        if (!AttachmentUserUtil.isAddCloudAccountUser(this, mUserServiceViewModel.getCurrentUser())) {
            // keep the temporarily stored paths up to date
            updateTemporaryPathSharedPrefs();
        }
    }

    /**
     * The add-account entry and any other service return null, which navigateUpFilePicker treats
     * as the top and cancels on.
     */
    public CloudStorageFileData getCfdPath(User currentUser) {
        if (AttachmentUserUtil.isAddCloudAccountUser(this, currentUser)) {
            return null;
        }

        switch (AttachmentUserUtil.getAttachmentUserServiceFromUser(currentUser)) {
            case GOOGLE_DRIVE:
                return mCfdGoogleDrivePath;
            case DROPBOX_FULL:
                return mCfdDropboxPath;
            case MICROSOFT_ONE_DRIVE:
                return mCfdOneDrivePath;
        }
        return null;
    }

    /**
     * Read-modify-write of the map from user id to open folder. It is cleared on a fresh start, so
     * it only lives for this picker session and its recreations.
     */
    private void updateTemporaryPathSharedPrefs() {
        HashMap<String, CloudStorageFileData> temporaryPaths;
        if (SettingsHelper.Attachments.getAttachmentsTemporaryPath(this) == null) {
            temporaryPaths = new HashMap<>();
        } else {
            java.lang.reflect.Type type = new TypeToken<HashMap<String, CloudStorageFileData>>() {
            }.getType();
            temporaryPaths = getGson().fromJson(SettingsHelper.Attachments.getAttachmentsTemporaryPath(this), type);
        }

        User user = mUserServiceViewModel.getCurrentUser();

        if (user != null) {
            temporaryPaths.put(user.getId(), getCfdPath(mUserServiceViewModel.getCurrentUser()));
        }

        SettingsHelper.Attachments.setAttachmentsTemporaryPath(this, getGson().toJson(temporaryPaths));
    }

    /**
     * With no current user the picker cancels. For the add-account entry nothing changes.
     * Otherwise the service's field takes the stored path, and becomes null when nothing is stored
     * for the user.
     */
    private void restoreTemporaryPaths() {
        User user = mUserServiceViewModel.getCurrentUser();

        if (user != null) {
            if (!AttachmentUserUtil.isAddCloudAccountUser(this, user)) {
                CloudStorageFileData temporaryCfdPath = getTemporaryCfdPath(user);
                switch (AttachmentUserUtil.getAttachmentUserServiceFromUser(user)) {
                    case GOOGLE_DRIVE:
                        mCfdGoogleDrivePath = temporaryCfdPath;
                        break;
                    case DROPBOX_FULL:
                        mCfdDropboxPath = temporaryCfdPath;
                        break;
                    case MICROSOFT_ONE_DRIVE:
                        mCfdOneDrivePath = temporaryCfdPath;
                        break;
                }
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * A null user falls back to the view model's current user for the lookup; no stored setting
     * returns null.
     */
    private CloudStorageFileData getTemporaryCfdPath(User user) {
        String json = SettingsHelper.Attachments.getAttachmentsTemporaryPath(this);
        if (json == null) {
            return null;
        }

        java.lang.reflect.Type type = new TypeToken<HashMap<String, CloudStorageFileData>>() {
        }.getType();
        HashMap<String, CloudStorageFileData> temporaryPaths
                = getGson().fromJson(json, type);

        if (user == null) {
            return temporaryPaths.get(mUserServiceViewModel.getCurrentUser().getId());
        } else {
            return temporaryPaths.get(user.getId());
        }
    }

    /**
     * Same cancel rule as updateFilePicker: only a pending or running listing task is cancelled.
     */
    public void cancelUpdateFilePickerTask() {
        if (mUpdateFilePickerAsyncTask != null && (mUpdateFilePickerAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING) || mUpdateFilePickerAsyncTask.getStatus().equals(AsyncTask.Status.PENDING))) {
            mUpdateFilePickerAsyncTask.cancel(true);
        }
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Returns the live map itself, so additions or removals by the caller change the selection
     * that finishAttach will return.
     */
    public HashMap getSelectedCfds() {
        return mSelectedCfds;
    }

    /**
     * Since && binds tighter than ||, this is true when either the listing task or the attach task
     * is pending or running.
     */
    public boolean isOperationInProgress() {
        return mUpdateFilePickerAsyncTask != null
                && (mUpdateFilePickerAsyncTask.getStatus() == AsyncTask.Status.PENDING
                || mUpdateFilePickerAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
                || mFinishAttachAsyncTask != null
                && (mFinishAttachAsyncTask.getStatus() == AsyncTask.Status.PENDING
                || mFinishAttachAsyncTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    public void setCfds(HashMap cfds) {
        mCfds = cfds;
    }

    public HashMap getCfds() {
        return mCfds;
    }

    public AttachmentFilePickerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Returns the live list, so callers share and change the same shared-folder paths that are
     * saved with the instance state.
     */
    public List<String> getSharedFolderPaths() {
        return mSharedFolderPaths;
    }

    public LinearLayout.LayoutParams getLayoutIcon() {
        return mLayoutIcon;
    }

    public LinearLayout.LayoutParams getLayoutThumbnail() {
        return mLayoutThumbnail;
    }

    public LinearLayout.LayoutParams getLayoutFolder() {
        return mLayoutFolder;
    }

    public Drawable getFolderDrawable() {
        return mFolder;
    }

    public Drawable getSharedFolderDrawable() {
        return mSharedFolder;
    }

    @Override
    public void onUserAddedActivityResultOk() {
    }

    @Override
    public void onUserDidNothing() {
    }
}

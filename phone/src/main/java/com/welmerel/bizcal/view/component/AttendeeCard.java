/*
 * A vertical card that lists an event's attendees in sections for organizers, accepted, tentative,
 * declined and pending, and on the edit screen lets the user add attendees by typing, from
 * history, from contact groups or from the system contact picker. There are two entry paths.
 * setEventEdit goes through setEvent, builds the add controls and renders rows synchronously from
 * mAttendees. setEventDetail only stores state; load then builds a Result with pre-inflated rows
 * and badge data, and showData applies it. Every path shares mEvent, mAttendees and
 * mEditScreenMode, and keeps the autocomplete adapter's disabled-email list matched to mAttendees.
 * The host must forward activity results to onActivityResult_2 for the response-scope dialog,
 * email-all and contact-pick flows to finish.
 */
package com.welmerel.bizcal.view.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.sync.noos.UserManagerHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.permissions.datasecurity.PrivacyHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.content.ContactsEmailAdapter;
import com.welmerel.bizcal.ui.content.SimpleContact;
import com.welmerel.bizcal.ui.content.detailfragment.DetailManager;
import com.welmerel.bizcal.ui.content.detailfragment.DetailViewChangeListener;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.history.HistoryDialogFragment;
import com.welmerel.bizcal.ui.dialogs.progressdialog.ContactGroupLoaderAsyncTask;
import com.welmerel.bizcal.ui.dialogs.progressdialog.ContactGroupLoaderProgressDialogFragment;
import com.welmerel.bizcal.util.DevicePerformance;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.firebase.analytics.ParameterKeys;
import com.welmerel.bizcal.util.firebase.analytics.ParameterValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Implements DetailManager.AsyncLoader, so the detail screen can call load and then hand the
 * Result to showData. It also handles clicks on the three response buttons and the email-all
 * button, and item picks from the autocomplete dropdown.
 */
public class AttendeeCard extends LinearLayout implements DetailManager.AsyncLoader<Event, AttendeeCard.Result>, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Called after the user's own response is saved. It receives a cloned instance event when only
     * one occurrence of a series changed, and the card's own event otherwise.
     */
    public interface AttendeeStatusListener {
        void onSelfAttendeeStatusChanged(Event affectedEvent);
    }

    /**
     * Receives the live mAttendees list, not a copy, after every refresh in updateView and after
     * every removedAttendee.
     */
    public interface AttendeesChangedListener {
        void onAttendeesChanged(ArrayList<EventAttendee> attendees);
    }

    private ScrollView mScrollView;
    private View mDivider;
    private TextView mAttendingHeadline;
    private View mAttendingLayout;
    private FrameLayout mAttendingYesButton;
    private FrameLayout mAttendingMaybeButton;
    private FrameLayout mAttendingNoButton;
    private TextView mOrganizerHeader;
    private LinearLayout mOrganizerContainer;
    private TextView mOrganizerNotHeader;
    private LinearLayout mOrganizerNotContainer;
    private TextView mYesHeader;
    private LinearLayout mYesContainer;
    private TextView mMaybeHeader;
    private LinearLayout mMaybeContainer;
    private TextView mNoHeader;
    private LinearLayout mNoContainer;
    private TextView mInvitedHeader;
    private LinearLayout mInvitedContainer;
    private View mBottomDivider;
    private View mEmailAll;
    /**
     * Created only in setEventDetail, and load uses it, so load needs setEventDetail to have run
     * on this card first.
     */
    private AsyncLayoutInflater mAsyncLayoutInflater;

    /**
     * These four add-control fields are looked up only in initAddContainer. mAddContainer stays
     * null on the detail screen, and performEnter and updateVisibility use that null as the sign
     * of detail mode.
     */
    private AutoCompleteTextView mTextViewAdd;
    private View mAddContainer;
    private View mHistoryButton;
    private View mContactsButton;

    /**
     * In edit mode this is the list passed to setEvent, changed in place by adds and removals. In
     * detail mode it is replaced by the list from showData and is null until then.
     */
    private ArrayList<EventAttendee> mAttendees;
    /**
     * Attendees removed on the edit screen, kept so the caller can delete them later. It is
     * created on the first removal unless setDeletedAttendees supplied one.
     */
    private ArrayList<EventAttendee> mDeletedAttendees;
    private BaseCollection mCollection;
    private Event mEvent;
    private AttendeeStatusListener mListener;
    private DetailViewChangeListener mDetailViewListener;
    /**
     * Set to true by setEvent and to false by setEventDetail. It decides which controls
     * updateVisibility shows and whether removedAttendee defers or performs the deletion.
     */
    public boolean mEditScreenMode;
    private BaseActivity mActivity;
    private Fragment mFragment;
    /**
     * Besides feeding the dropdown, this adapter holds the emails that count as already added;
     * disableEmail refreshes them and checkIfAttendeeIsOrganizerOrOwner queries them.
     */
    private ContactsEmailAdapter mContactsEmailAdapter;
    private AttendeesChangedListener mAttendeesChangedListener;

    public AttendeeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setDetailViewListener(DetailViewChangeListener listener) {
        mDetailViewListener = listener;
    }

    public void removeDetailViewListener() {
        mDetailViewListener = null;
    }

    /**
     * Inflates comp_attendee_card into this layout and caches the section views. The add controls
     * are left for initAddContainer, so a detail-only card never wires them up.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.comp_attendee_card, this, true);

        mScrollView = view.findViewById(R.id.attendee_card_scrollview);
        mDivider = view.findViewById(R.id.attendee_card_divider);
        mAttendingHeadline = view.findViewById(R.id.attendee_card_question);
        mAttendingLayout = view.findViewById(R.id.attendee_card_question_layout);
        mAttendingYesButton = view.findViewById(R.id.attendee_card_question_yes);
        mAttendingMaybeButton = view.findViewById(R.id.attendee_card_question_maybe);
        mAttendingNoButton = view.findViewById(R.id.attendee_card_question_no);

        mOrganizerHeader = view.findViewById(R.id.attendee_card_organizer);
        mOrganizerContainer = view.findViewById(R.id.attendee_card_organizer_container);
        mOrganizerNotHeader = view.findViewById(R.id.attendee_card_organizer_not);
        mOrganizerNotContainer = view.findViewById(R.id.attendee_card_organizer_not_container);
        mYesHeader = view.findViewById(R.id.attendee_card_yes);
        mYesContainer = view.findViewById(R.id.attendee_card_yes_container);
        mMaybeHeader = view.findViewById(R.id.attendee_card_maybe);
        mMaybeContainer = view.findViewById(R.id.attendee_card_maybe_container);
        mNoHeader = view.findViewById(R.id.attendee_card_no);
        mNoContainer = view.findViewById(R.id.attendee_card_no_container);
        mInvitedHeader = view.findViewById(R.id.attendee_card_invited);
        mInvitedContainer = view.findViewById(R.id.attendee_card_invited_container);
        mBottomDivider = view.findViewById(R.id.attendee_card_bottom_divider);
        mEmailAll = view.findViewById(R.id.attendee_card_email);

        mAttendingYesButton.setOnClickListener(this);
        mAttendingMaybeButton.setOnClickListener(this);
        mAttendingNoButton.setOnClickListener(this);
        mEmailAll.setOnClickListener(this);
    }

    public void performEnter() {
        if (mAddContainer == null) {
            return;
        }

        String text = mTextViewAdd.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (text.contains(" ") || text.contains(",") || text.contains(";")) {
                boolean attendeeAdded = false;
                boolean invalidEmails = false;
                // The split is on single characters, so ", " leaves an empty token between the
                // comma and the space; the isEmpty check below drops it.
                String[] emails = text.split("[ ,;]");
                for (String email : emails) {
                    if (email.isEmpty()) {
                        continue;
                    }
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        invalidEmails = true;
                    } else if (!checkIfAttendeeIsOrganizerOrOwner(email, false)) {
                        if (addNewAttendee(email, email, null)) {
                            attendeeAdded = true;
                        }
                    }
                }
                // updateView clears the field, so only the branch where nothing was added has to
                // clear it itself.
                if (attendeeAdded) {
                    updateView();
                    if (invalidEmails) {
                        Toast.makeText(mActivity, R.string.invalid_email, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mTextViewAdd.setText("");
                    if (invalidEmails) {
                        Toast.makeText(mActivity, R.string.invalid_email, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.contact_already_invited, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // A single address takes the stricter path, which validates it against the email
                // pattern and shows its own toasts.
                checkSingleAttendee(text, text, null);
            }
        }
    }

    /**
     * Edit entry point that loads attendees through the content resolver. It keeps the collection
     * so that updateAttendeeItems can find the owner account of synced calendars.
     */
    public void setEventEdit(final BaseActivity activity, Event event, BaseCollection collection) {
        mActivity = activity;
        ArrayList<EventAttendee> attendees = event.getAttendees(getContext().getContentResolver());
        setEvent(event, attendees, collection);
    }

    /**
     * Edit entry point that reuses a given attendee list and reads from the content resolver only
     * when that list is null. The collection is null here, so the owner account always comes from
     * the event.
     */
    public void setEventEdit(final BaseActivity activity, Fragment fragment, Event event, ArrayList<EventAttendee> attendees) {
        mActivity = activity;
        mFragment = fragment;
        ArrayList<EventAttendee> recAttendees = attendees != null ? attendees : event.getAttendees(getContext().getContentResolver());
        setEvent(event, recAttendees, null);
    }

    /**
     * Stores state only; nothing is rendered until showData runs. mAttendees keeps its earlier
     * value, which is null on a fresh card.
     */
    public void setEventDetail(final BaseActivity activity, Fragment fragment, Event event) {
        mActivity = activity;
        mFragment = fragment;
        mEvent = event;
        mEditScreenMode = false;
        mAsyncLayoutInflater = new AsyncLayoutInflater(activity);
    }

    /**
     * The order matters: initAddContainer must run before updateVisibility, which checks
     * mAddContainer, and mAttendees must be set before updateAttendeeItems reads it.
     */
    private void setEvent(Event event, ArrayList<EventAttendee> attendees, BaseCollection collection) {
        mEvent = event;
        mAttendees = attendees;
        mCollection = collection;
        mEditScreenMode = true;

        initAddContainer();
        updateVisibility();
        updateQuestions(mEvent);
        updateAttendeeItems();
    }

    /**
     * Runs its body once, so later setEvent calls reuse the same views and adapter. The adapter
     * starts with the current attendee emails, so those already show as disabled.
     */
    private void initAddContainer() {
        if (mAddContainer != null) {
            return;
        }

        mAddContainer = findViewById(R.id.attendee_card_add_container);
        mAddContainer.setVisibility(View.VISIBLE);
        mTextViewAdd = findViewById(R.id.attendee_card_add);
        mHistoryButton = findViewById(R.id.attendee_card_history);
        mContactsButton = findViewById(R.id.attendee_card_add_from_contacts);

        mContactsEmailAdapter = new ContactsEmailAdapter(getContext(), attendeeListToEmailList());

        mTextViewAdd.setAdapter(mContactsEmailAdapter);
        // The key action is not checked, so this runs for both the down and the up event of Enter.
        // Every path of the first call clears the field, so the second call finds it empty and
        // does nothing. Returning false lets the default key handling continue.
        mTextViewAdd.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                performEnter();
            }
            return false;
        });
        mTextViewAdd.setOnItemClickListener(this);
        initContactsButton();

        mHistoryButton.setOnClickListener(v -> {
            mActivity.getFireBase().logEventClickOnButtons(mActivity, ParameterKeys.EDIT_ACTIVITY, ParameterValues.ATTENDEE_CARD_HISTORY);
            // The history dialog returns its choice through fillAttendees.
            HistoryDialogFragment.showDialog(mActivity, mFragment, "TAG:history.dialog.fragment.attendees", this::fillAttendees);
        });
    }

    /**
     * Expects two arrays in the bundle, names and mails, read by the same index, so they are taken
     * to have equal length. With several entries, each address only gets addNewAttendee's '@'/'.'
     * check and is skipped silently when it is a duplicate or the organizer. With one entry,
     * checkSingleAttendee validates it and shows toasts.
     */
    public void fillAttendees(Bundle result) {
        if (result != null) {
            String[] names = result.getStringArray("content_attendee_names");
            String[] mails = result.getStringArray("content_attendee_mails");
            if (names == null || mails == null) {
                return;
            }

            if (mails.length > 1) {
                boolean attendeeAdded = false;
                for (int i = 0; i < names.length; i++) {
                    if (!checkIfAttendeeIsOrganizerOrOwner(mails[i], false)) {
                        if (addNewAttendee(mails[i], names[i], null)) {
                            attendeeAdded = true;
                        }
                    }
                }

                if (attendeeAdded) {
                    updateView();
                } else {
                    Toast.makeText(mActivity, R.string.contact_already_invited, Toast.LENGTH_SHORT).show();
                }
            } else {
                checkSingleAttendee(mails[0], names[0], null);
            }
        }
    }

    /**
     * Branches on the row kind the adapter reports. A history row holds encoded content in column
     * 2, which HistoryItem parses. A contact row holds name, email and thumbnail in columns 1 to
     * 3. A group row holds its id in column 0 and its member count as a string in column 2.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Cursor cursor = ((Cursor) mContactsEmailAdapter.getItem(position));
        if (ContactsEmailAdapter.isCursorOfTypeAttendee(cursor)) {
            // history
            String attendee = cursor.getString(2);
            if (attendee != null) {
                String email = HistoryItem.getEmailFromContent(attendee);
                if (email != null) {
                    checkSingleAttendee(email, HistoryItem.getNameFromContent(attendee), null);
                }
            }
        } else if (ContactsEmailAdapter.isCursorOfTypeContact(cursor)) {
            // email or name
            checkSingleAttendee(cursor.getString(2), cursor.getString(1), cursor.getString(3));
        } else if (ContactsEmailAdapter.isCursorOfTypeGroup(cursor)) {
            mTextViewAdd.setText("");

            int size = Integer.parseInt(cursor.getString(2));
            boolean showAsyncDialog;

            // The threshold for showing a progress dialog depends on device performance. For
            // example, a 40-member group exceeds the MEDIUM limit of 30 and gets the dialog, but
            // stays within the HIGH limit of 50 and loads in the background. Both branches deliver
            // their result to addSimpleContactsFromTask.
            switch (DevicePerformance.getDevicePerformanceLevel(mActivity)) {
                case HIGH:
                    showAsyncDialog = size > 50;
                    break;
                case MEDIUM:
                    showAsyncDialog = size > 30;
                    break;
                case LOW:
                    showAsyncDialog = size > 10;
                    break;
                default:
                    showAsyncDialog = false;
            }

            if (showAsyncDialog) {
                ContactGroupLoaderProgressDialogFragment.showDialog(mActivity, mFragment, "TAG:progress.dialog.fragment.simple.contacts", R.string.cancel, R.string.ok, size, false,
                        mActivity.getString(R.string.loading_contacts), this::addSimpleContactsFromTask, cursor.getInt(0));
            } else {
                new ContactGroupLoaderAsyncTask(mActivity, cursor.getInt(0), this::addSimpleContactsFromTask)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            }
        }
    }

    /**
     * Varargs callback for both group loaders. It acts only when the first element is a List,
     * which is cast unchecked to SimpleContact.
     */
    public void addSimpleContactsFromTask(Object... result) {
        if ((result != null) && (result[0] instanceof List)) {
            addSimpleContacts((List<SimpleContact>) result[0]);
        }
    }

    /**
     * Group members skip the email pattern check and are filtered only by the organizer, owner and
     * duplicate checks, with no toast for each one. There is one refresh at the end, and a toast
     * when the group added nobody new.
     */
    private void addSimpleContacts(List<SimpleContact> selectedContacts) {
        if (selectedContacts != null) {
            boolean attendeeAdded = false;
            for (SimpleContact contact : selectedContacts) {
                if (!checkIfAttendeeIsOrganizerOrOwner(contact.getEmail(), false)) {
                    if (addNewAttendee(contact.getEmail(), contact.getName(), contact.getPhotoThumbnailUri())) {
                        attendeeAdded = true;
                    }
                }
            }

            if (attendeeAdded) {
                updateView();
            } else {
                Toast.makeText(mActivity, R.string.all_contacts_of_group_added, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Validates the address against Android's EMAIL_ADDRESS pattern, then runs the organizer,
     * owner and duplicate checks with toasts on. The field is cleared on every failure path here,
     * and by updateView on success.
     */
    private void checkSingleAttendee(String email, String name, String thumbnail) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mTextViewAdd.setText("");
            Toast.makeText(mActivity, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkIfAttendeeIsOrganizerOrOwner(email, true)) {
            if (addNewAttendee(email, name, thumbnail)) {
                updateView();
            } else {
                mTextViewAdd.setText("");
                Toast.makeText(mActivity, R.string.contact_already_invited, Toast.LENGTH_SHORT).show();
            }
        } else {
            mTextViewAdd.setText("");
        }
    }

    /**
     * Returns true when the address equals the event's owner account or organizer, or when the
     * adapter has it marked as already added. The comparisons use exact String.equals, so an
     * address differing only in letter case counts as new.
     */
    private boolean checkIfAttendeeIsOrganizerOrOwner(String email, boolean showInfo) {
        if ((mEvent.getOwnerAccount() != null) && mEvent.getOwnerAccount().equals(email)) {
            if (showInfo) {
                Toast.makeText(mActivity, R.string.contact_already_invited, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        if (mEvent.getOrganizer() != null && mEvent.getOrganizer().equals(email)) {
            if (showInfo) {
                Toast.makeText(mActivity, R.string.contact_already_invited, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        // mContactsEmailAdapter exists only after initAddContainer, so every caller of this method
        // must be on the edit path.
        if (mContactsEmailAdapter.isItemDisabled(email)) {
            if (showInfo) {
                Toast.makeText(mActivity, R.string.contact_already_invited, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return false;
    }

    private boolean addNewAttendee(String email, String name, String thumbnail) {
        if (!TextUtils.isEmpty(email)) {
            int posAt = email.indexOf("@");
            int posPoint = email.indexOf(".", posAt);
            if (posAt != -1 && posPoint > posAt && attendeeIsNotAddedYet(email)) {
                EventAttendee newAttendee = EventAttendee.initAttendeeFromData(email, name, thumbnail);
                mAttendees.add(newAttendee);
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a ready-made attendee. A match with the organizer, owner or a disabled address shows a
     * toast; a duplicate caught only by the list scan is ignored without one.
     */
    public void addAttendeeAndUpdateView(EventAttendee attendee) {
        if (!checkIfAttendeeIsOrganizerOrOwner(attendee.getEmail(), true) && attendeeIsNotAddedYet(attendee.getEmail())) {
            mAttendees.add(attendee);
            updateView();
        }
    }

    /**
     * A linear scan with exact matching; attendees with a null email never match.
     */
    private boolean attendeeIsNotAddedYet(String email) {
        for (EventAttendee attendee : mAttendees) {
            if ((attendee.getEmail() != null) && attendee.getEmail().equals(email)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The adapter is updated first, so the new addresses show as disabled in the dropdown. The
     * scroll is posted to run after the upcoming layout, when the added rows have a height.
     */
    private void updateView() {
        disableEmail();
        mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
        updateVisibility();
        updateAttendeeItems();
        mTextViewAdd.setText("");

        if (mAttendeesChangedListener != null) {
            mAttendeesChangedListener.onAttendeesChanged(mAttendees);
        }
    }

    /**
     * Can run before initAddContainer, so it looks the field up itself; initAddContainer later
     * assigns the same view again. setRawInputType changes the keyboard type without changing how
     * the text is shown.
     */
    public void hideSystemAutoSuggestions() {
        if (mTextViewAdd == null) {
            mTextViewAdd = findViewById(R.id.attendee_card_add);
        }
        mTextViewAdd.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    private void disableEmail() {
        mContactsEmailAdapter.setEmailsToDisable(attendeeListToEmailList());
    }

    /**
     * Returns null while mAttendees is unset; null attendee emails become null entries in the
     * list.
     */
    private List attendeeListToEmailList() {
        List<String> disabledEmailsList = null;
        if (mAttendees != null) {
            disabledEmailsList = new ArrayList<>();
            for (EventAttendee attendee : mAttendees) {
                disabledEmailsList.add(attendee.getEmail());
            }
        }

        return disabledEmailsList;
    }

    public ArrayList<EventAttendee> getDeletedAttendees() {
        return mDeletedAttendees;
    }

    public ArrayList<EventAttendee> getAttendees() {
        return mAttendees;
    }

    public void setDeletedAttendees(ArrayList<EventAttendee> deletedAttendees) {
        mDeletedAttendees = deletedAttendees;
    }

    /**
     * Needs mDeletedAttendees to exist already, either from setDeletedAttendees or from an earlier
     * removedAttendee.
     */
    public void addToDeletedAttendees(ArrayList<EventAttendee> deletedAttendees) {
        mDeletedAttendees.addAll(deletedAttendees);
    }

    public void setListener(AttendeeStatusListener listener) {
        mListener = listener;
    }

    /**
     * The contact picker button is shown only when contacts permission is granted and the
     * linked-contact privacy declaration has been shown. updateVisibility calls this again, so the
     * button can appear later. The pick comes back through onActivityResult_2 under the same
     * request code.
     */
    private void initContactsButton() {
        if (PermissionGroupHelper.hasContactsPermission(mActivity) && PrivacyHelper.hasPrivacyDeclarationBeenShown(mActivity, PrivacyHelper.DeclarationType.LINKED_CONTACT)) {
            mContactsButton.setVisibility(View.VISIBLE);
            mContactsButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                try {
                    mActivity.startActivityForResult(intent, 431723);
                } catch (ActivityNotFoundException e) {
                    LogUtil.logException(e);
                }
            });
        } else {
            mContactsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs two queries. The first reads the picked email row for the address and the contact id;
     * the second reads that contact's display name and thumbnail. contactId stays 0 when no
     * address was found, and then nothing is added and no toast is shown.
     */
    private void addAttendeeFromContactPickIntent(Intent data) {
        long contactId = 0;
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        String email = null;

        String[] projection = {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID};

        try (Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                if (columnIndex != -1) {
                    email = cursor.getString(columnIndex);
                }
                if (!TextUtils.isEmpty(email)) {
                    columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                    if (columnIndex != -1) {
                        contactId = cursor.getLong(columnIndex);
                    }
                }
            }
        }

        if (contactId != 0) {
            String name = null;
            String photoThumbnailUri = null;

            projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

            try (Cursor cursor = mActivity.getContentResolver().query(contactUri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int thumbIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                    if (columnIndex != -1) {
                        name = cursor.getString(columnIndex);
                    }
                    if (thumbIndex != -1) {
                        photoThumbnailUri = cursor.getString(thumbIndex);
                    }
                }
            }

            checkSingleAttendee(email, name, photoThumbnailUri);
        }
    }

    /**
     * On the edit screen the card is visible only if the event allows inviting, and the response
     * row and email button are hidden. On the detail screen the whole card is hidden when the
     * account or the attendee list is missing, when the list is empty, or when the user organizes
     * the event and the only attendee is themselves.
     */
    private void updateVisibility() {
        if (mAddContainer != null) {
            initContactsButton();
            mHistoryButton.setVisibility(View.VISIBLE);
            Util.setTooltipText(mHistoryButton, mHistoryButton.getContentDescription());
        }

        if (mEditScreenMode) { // edit screen: add container, no questions
            setVisibility(mEvent.isCanInvite() ? View.VISIBLE : View.GONE);
            mAttendingHeadline.setVisibility(View.GONE);
            mAttendingLayout.setVisibility(View.GONE);
            mBottomDivider.setVisibility(View.GONE);
            mEmailAll.setVisibility(View.GONE);
        } else { // detail screen: questions and e-mail button
            // Starts as the organizer flag and is overwritten below; only its final value, "hide
            // the card", is used.
            boolean isJustCreatedNonOrganizerEvent = mEvent.isOrganizer();
            boolean canRespond = mEvent.isCanRespond();

            if ((mEvent.getAccountName() == null) || (mAttendees == null)) {
                canRespond = false;
                isJustCreatedNonOrganizerEvent = true;
            } else {
                // For example, an organizer whose single attendee equals the account name gets a
                // hidden card; the same single attendee on an event the user did not organize
                // leaves the card visible.
                boolean onlyExistingAttendeeIsSelf = (mAttendees.size() == 1) && (mAttendees.get(0).getEmail() != null)
                        && ((mAttendees.get(0).getEmail().equals(mEvent.getAccountName()) || mAttendees.get(0).getEmail().equals(mEvent.getOwnerAccount())));

                isJustCreatedNonOrganizerEvent = mAttendees.isEmpty() || (isJustCreatedNonOrganizerEvent && onlyExistingAttendeeIsSelf);
            }

            setVisibility(isJustCreatedNonOrganizerEvent ? View.GONE : View.VISIBLE);
            mAttendingHeadline.setVisibility(canRespond ? View.VISIBLE : View.GONE);
            mAttendingLayout.setVisibility(canRespond ? View.VISIBLE : View.GONE);
            mBottomDivider.setVisibility(View.VISIBLE);
            mEmailAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from the event's self status, then prefers the status of the attendee row matching
     * the account name or owner account. It reads attendees fresh from the content resolver rather
     * than from mAttendees, so it shows the saved state. A status other than 1, 4 or 2 leaves all
     * three buttons unchecked.
     */
    private void updateQuestions(Event event) {
        String eventAccount = event.getAccountName();
        if (eventAccount == null) {
            return;
        }

        int attendeeStatus = event.getSelfAttendeeStatus();
        ArrayList<EventAttendee> attendees = event.getAttendees(getContext().getContentResolver());
        String ownerAccount = event.getOwnerAccount();
        // take the own status from the attendee list if present
        EventAttendee attendEvent = null;
        for (EventAttendee attendee : attendees) {
            if ((attendee.getEmail() != null) && (attendee.getEmail().equals(eventAccount) || attendee.getEmail().equals(ownerAccount))) {
                attendEvent = attendee;
                break;
            }
        }

        if (attendEvent != null) {
            attendeeStatus = attendEvent.getStatus();
        }

        // status: 1 accepted, 4 tentative, 2 declined
        ((RadioButton) mAttendingYesButton.getChildAt(0)).setChecked(attendeeStatus == 1);
        ((RadioButton) mAttendingMaybeButton.getChildAt(0)).setChecked(attendeeStatus == 4);
        ((RadioButton) mAttendingNoButton.getChildAt(0)).setChecked(attendeeStatus == 2);
    }

    /**
     * Rebuilds the six sections from mAttendees and leaves out the owner's own entry. For synced
     * collections the owner account comes from the calendar, with the sync suffix removed by
     * UserManagerHelper.
     */
    private void updateAttendeeItems() {
        if (mEvent.getAccountName() == null) {
            return;
        }

        ArrayList<EventAttendee> organizers = new ArrayList<>();
        ArrayList<EventAttendee> organizersNot = new ArrayList<>();
        ArrayList<EventAttendee> yes = new ArrayList<>();
        ArrayList<EventAttendee> maybe = new ArrayList<>();
        ArrayList<EventAttendee> no = new ArrayList<>();
        ArrayList<EventAttendee> invited = new ArrayList<>();

        String ownerAccount;
        if ((mCollection instanceof CalendarModel) && mCollection.isMsSyncCollection()) {
            CalendarModel cal = (CalendarModel) mCollection;
            ownerAccount = UserManagerHelper.getSyncAccountNameWithoutSuffix(cal.getOwnerAccount());
        } else {
            ownerAccount = mEvent.getOwnerAccount();
        }

        boolean foundAttendees = false;
        for (EventAttendee attendee : mAttendees) {
            // An attendee with a null email is never taken for the owner, so it always gets a
            // section.
            if ((attendee.getEmail() == null) || !attendee.getEmail().equals(ownerAccount)) {
                // relationship 2: organizer
                if (attendee.getRelationship() == 2) {
                    if (attendee.getStatus() == 1) {
                        organizers.add(attendee);
                    } else {
                        organizersNot.add(attendee);
                        // An organizer who has not accepted skips setting foundAttendees. If such
                        // an organizer is the only other attendee, the divider stays hidden.
                        continue;
                    }
                } else if (attendee.getStatus() == 1) {
                    yes.add(attendee);
                } else if (attendee.getStatus() == 4) {
                    maybe.add(attendee);
                } else if (attendee.getStatus() == 2) {
                    no.add(attendee);
                } else {
                    invited.add(attendee);
                }
                foundAttendees = true;
            }
        }

        mOrganizerContainer.removeAllViews();
        mOrganizerNotContainer.removeAllViews();
        mYesContainer.removeAllViews();
        mMaybeContainer.removeAllViews();
        mNoContainer.removeAllViews();
        mInvitedContainer.removeAllViews();

        mDivider.setVisibility(foundAttendees ? View.VISIBLE : View.GONE);

        updateAttendeeCategory(organizers, mOrganizerContainer, mOrganizerHeader);
        updateAttendeeCategory(organizersNot, mOrganizerNotContainer, mOrganizerNotHeader);
        updateAttendeeCategory(yes, mYesContainer, mYesHeader);
        updateAttendeeCategory(maybe, mMaybeContainer, mMaybeHeader);
        updateAttendeeCategory(no, mNoContainer, mNoHeader);
        updateAttendeeCategory(invited, mInvitedContainer, mInvitedHeader);
    }

    /**
     * Edit-path renderer. Each item is built against its section container, and this overload
     * calls no addView itself. An empty section is hidden together with its header.
     */
    private void updateAttendeeCategory(ArrayList<EventAttendee> attendees, ViewGroup parent, View header) {
        if (!attendees.isEmpty()) {
            for (EventAttendee attendee : attendees) {
                AttendeeCardItem item = new AttendeeCardItem(getContext(), parent);
                item.setEventAttendee(this, attendee, mEvent);
            }

            parent.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
        } else {
            parent.setVisibility(GONE);
            header.setVisibility(GONE);
        }
    }

    /**
     * Drops one attendee. The adapter's disabled list and the event's has-attendees flag are
     * updated first. removeView is called on every section because the method does not track which
     * section holds the row; for the others it has no effect. The sections are then rebuilt.
     */
    public void removedAttendee(LinearLayout layout, EventAttendee attendee) {
        mAttendees.remove(attendee);
        disableEmail();
        mEvent.setHasAttendees(!mAttendees.isEmpty());

        mOrganizerContainer.removeView(layout);
        mOrganizerNotContainer.removeView(layout);
        mYesContainer.removeView(layout);
        mMaybeContainer.removeView(layout);
        mNoContainer.removeView(layout);
        mInvitedContainer.removeView(layout);

        updateVisibility();
        updateAttendeeItems();

        // Edit mode defers deletion to the caller through getDeletedAttendees; detail mode deletes
        // the attendee right away.
        if (mEditScreenMode) { // edit screen: keep deleted attendees
            if (mDeletedAttendees == null) {
                mDeletedAttendees = new ArrayList<>();
            }
            mDeletedAttendees.add(attendee);
        } else { // detail screen: delete immediately
            attendee.delete(getContext());
        }

        if (mAttendeesChangedListener != null) {
            mAttendeesChangedListener.onAttendeesChanged(mAttendees);
        }
    }

    /**
     * For a recurring event with a sync id and a hosting fragment, a list dialog (request 43) asks
     * whether the change covers this instance or all of them. The button id travels as the
     * untouched value so that onActivityResult_2 can recover which button was pressed. Every other
     * case changes the whole series.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.attendee_card_email) {
            Util.emailAll(mEvent, getContext(), mFragment, mActivity, false);
        } else if ((v.getId() == R.id.attendee_card_question_yes) || (v.getId() == R.id.attendee_card_question_maybe)
                || (v.getId() == R.id.attendee_card_question_no)) {
            if (!TextUtils.isEmpty(mEvent.getRrule()) && (mEvent.getSyncId() != null) && (mFragment != null)) {
                String[] items = new String[]{mFragment.getString(R.string.delete_recurring_single_selected), mFragment.getString(R.string.delete_recurring_single_all)};
                String title = mFragment.getString(R.string.edit_recurring, mEvent.getTitle());
                Bundle bundle = ListPickerDialogFragment.createBundle(title, items);
                DialogActivity.open(mFragment, 43, ListPickerDialogFragment.class, bundle, new String[]{String.valueOf(v.getId())});
            } else {
                questionChanged(v.getId(), 2);
            }
        }
    }

    /**
     * @param whichList 2 changes the whole series, any other value only the selected instance
     */
    private void questionChanged(int id, int whichList) {
        // The status codes written here are the ones updateQuestions and the attendee sections
        // read back: yes 1, maybe 4, no 2.
        int status;
        if (id == R.id.attendee_card_question_yes) {
            status = 1;
        } else if (id == R.id.attendee_card_question_maybe) {
            status = 4;
        } else if (id == R.id.attendee_card_question_no) {
            status = 2;
        } else {
            // A missing button-id extra in onActivityResult_2 leaves the id at 0 and ends here.
            throw new IllegalArgumentException("illegal view");
        }

        // Searches a freshly loaded attendee list for the user's own row, matching on the account
        // name or the owner account.
        ArrayList<EventAttendee> attendees = mEvent.getAttendees(getContext().getContentResolver());

        String accountName = mEvent.getAccountName();
        String ownerAccount = mEvent.getOwnerAccount();

        EventAttendee selfAttendee = null;
        for (EventAttendee attendee : attendees) {
            if ((attendee.getEmail() != null) && (attendee.getEmail().equals(accountName) || attendee.getEmail().equals(ownerAccount))) {
                selfAttendee = attendee;
                break;
            }
        }

        // With no own row, a placeholder with id -1 is made from the owner account and added to
        // the local list, so it can be saved below.
        if (selfAttendee == null) {
            selfAttendee = new EventAttendee();
            selfAttendee.setAttendeeId(-1);
            selfAttendee.setEventId(mEvent.getItemId());
            selfAttendee.setName("");
            selfAttendee.setEmail(ownerAccount);
            selfAttendee.setType(0);
            attendees.add(selfAttendee);
        }

        selfAttendee.setStatus(status);
        // Relationship 2 marks the organizer, matching the check in updateAttendeeItems and load.
        selfAttendee.setRelationship(mEvent.isOrganizer() ? 2 : 1);

        if (whichList != 2) {
            // single instance: save a cloned event with the new status
            Event newEvent = (Event) mEvent.cloneItem(getContext(), true, true, true);
            newEvent.setSelfAttendeeStatus(status);
            newEvent.setDtstart(newEvent.getBegin());
            newEvent.setDtend(newEvent.getEnd());
            newEvent.setDuration("P" + (newEvent.getEnd() - newEvent.getBegin()) / 1000 + "S");
            newEvent.save(getContext(), 0, null);
            updateQuestions(newEvent);
            if (mListener != null) {
                mListener.onSelfAttendeeStatusChanged(newEvent);
            }
        } else {
            // A whole-series change updates the event's self status and saves only the user's own
            // attendee row.
            mEvent.setSelfAttendeeStatus(status);
            updateQuestions(mEvent);
            selfAttendee.save(getContext());
            if (mListener != null) {
                mListener.onSelfAttendeeStatusChanged(mEvent);
            }
        }
    }

    /**
     * The host forwards results here. It returns true for the card's three request codes, even
     * when the result was cancelled, and false for any other code so the host can handle it.
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent resultIntent) {
        if (requestCode == 1125) {
            if (resultCode == Activity.RESULT_OK) {
                String untouchedValue1 = resultIntent.getStringExtra("untouched_value_1");
                String untouchedValue2 = resultIntent.getStringExtra("untouched_value_2");
                String title = resultIntent.getStringExtra("title");
                if (untouchedValue2 == null) {
                    untouchedValue2 = "";
                }
                // A title equal to the own-message label is treated as no title.
                if ((title == null) || title.equals(getContext().getString(R.string.own_message))) {
                    title = "";
                }
                Util.emailAllImpl(untouchedValue1, untouchedValue2, title, this.getContext());
            }
            return true;
        } else if (requestCode == 43) {
            if (resultCode == Activity.RESULT_OK) {
                String untouchedValue = resultIntent.getStringExtra("untouched_value_1");
                int selected_position = resultIntent.getIntExtra("selected_position", 0);
                int id = 0;
                if (untouchedValue != null) {
                    id = Integer.parseInt(untouchedValue);
                }
                // Position 0 is the first dialog item, the selected instance, and maps to a
                // single-instance change; any other position maps to the whole series (2).
                questionChanged(id, selected_position == 0 ? 0 : 2);
            }
            return true;
        } else if (requestCode == 431723) {
            if (resultCode == Activity.RESULT_OK) {
                addAttendeeFromContactPickIntent(resultIntent);
            }
            return true;
        }
        return false;
    }

    @Override
    public Result load(Context context, Event event) {
        if (event.getAccountName() == null) {
            return null;
        }

        Result result = new Result();

        result.attendees = event.getAttendees(context.getContentResolver());

        String ownerAccount = event.getOwnerAccount();
        List<String> emails = new ArrayList<>();
        int size = 0;
        for (EventAttendee attendee : result.attendees) {
            if ((attendee.getEmail() == null) || !attendee.getEmail().equals(ownerAccount)) {
                if (attendee.getRelationship() == 2) {
                    if (attendee.getStatus() == 1) {
                        result.organizers.add(attendee);
                    } else {
                        result.organizersNot.add(attendee);
                    }
                } else {
                    if (attendee.getStatus() == 1) {
                        result.yes.add(attendee);
                    } else if (attendee.getStatus() == 4) {
                        result.maybe.add(attendee);
                    } else if (attendee.getStatus() == 2) {
                        result.no.add(attendee);
                    } else {
                        result.invited.add(attendee);
                    }
                }

                emails.add(attendee.getEmail());
                size++;
            }
        }

        // When no organizer row exists and the event names an organizer other than the owner, a
        // placeholder organizer is added. It counts toward size but its email is not added to the
        // badge lookup.
        if (result.organizers.isEmpty() && result.organizersNot.isEmpty() && !TextUtils.isEmpty(event.getOrganizer())
                && !(event.getOrganizer().equals(ownerAccount))) {
            // if organizer doesn't exist in organizer list
            EventAttendee organizer = new EventAttendee();
            organizer.setRelationship(2);
            organizer.setEmail(event.getOrganizer());
            organizer.setName(event.getOrganizer());
            result.organizers.add(organizer);

            size++;
        }

        // For example, three non-owner attendees plus a placeholder organizer give size 4: four
        // inflations, and the latch waits for four callbacks. AsyncLayoutInflater delivers its
        // callbacks on the main thread, so load must run off it or await never returns.
        final CountDownLatch latch = new CountDownLatch(size);
        for (int i = 0; i < size; i++) {
            // The container is passed only for layout parameters; AsyncLayoutInflater does not
            // attach the inflated view, and showData adds it later.
            mAsyncLayoutInflater.inflate(R.layout.activity_editevent_contact, mInvitedContainer, (view, resid, root) -> {
                LinearLayout itemLayout = view.findViewById(R.id.editevent_event_contact_layout);
                result.itemLayouts.add(itemLayout);
                latch.countDown();
            });
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            LogUtil.logException(e);
        }

        result.badgeContent = Util.getContactBadgeContents(context, emails.toArray(new String[size]));

        return result;
    }

    @Override
    public void showData(Result result) {
        if (result != null) {
            mEvent.setAttendees(result.attendees);
            mAttendees = result.attendees;
        }

        if (mDetailViewListener != null) {
            mDetailViewListener.onViewVisible(this);

            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself first, so onDetailViewChanged runs only once, after the first
                    // layout pass that follows showData.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (mDetailViewListener != null) {
                        mDetailViewListener.onDetailViewChanged();
                    }
                }
            });
        }

        updateVisibility();
        updateQuestions(mEvent);

        if (result != null) {
            // All row layouts come from one resource and are interchangeable. What matters is that
            // the total taken by the six calls equals the number inflated in load.
            mOrganizerContainer.removeAllViews();
            mOrganizerNotContainer.removeAllViews();
            mYesContainer.removeAllViews();
            mMaybeContainer.removeAllViews();
            mNoContainer.removeAllViews();
            mInvitedContainer.removeAllViews();

            updateAttendeeCategory(result.invited, result.itemLayouts, result.badgeContent, mInvitedContainer, mInvitedHeader);
            updateAttendeeCategory(result.organizers, result.itemLayouts, result.badgeContent, mOrganizerContainer, mOrganizerHeader);
            updateAttendeeCategory(result.organizersNot, result.itemLayouts, result.badgeContent, mOrganizerNotContainer, mOrganizerNotHeader);
            updateAttendeeCategory(result.yes, result.itemLayouts, result.badgeContent, mYesContainer, mYesHeader);
            updateAttendeeCategory(result.maybe, result.itemLayouts, result.badgeContent, mMaybeContainer, mMaybeHeader);
            updateAttendeeCategory(result.no, result.itemLayouts, result.badgeContent, mNoContainer, mNoHeader);
        }
    }

    public void setAttendeesChangedListener(AttendeesChangedListener attendeesChangedListener) {
        mAttendeesChangedListener = attendeesChangedListener;
    }

    /**
     * Detail-path renderer. A badge entry holds the contact URI, the photo URI and the small photo
     * URI, in that order. Without an entry, the small photo falls back to a mailto: URI of the
     * address, or null for an attendee with no email. Each attendee takes the next pre-inflated
     * row from the front of itemLayouts and adds it to the section.
     */
    private void updateAttendeeCategory(ArrayList<EventAttendee> attendees, ArrayList<LinearLayout> itemLayouts, HashMap<String, Uri[]> badgeContents, ViewGroup parent,
                                        View header) {
        if (!attendees.isEmpty()) {
            for (EventAttendee attendee : attendees) {
                String email = attendee.getEmail();
                Uri[] uris = badgeContents.get(email);
                Uri contactUri = uris != null ? uris[0] : null;
                Uri photoUri = uris != null ? uris[1] : null;
                Uri smallPhotoUri = uris != null ? uris[2] : email != null ? Uri.fromParts("mailto", email, null) : null;
                LinearLayout itemLayout = itemLayouts.remove(0);

                AttendeeCardItem item = new AttendeeCardItem(getContext(), itemLayout);
                item.setEventAttendee(this, attendee, mEvent, smallPhotoUri, contactUri, photoUri);
                parent.addView(itemLayout);
            }

            parent.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
        } else {
            parent.setVisibility(GONE);
            header.setVisibility(GONE);
        }
    }

    /**
     * Carries what load gathers to showData: the full attendee list, the six groupings, the badge
     * map keyed by email and the unattached row layouts, one for each grouped attendee.
     */
    static class Result {
        HashMap<String, Uri[]> badgeContent;
        ArrayList<EventAttendee> attendees;
        ArrayList<EventAttendee> organizers = new ArrayList<>();
        ArrayList<EventAttendee> organizersNot = new ArrayList<>();
        ArrayList<EventAttendee> yes = new ArrayList<>();
        ArrayList<EventAttendee> maybe = new ArrayList<>();
        ArrayList<EventAttendee> no = new ArrayList<>();
        ArrayList<EventAttendee> invited = new ArrayList<>();
        ArrayList<LinearLayout> itemLayouts = new ArrayList<>();
    }
}

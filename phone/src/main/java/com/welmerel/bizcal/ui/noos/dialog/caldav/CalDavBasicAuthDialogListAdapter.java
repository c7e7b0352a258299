/*
 * Drives a multi-step CalDAV sign-in form shown as a RecyclerView with exactly two rows: a header
 * row and one content row whose visible widgets depend on mPage. Page 0 shows the provider list,
 * page 1 the URL field, page 2 email and password, and page 3 a progress indicator. The owning
 * fragment moves between pages with setPage and reports failures with setError, and each of these
 * rebinds both rows. Text watchers and the provider click handler copy user input into the
 * adapter's fields, some of which are also pushed to the fragment, and buildLoginIntent packs
 * those fields into an Intent. The is…Valid methods check only the field that belongs to the
 * current page.
 */
package com.welmerel.bizcal.ui.noos.dialog.caldav;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.CalDavUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.HintCardViewTextInputLayout;
import com.dorderex.noos.auth.android.caldav.CalDavProviderData;
import com.dorderex.noos.auth.android.caldav.CalDavProviders;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class CalDavBasicAuthDialogListAdapter extends ListAdapter {

    /**
     * Cast from the constructor's Activity and used for strings, drawables and showing the
     * keyboard.
     */
    private final BaseAuthActivity mActivity;
    private final CalDavBasicAuthDialogFragment mFragment;
    private final LayoutInflater mInflater;
    /**
     * Built once in the constructor and reattached on every bind, so its selected position
     * survives rebinding.
     */
    private final CalDavProvidersListAdapter mProvidersListAdapter;


    //item data
    private String mUrl;
    private String mEmail;
    private String mPassword;
    /**
     * Current step: 0 providers, 1 URL, 2 credentials, 3 progress; any other value hides all four
     * input sections.
     */
    private int mPage;
    /**
     * Error code: 1 to 6 select a message in onBindViewHolderItem, and 0 or any unmapped value
     * hides the error text; it is reset to 0 when the URL or email text changes.
     */
    private int mError;
    /**
     * Key of the chosen provider; the value "icloud" also shows the credentials hint on page 2.
     */
    private String mProvider;

    /**
     * Reports every pair of items as different, so list diffing never treats a row as unchanged;
     * the shown code refreshes rows with notifyDataSetChanged and never submits a list.
     */
    private static final DiffUtil.ItemCallback CALLBACK = new DiffUtil.ItemCallback() {

        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return false;
        }
    };

    /**
     * Requires activity to be a BaseAuthActivity, otherwise the cast throws ClassCastException;
     * the provider adapter is filled from the static provider table before the page is stored.
     */
    CalDavBasicAuthDialogListAdapter(Activity activity, CalDavBasicAuthDialogFragment fragment, int page) {
        super(CALLBACK);
        this.mActivity = (BaseAuthActivity) activity;
        this.mFragment = fragment;
        this.mInflater = LayoutInflater.from(activity);
        this.mProvidersListAdapter = new CalDavProvidersListAdapter(mActivity, getCalDavServiceItems());

        mPage = page;

        this.notifyDataSetChanged();
    }

    /**
     * Row ids equal positions, and with a fixed two-row list each id maps to one row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Layout resource ids double as view types, which lets onCreateViewHolder inflate the view
     * type directly.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.cal_dav_basic_auth_list_item_header;
        }
        return R.layout.cal_dav_basic_auth_list_item;
    }

    @Override
    public int getItemCount() {
        //list has always two items, a header and a page
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(viewType, parent, false);

        if (viewType == R.layout.cal_dav_basic_auth_list_item) {
            return new ViewHolderItem(view);
        } else if (viewType == R.layout.cal_dav_basic_auth_list_item_header) {
            return new ViewHolderHeader(view);
        }

        // Reached only if a view type other than the two layouts returned by getItemViewType
        // arrives.
        throw new IllegalArgumentException("Unknown ViewType: " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            onBindViewHolderItem((ViewHolderItem) holder);
        } else if (holder instanceof ViewHolderHeader) {
            onBindViewHolderHeaderItem((ViewHolderHeader) holder);
        }
    }

    /**
     * Rebuilds the whole content row from the adapter fields on every bind, so each setPage or
     * setError call reapplies visibility, focus and the error message.
     */
    private void onBindViewHolderItem(final ViewHolderItem holder) {
        holder.passwordContainer.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        // On pages 0, 1 and 3 exactly one section is visible, while page 2 shows email and
        // password together, plus the hint for iCloud.
        holder.providersList.setVisibility(mPage == 0 ? View.VISIBLE : View.GONE);
        holder.urlContainer.setVisibility(mPage == 1 ? View.VISIBLE : View.GONE);
        holder.credentialsHint.setVisibility(mPage == 2 && "icloud".equals(mProvider) ? View.VISIBLE : View.GONE);
        holder.emailContainer.setVisibility(mPage == 2 ? View.VISIBLE : View.GONE);
        holder.passwordContainer.setVisibility(mPage == 2 ? View.VISIBLE : View.GONE);
        holder.progressLayout.setVisibility(mPage == 3 ? View.VISIBLE : View.GONE);
        // Only the two text-entry pages take focus and open the keyboard; pages 0 and 3 leave
        // focus alone.
        switch (mPage) {
            case 1:
                holder.url.requestFocus();
                Util.showKeyboard(holder.url, mActivity);
                break;
            case 2:
                holder.email.requestFocus();
                Util.showKeyboard(holder.email, mActivity);
                break;
        }
        holder.providersList.setAdapter(mProvidersListAdapter);
        // Selecting a provider stores its base URL and key both here and in the fragment, checks
        // its radio button and enables the dialog's positive button; a null item changes nothing.
        holder.providersList.setOnItemClickListener((adapterView, view, position, id) -> {
            CalDavServiceItem serviceItem = mProvidersListAdapter.getItem(position);

            if (serviceItem != null) {
                mUrl = serviceItem.getUrl();
                mProvider = serviceItem.getProviderKey();
                mFragment.setUrl(mUrl);
                mFragment.setProvider(mProvider);
                mProvidersListAdapter.setSelectedPosition(position);
                mFragment.setIsPositiveButtonEnabled(true);
            }
        });

        holder.providersList.setOnTouchListener((v, event) -> {
            // Disallow the touch request for parent scroll on touch of child view
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false still lets the ListView handle the touch itself.
            return false;
        });

        // The hint string contains HTML markup; legacy mode parses it, and the movement method
        // makes its links respond to taps.
        holder.credentialsHint.setText(Html.fromHtml(mActivity.getString(R.string.cal_dav_basic_auth_credentials_hint_icloud), Html.FROM_HTML_MODE_LEGACY));
        holder.credentialsHint.setMovementMethod(LinkMovementMethod.getInstance());

        //handle password reveal button
        holder.passwordContainer.setEndIconOnClickListener(view -> {
            // The current input type decides the toggle: a hidden password field becomes a
            // visible-password field with the "visibility off" icon, and any other type switches
            // back to hidden with the "visibility" icon.
            if (holder.password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                holder.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                holder.passwordContainer.setEndIconDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_visibility_off_24dp));
            } else {
                holder.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                holder.passwordContainer.setEndIconDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_visibility_24dp));
            }

            // Places the cursor after the last character so typing continues at the end after the
            // type switch.
            holder.password.setSelection(holder.password.length());
        });

        // AutoCompleteTextView opens its suggestion dropdown only after this many characters are
        // typed, so in practice no suggestions appear.
        holder.url.setThreshold(1000);
        holder.url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //if error was shown, remove error on text change
                mUrl = editable.toString().trim();
                // mUrl is updated on every edit, but the fragment receives the new URL and the
                // rows are rebound only when an error was showing, which also hides that error.
                if (mError != 0) {
                    mError = 0;

                    mFragment.setUrl(mUrl);
                    notifyDataSetChanged();
                }
            }
        });

        holder.email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //if error was shown, remove error on text change
                mEmail = editable.toString().trim();
                // Works like the URL watcher, except the email is not passed to the fragment.
                if (mError != 0) {
                    mError = 0;
                    notifyDataSetChanged();
                }
            }
        });

        holder.password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The password is kept exactly as typed, including leading and trailing spaces.
                mPassword = editable.toString();
            }
        });

        // Codes 1 to 6 each pick one message; every other value, including 0, hides the error
        // view.
        switch (mError) {
            case 1:
                holder.error.setText(mActivity.getString(R.string.cal_dav_basic_auth_list_item_user_url_error));
                holder.error.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.error.setText(mActivity.getString(R.string.cal_dav_basic_auth_list_item_user_email_error));
                holder.error.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.error.setText(mActivity.getString(R.string.cal_dav_basic_auth_credentials_error));
                holder.error.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.error.setText(mActivity.getString(R.string.cal_dav_basic_auth_url_not_allowed_error));
                holder.error.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.error.setText(mActivity.getString(R.string.cal_dav_basic_auth_account_already_added_error));
                holder.error.setVisibility(View.VISIBLE);
                break;
            case 6:
                holder.error.setText(mActivity.getString(R.string.cal_dav_basic_auth_password_empty_error));
                holder.error.setVisibility(View.VISIBLE);
                break;
            default:
                holder.error.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The header text is empty and the row hidden on every page except 0.
     */
    private void onBindViewHolderHeaderItem(final ViewHolderHeader holder) {
        holder.header.setText(getHeaderText());
        holder.header.setVisibility(mPage == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Precondition: mPassword must be non-null, because getBytes on null throws
     * NullPointerException. The password bytes, taken in the platform default charset, are
     * Base64-encoded and stored as a byte-array extra, while email, URL and provider go in as
     * strings, which are null if never set.
     */
    public Intent buildLoginIntent() {
        byte[] encodedPwd = Base64.getEncoder().encode(mPassword.getBytes());

        Intent intent = new Intent();
        intent.putExtra("UserEmail", mEmail);
        intent.putExtra("UserPassword", encodedPwd);
        intent.putExtra("UserUrl", mUrl);
        intent.putExtra("UserProvider", mProvider);

        return intent;
    }

    /**
     * Switching page rebinds both rows, which reapplies visibility and moves focus and the
     * keyboard to the new page's field.
     */
    public void setPage(int page) {
        mPage = page;
        notifyDataSetChanged();
    }

    /**
     * Only page 0 has header text, built by inserting the custom-provider title into the providers
     * page string; other pages return an empty string.
     */
    public String getHeaderText() {
        if (mPage == 0) {
            return mActivity.getString(R.string.cal_dav_basic_auth_page_providers, mActivity.getString(R.string.cal_dav_basic_auth_custom_provider_title));
        }

        return "";
    }

    /**
     * Rebinds so the message for the new code appears in the content row.
     */
    public void setError(int error) {
        mError = error;
        notifyDataSetChanged();
    }

    /**
     * Only page 2 checks the user name, and there any non-null, non-empty string passes; on every
     * other page the result is true, even for null.
     */
    public boolean isEmailUserNameValid(String userName) {
        boolean valid = mPage != 2;

        if (!valid) {
            valid = userName != null && !userName.isEmpty();
        }

        return valid;
    }

    /**
     * Same rule as the user name: checked only on page 2, where null or "" fails, while a string
     * of only spaces passes because it is not empty.
     */
    public boolean isPasswordValid(String password) {
        boolean valid = mPage != 2;

        if (!valid) {
            valid = password != null && !password.isEmpty();
        }

        return valid;
    }

    /**
     * Checked only on page 1, where the text must fully match Android's WEB_URL pattern and null
     * fails; every other page returns true.
     */
    public boolean isUrlValid(String url) {
        boolean valid = mPage != 1;

        if (!valid) {
            valid = url != null && Patterns.WEB_URL.matcher(url).matches();
        }

        return valid;
    }

    /**
     * Creates one item per entry of the provider table, in table order, with the icon and title
     * looked up from the provider key.
     */
    private List getCalDavServiceItems() {
        List list = new ArrayList();

        for (CalDavProviderData data : CalDavProviders.Companion.getPROVIDERS()) {
            String key = data.getKey();
            String url = data.getBaseUrl();
            int icon = getIconForProvider(key);
            String title = CalDavUtil.getTitleForProvider(mActivity, key);

            list.add(new CalDavServiceItem(title, icon, url, key));
        }

        return list;
    }

    /**
     * Matching ignores case, so "iCloud" and "ICLOUD" both get the iCloud icon, while "custom" and
     * any unknown key fall back to the generic CalDAV icon; provider must be non-null.
     */
    public int getIconForProvider(String provider) {
        switch (provider.toLowerCase()) {
            case "runbox":
                return R.drawable.ic_service_runbox_colored_24dp;
            case "mailbox":
                return R.drawable.ic_service_mailbox_org_colored_24dp;
            case "icloud":
                return R.drawable.ic_service_icloud_colored_24dp;
            case "nextcloud":
                return R.drawable.ic_service_nextcloud_colorized_24dp;
            case "fruux":
                return R.drawable.ic_service_fruux_colored_24dp;
            case "mailto":
                return R.drawable.ic_service_mailo_colored_24dp;
            case "gmx":
                return R.drawable.ic_service_gmx_colorized_24dp;
            case "zoho":
                return R.drawable.ic_service_zoho_colored_24dp;
            case "yahoo":
                return R.drawable.ic_service_yahoo_colored_24dp;
            case "mailfence":
                return R.drawable.ic_service_mailfence_colored_24dp;
            case "synology":
                return R.drawable.ic_service_synology_colored_24dp;
            case "owncloud":
                return R.drawable.ic_service_owncloud_colored_24dp;
            case "web":
                return R.drawable.ic_service_web_de_colored_24dp;
            case "custom":
            default:
                return R.drawable.ic_cal_dav_sync_colored_24dp;
        }
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }


    /**
     * Holds the content row's widgets; every section exists in the layout, and
     * onBindViewHolderItem only toggles their visibility.
     */
    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        HintCardViewTextInputLayout urlContainer;
        AutoCompleteTextView url;
        ListView providersList;
        TextView credentialsHint;
        HintCardViewTextInputLayout emailContainer;
        EditText email;
        HintCardViewTextInputLayout passwordContainer;
        EditText password;
        TextView error;
        LinearLayout progressLayout;

        ViewHolderItem(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cal_dav_accounts_list_item_layout);
            urlContainer = itemView.findViewById(R.id.cal_dav_basic_auth_url_container);
            url = itemView.findViewById(R.id.cal_dav_basic_auth_url);
            providersList = itemView.findViewById(R.id.cal_dav_list_provider_list);
            credentialsHint = itemView.findViewById(R.id.cal_dav_basic_auth_credentials_hint);
            emailContainer = itemView.findViewById(R.id.cal_dav_basic_auth_email_container);
            email = itemView.findViewById(R.id.cal_dav_basic_auth_email);
            passwordContainer = itemView.findViewById(R.id.cal_dav_basic_auth_password_container);
            password = itemView.findViewById(R.id.cal_dav_basic_auth_password);
            error = itemView.findViewById(R.id.cal_dav_basic_auth_error_view);
            progressLayout = itemView.findViewById(R.id.cal_dav_basic_auth_progress_container);
        }
    }

    /**
     * Holds the single header text view.
     */
    private static class ViewHolderHeader extends RecyclerView.ViewHolder {
        TextView header;

        ViewHolderHeader(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.cal_dav_basic_auth_header);
        }
    }
}

package com.welmerel.bizcal.ui.content.accountsfragment;

import com.dorderex.noos.auth.User;
import com.welmerel.bizcal.data.sync.noos.UserServiceItem;

/**
 * Clicks on a row of the accounts list (AccountsRecyclerViewAdapter): sign in to a service, turn
 * its sync on, remove the service, or remove the whole account of its user.
 */
public interface OnServiceItemClickListener {

    void onItemClickSignInService(UserServiceItem userServiceItem);

    void onItemClickEnableSync(UserServiceItem userServiceItem);

    void onItemClickRemoveService(UserServiceItem userServiceItem);

    void onRemoveAccountClicked(User user);
}

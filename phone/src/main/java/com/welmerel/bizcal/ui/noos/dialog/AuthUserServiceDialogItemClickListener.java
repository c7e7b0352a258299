package com.welmerel.bizcal.ui.noos.dialog;

import com.welmerel.bizcal.data.sync.noos.UserServiceItem;

/** A service row of the add-account dialog was chosen. */
public interface AuthUserServiceDialogItemClickListener {

    void onItemClicked(UserServiceItem userServiceItem);
}

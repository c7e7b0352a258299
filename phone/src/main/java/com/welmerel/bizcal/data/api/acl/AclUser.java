/*
 * Extends a simple contact (email, name, photo) with the fields of one calendar access rule and
 * three flags saying whether the entry is a group, the calendar owner or the syncing account.
 * setAclRule flattens a rule into plain strings plus a role, and getAclRule rebuilds a fresh rule
 * from them. The object is parcelable, so the parcel constructor must read fields in exactly the
 * order writeToParcel writes them, each after the superclass part.
 */
package com.welmerel.bizcal.data.api.acl;

import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bizcal.ui.content.SimpleContact;
import com.google.api.services.calendar.model.AclRule;

public class AclUser extends SimpleContact {

    //region ACL Rule
    private String aclRuleEtag;
    private String aclRuleId;
    private String aclRuleKind;
    private AclRole aclRole;
    private String aclRuleScopeType;
    private String aclRuleScopeValue;
    //endregion

    //region AclUser

    private boolean isGoogleGroup;
    private boolean isOwner;
    private boolean isCalendarAccount;

    private boolean userStateIsPendingDueToCalendarApiCall;

	// region C'TOR

	public AclUser() {
		super();
	}

	public AclUser(SimpleContact simpleContact) {
		// Only the contact fields are copied; the rule fields stay null and every flag false until
		// set.
		super(simpleContact.getEmail(), simpleContact.getName(), simpleContact.getPhotoThumbnailUri());
	}

	protected AclUser(Parcel in) {
		super(in);
		aclRuleEtag = in.readString();
		aclRuleId = in.readString();
		aclRuleKind = in.readString();
		String role = in.readString();
		// A null role string, written when aclRole was null, is restored as null instead of being
		// passed to fromString.
		aclRole = role != null ? AclRole.fromString(role) : null;
		aclRuleScopeType = in.readString();
		aclRuleScopeValue = in.readString();
		// Booleans travel as ints, 1 for true and 0 for false, since they are written with
		// writeInt.
		isGoogleGroup = in.readInt() == 1;
		isOwner = in.readInt() == 1;
		isCalendarAccount = in.readInt() == 1;
		userStateIsPendingDueToCalendarApiCall = in.readInt() == 1;
	}

	public static final Parcelable.Creator<AclUser> CREATOR = new Parcelable.Creator<AclUser>() {
		@Override
		public AclUser createFromParcel(Parcel in) {
			return new AclUser(in);
		}

		@Override
		public AclUser[] newArray(int size) {
			return new AclUser[size];
		}
	};
	//endregion

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(aclRuleEtag);
		parcel.writeString(aclRuleId);
		parcel.writeString(aclRuleKind);
		// The role is stored by its string form, which the parcel constructor turns back with
		// AclRole.fromString.
		parcel.writeString(aclRole != null ? aclRole.toString() : null);
		parcel.writeString(aclRuleScopeType);
		parcel.writeString(aclRuleScopeValue);
		parcel.writeInt(isGoogleGroup ? 1 : 0);
		parcel.writeInt(isOwner ? 1 : 0);
		parcel.writeInt(isCalendarAccount ? 1 : 0);
		parcel.writeInt(userStateIsPendingDueToCalendarApiCall ? 1 : 0);
	}

	//endregion

    //region AclRule methods

    public void setAclRule(AclRule aclRule) {
        if (aclRule != null) {
            aclRuleEtag = aclRule.getEtag();
            aclRuleId = aclRule.getId();
            aclRuleKind = aclRule.getKind();
            aclRole = AclRole.fromString(aclRule.getRole());
            // A non-null rule must carry a non-null scope, because its type and value are read
            // without a check.
            aclRuleScopeType = aclRule.getScope().getType();
            aclRuleScopeValue = aclRule.getScope().getValue();
        } else {
            aclRuleEtag = null;
            aclRuleId = null;
            aclRuleKind = null;
            aclRole = null;
            aclRuleScopeType = null;
            aclRuleScopeValue = null;
        }
    }

    public AclRule getAclRule() {
        // A new rule is built on each call, so edits to the returned object never reach this user.
        // aclRole must be set first, since toString is called on it.
        AclRule aclRule = new AclRule();
        aclRule.setEtag(aclRuleEtag);
        aclRule.setId(aclRuleId);
        aclRule.setKind(aclRuleKind);
        aclRule.setRole(aclRole.toString());

        AclRule.Scope scope = new AclRule.Scope();
        scope.setType(aclRuleScopeType);
        scope.setValue(aclRuleScopeValue);
        aclRule.setScope(scope);

        return aclRule;
    }

	public String getAclRuleId() {
		return aclRuleId;
	}

	public AclRole getAclRole() {
		return aclRole;
	}

	public void setAclRole(AclRole role) {
		aclRole = role;
	}

    public String getAclRuleScopeType() {
        return aclRuleScopeType;
    }

    //endregion

    //region AclUser methods

    public boolean isGoogleGroup() {
        return isGoogleGroup;
    }

	public void setGoogleGroup(boolean googleGroup) {
		isGoogleGroup = googleGroup;
	}

	public boolean isOwner() {
        return isOwner;
    }

	public void setOwner(boolean owner) {
		isOwner = owner;
	}

	public boolean isCalendarAccount() {
        return isCalendarAccount;
    }

	public void setCalendarAccount(boolean calendarAccount) {
		isCalendarAccount = calendarAccount;
	}

    //endregion

	public boolean isUserStateIsPendingDueToCalendarApiCall() {
		return userStateIsPendingDueToCalendarApiCall;
	}

	public void setUserStateIsPendingDueToCalendarApiCall(boolean userStateIsPendingDueToCalendarApiCall) {
		this.userStateIsPendingDueToCalendarApiCall = userStateIsPendingDueToCalendarApiCall;
	}

}

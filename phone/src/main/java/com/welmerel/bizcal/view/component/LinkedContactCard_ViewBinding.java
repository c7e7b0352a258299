package com.welmerel.bizcal.view.component;

import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class LinkedContactCard_ViewBinding implements Unbinder {
  private LinkedContactCard target;

  /**
   * These five fields keep one clickable view per handler so unbind can detach the listeners.
   * view2131297158 holds the mail button and view2131297159 the map button, so the numbers do not
   * follow the binding order.
   */
  private View view2131297160;

  private View view2131297161;

  private View view2131297162;

  private View view2131297158;

  private View view2131297159;

  public LinkedContactCard_ViewBinding(final LinkedContactCard target, View source) {
    this.target = target;

    View view;
    // Fails at bind time with an exception naming mBadge if the id is missing or the view is not a
    // QuickContactBadge.
    target.mBadge = Utils.findRequiredViewAsType(source, R.id.linked_card_badge, "field 'mBadge'", QuickContactBadge.class);
    view = Utils.findRequiredView(source, R.id.linked_card_name, "field 'mName' and method 'onNameClick'");
    target.mName = Utils.castView(view, R.id.linked_card_name, "field 'mName'", TextView.class);
    view2131297160 = view;
    // Each debounced listener forwards the clicked view to exactly one handler and suppresses
    // quick repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linked_card_phone, "field 'mPhone' and method 'onPhoneClick'");
    target.mPhone = Utils.castView(view, R.id.linked_card_phone, "field 'mPhone'", ImageButton.class);
    view2131297161 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linked_card_sms, "field 'mSms' and method 'onSmsClick'");
    target.mSms = Utils.castView(view, R.id.linked_card_sms, "field 'mSms'", ImageButton.class);
    view2131297162 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linked_card_mail, "field 'mEmail' and method 'onMailClick'");
    target.mEmail = Utils.castView(view, R.id.linked_card_mail, "field 'mEmail'", ImageButton.class);
    view2131297158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMailClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linked_card_map, "field 'mMap' and method 'onMapClick'");
    target.mMap = Utils.castView(view, R.id.linked_card_map, "field 'mMap'", ImageButton.class);
    view2131297159 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LinkedContactCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so a second call throws instead of nulling the fields again.
    this.target = null;

    target.mBadge = null;
    target.mName = null;
    target.mPhone = null;
    target.mSms = null;
    target.mEmail = null;
    target.mMap = null;

    // Listeners are removed in binding order through the kept references, because the card's
    // fields were nulled just above.
    view2131297160.setOnClickListener(null);
    view2131297160 = null;
    view2131297161.setOnClickListener(null);
    view2131297161 = null;
    view2131297162.setOnClickListener(null);
    view2131297162 = null;
    view2131297158.setOnClickListener(null);
    view2131297158 = null;
    view2131297159.setOnClickListener(null);
    view2131297159 = null;
  }
}

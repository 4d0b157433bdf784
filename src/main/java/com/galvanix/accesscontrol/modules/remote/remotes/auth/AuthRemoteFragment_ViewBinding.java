/*
 * Binds AuthRemoteFragment to its layout: it looks up the chevron TextView and the passwordless
 * card, and sends card clicks through a DebouncingOnClickListener to onPasswordlessSignIn. unbind
 * clears both references and the click listener.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class AuthRemoteFragment_ViewBinding implements Unbinder {
  private AuthRemoteFragment target;

  private View cardPasswordlessAuth;

  public AuthRemoteFragment_ViewBinding(final AuthRemoteFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a TextView, naming the field in the message.
    target.tvChevron = Utils.findRequiredViewAsType(source, R.id.txScanPasswordlessChevron, "field 'tvChevron'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cardPasswordlessAuth, "method 'onPasswordlessSignIn'");
    cardPasswordlessAuth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPasswordlessSignIn();
      }
    });
  }

  @Override
  public void unbind() {
    AuthRemoteFragment target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvChevron = null;

    cardPasswordlessAuth.setOnClickListener(null);
    cardPasswordlessAuth = null;
  }
}

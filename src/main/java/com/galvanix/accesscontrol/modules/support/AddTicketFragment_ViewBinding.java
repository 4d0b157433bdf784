/*
 * Wires AddTicketFragment's fields and callbacks to its inflated layout. The constructor looks up
 * each required view in source, assigns it to the matching fragment field, and attaches listeners.
 * Description edits are forwarded to onQueryDescriptionChanged, and lAddAttachment and btnBack get
 * debounced clicks. unbind reverses all of this, and a second call throws. btn_action is bound
 * only as a field; its clicks are handled through Rx in the fragment.
 */
package com.galvanix.accesscontrol.modules.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.galvanix.accesscontrol.R;

public class AddTicketFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeat unbind is detected.
   */
  private AddTicketFragment target;

  /**
   * Kept separately so unbind can still detach the watcher after the fragment's field is cleared.
   */
  private View etDescriptionView;
  private TextWatcher etDescriptionTextWatcher;

  private View lAddAttachmentView;
  private View btnBackView;

  public AddTicketFragment_ViewBinding(final AddTicketFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, naming
    // the field in the message.
    target.ivAttachment = Utils.findRequiredViewAsType(source, R.id.ivAttachment, "field 'ivAttachment'", ImageView.class);
    target.sQueryTypes = Utils.findRequiredViewAsType(source, R.id.query_type_spinner, "field 'sQueryTypes'", AutoCompleteTextView.class);
    target.itQueryType = Utils.findRequiredViewAsType(source, R.id.itQueryType, "field 'itQueryType'", TextInputLayout.class);
    target.ivAddAttachment = Utils.findRequiredViewAsType(source, R.id.ivAddAttachment, "field 'ivAddAttachment'", ImageView.class);
    target.tvInvalidForm = Utils.findRequiredViewAsType(source, R.id.tvInvalidForm, "field 'tvInvalidForm'", TextView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_action, "field 'btnSubmit'", Button.class);
    // One lookup serves both the etDescription field and the text watcher.
    view = Utils.findRequiredView(source, R.id.etDescription, "field 'etDescription' and method 'onQueryDescriptionChanged'");
    target.etDescription = Utils.castView(view, R.id.etDescription, "field 'etDescription'", EditText.class);
    etDescriptionView = view;
    etDescriptionTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards to the fragment; the other two callbacks do nothing.
        target.onQueryDescriptionChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etDescriptionTextWatcher);
    view = Utils.findRequiredView(source, R.id.lAddAttachment, "method 'onAddAttachmentClick'");
    lAddAttachmentView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables them, so
    // double taps run onAddAttachmentClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddAttachmentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBack'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    AddTicketFragment target = this.target;
    // A second unbind fails fast instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAttachment = null;
    target.sQueryTypes = null;
    target.itQueryType = null;
    target.ivAddAttachment = null;
    target.tvInvalidForm = null;
    target.btnSubmit = null;
    target.etDescription = null;

    ((TextView)etDescriptionView).removeTextChangedListener(etDescriptionTextWatcher);
    etDescriptionTextWatcher = null;
    etDescriptionView = null;

    // Removing the listeners stops these views from holding references to the fragment.
    lAddAttachmentView.setOnClickListener(null);
    lAddAttachmentView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}

/*
 * Runs a support-ticket form with a query-type dropdown, a description field, an optional gallery
 * image and a debounced submit button. Each input is pushed into AddTicketViewModel as it happens:
 * the description through a text watcher, the type through an item click and the image path
 * through onActivityResult. The view model's attachment LiveData then drives the preview. On
 * submit, the form is validated against the view model's ticket and a progress dialog is shown
 * while ticketCreate is observed. A result carrying "OperationIdentity" is stored with
 * ticketInsert and the screen navigates back. onCreate must set the view model before
 * onCreateView, which reads the ticket types from it.
 */
package com.galvanix.accesscontrol.modules.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding4.view.RxView;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.support.model.AddTicketViewModel;
import com.galvanix.accesscontrol.utils.FileHelper;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.json.JSONObject;

public class AddTicketFragment extends ModuleFragment {
    public static final String TAG = "AddTicketFragment";

    /**
     * Created in onCreate. Every input handler writes into it, and isValid reads its mTicket
     * rather than the views.
     */
    private AddTicketViewModel mViewModel;
    /**
     * Opened from the default configuration in onCreate and closed in onStop.
     */
    private Realm mRealm;
    /**
     * Holds the ButterKnife binding made in onCreateView.
     */
    private Unbinder unbinder;
    /**
     * Progress dialog for a ticket creation in flight. onResume may dismiss it and set this field
     * to null.
     */
    private ProgressDialog dialog;

    // Bound views
    @BindView(R.id.ivAttachment)
    ImageView ivAttachment;
    @BindView(R.id.query_type_spinner)
    AutoCompleteTextView sQueryTypes;
    @BindView(R.id.itQueryType)
    TextInputLayout itQueryType;
    @BindView(R.id.ivAddAttachment)
    ImageView ivAddAttachment;
    @BindView(R.id.tvInvalidForm)
    TextView tvInvalidForm;
    @BindView(R.id.btn_action)
    Button btnSubmit;
    @BindView(R.id.etDescription)
    EditText etDescription;

    @OnClick(R.id.lAddAttachment)
    public void onAddAttachmentClick() {
        // Starts the gallery picker; the chosen image comes back through onActivityResult under
        // FileHelper.REQUEST_SELECT_IMAGE.
        FileHelper.SelectImageFromGallery(this);
    }

    @OnTextChanged(value = R.id.etDescription)
    public void onQueryDescriptionChanged(CharSequence query) {
       // Runs on every edit, so the view model's description always mirrors the field.
       mViewModel.setQueryDescription(query.toString());
    }

    /**
     * Called from the debounced Rx subscription on btnSubmit, not from a ButterKnife click
     * binding.
     */
    public void onSubmitClick() {
        if(isValid()) {
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Creating Ticket");
            dialog.setMessage("Please wait...");
            dialog.show();
            // Observed with the fragment as lifecycle owner, so the callback runs only while the
            // fragment is at least started.
            mViewModel.ticketCreate().observe(this, response -> {
                try {
                    if (response != null) {
                        if (response.didSucceed()) {
                            // A success with no result returns early and leaves the user on the
                            // form; the finally block still dismisses the dialog.
                            if (response.getResult() == null)
                                return;
                            if (response.getResult() != null && response.getResult().JSONObjectResult != null) {
                                JSONObject json = response.getResult().JSONObjectResult;
                                // Only a result JSON holding "OperationIdentity" counts as a
                                // created ticket. Without that key, the form stays open and no
                                // message is shown.
                                if (json.has("OperationIdentity")) {
                                    String ticket_no = json.getString("OperationIdentity");

                                    // Stores the ticket under the server-issued identity before
                                    // leaving the screen.
                                    mViewModel.ticketInsert(ticket_no);
                                    navigateBack();
                                }
                            }
                        } else {
                            Utils.showSnackbar(getActivity(),
                                    getActivity().findViewById(R.id.main),
                                    "Failed to create ticket. Please retry.",
                                    Utils.Exception);
                            // Sends the response's own error to Crashlytics.
                            Crashlytics.getInstance().recordException(response.getError());
                        }
                    }
                }catch (Exception e) {
                    // Catches JSON errors from getString as well as anything thrown by
                    // ticketInsert or navigation.
                    Log.e(TAG, e.toString());
                    Crashlytics.getInstance().recordException(e);
                    Utils.showSnackbar(getActivity(),
                            getActivity().findViewById(R.id.main),
                            "Error while attempting to create ticket. Please Retry.",
                            Utils.Exception);
                } finally {
                    // This runs on every path: success, failure, a null response, the early
                    // return, or an exception. onResume may already have dropped the dialog.
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        } else {
            // isValid has already marked each empty field with "Required"; this banner adds a
            // form-level hint.
            tvInvalidForm.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btnBack)
    public void onBack() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();

        // ViewModelProviders.of(this) scopes the view model to this fragment, so entered ticket
        // data survives configuration changes.
        mViewModel = ViewModelProviders.of(this).get(AddTicketViewModel.class);
    }

    /**
     * Hides the soft keyboard, skipping null or finishing activities.
     */
    private void closeKeyboard(Activity activity) {
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }

            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With nothing focused, a new View stands in so there is still a view to take a window
            // token from.
            if (view == null) {
                view = new View(activity);
            }
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Drops a progress dialog still showing when the fragment returns to the foreground.
        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRealm != null)
            mRealm.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_add_ticket, container, false);
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
            // Built from mViewModel, which is why onCreate must run first.
            ArrayAdapter<String> adapterTicketTypes = new ArrayAdapter<>(this.getContext(), R.layout.spinner_dropdown_item, mViewModel.getTicketTypes());
            // TYPE_NULL blocks typing and the keyboard, so the AutoCompleteTextView behaves as a
            // pick-only dropdown.
            sQueryTypes.setInputType(InputType.TYPE_NULL);
            // Placeholder text is set with filtering off so the list isn't narrowed to match it.
            // The view model's query type stays empty until an item is picked, so isValid still
            // rejects the placeholder.
            sQueryTypes.setText(getString(R.string.ticket_query_type), false);
            // Tapping the end icon or the layout hides the keyboard, which the description field
            // may still be holding open.
            itQueryType.setEndIconOnClickListener(v -> {
                this.closeKeyboard(getActivity());
            });
            itQueryType.setOnClickListener(v -> {
                this.closeKeyboard(getActivity());
            });
            sQueryTypes.setAdapter(adapterTicketTypes);
            sQueryTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(mViewModel == null || parent.getAdapter() == null)
                    {
                        return;
                    }
                    Log.d(TAG,(String)parent.getAdapter().getItem(position));
                    // Get Selected Spinner Item Name
                    mViewModel.setQueryType(
                            (String)parent.getAdapter().getItem(position)
                    );
                }
            });

            // debounce(300 ms) emits only after 300 ms with no further click, so a burst of taps
            // yields one submit, delivered after the pause. Debounce emits off the main thread,
            // hence observeOn before onSubmitClick touches views and the dialog.
            RxView.clicks(btnSubmit)
                  .debounce(300, TimeUnit.MILLISECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new DisposableObserver<Unit>()
                  {
                      @Override
                      public void onNext(Unit aVoid) {
                          onSubmitClick();
                      }

                      @Override
                      public void onError(Throwable e) {

                      }

                      @Override
                      public void onComplete() {

                      }
                  });

            // When the view model publishes an attachment path, the add icon is swapped for a
            // Glide-loaded preview.
            mViewModel.getAttachment().observe(this, attachmentPath -> {
                // Skips the update when the fragment has no activity or it is finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ivAddAttachment.setVisibility(View.GONE);
                ivAttachment.setVisibility(View.VISIBLE);
                Glide.with(this.getContext())
                    .load(attachmentPath)
                    .into(ivAttachment);
            });
        }


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "On Activity Result");
        // The gallery pick request started by FileHelper.SelectImageFromGallery
        if (requestCode == FileHelper.REQUEST_SELECT_IMAGE) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Only a successful pick with a content Uri is handled; a cancelled pick leaves the
            // current attachment as is.
            if(resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Log.d(TAG, "Photo Picked: " + data.getData());
                final Uri selectedImageUri = data.getData();

                // Converts the content Uri to a file path. addAttachment then publishes it through
                // getAttachment, which triggers the preview observer.
                String path = FileHelper.getPath(getActivity(), selectedImageUri);
                Log.d(TAG, "Image Path: " + path);
                mViewModel.addAttachment(path);
            }
        }
    }

    /**
     * Checks every field rather than stopping at the first failure. For example, with both fields
     * empty, both get "Required" and the result is false.
     */
    public boolean isValid() {
        boolean isValid = true;
        if(StringHelper.isNullOrEmpty(mViewModel.mTicket.getQueryType())) {
            sQueryTypes.setError("Required");
            isValid = false;
        }
        if(StringHelper.isNullOrEmpty(mViewModel.mTicket.getDescription())) {
            etDescription.setError("Required");
            isValid = false;
        }

        return isValid;
    }
}

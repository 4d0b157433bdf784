package com.galvanix.accesscontrol.modules.inbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.modules.inbox.api.MessageAPI;
import com.galvanix.accesscontrol.modules.inbox.model.MessageViewModel;
import com.galvanix.accesscontrol.modules.inbox.utils.InboxHelper;
import com.galvanix.accesscontrol.utils.NetworkResponse;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.Locale;

/**
 * Shows one inbox message: subject, date, body, its picture and a link to its attachment.
 * <p>
 * The inbox starts it (request 801) with the message itself in MESSAGE_EXTRA. The main screen and
 * push notifications start it with only MESSAGE_GUID_EXTRA, a notification also with
 * MESSAGE_TITLE_EXTRA and MESSAGE_BODY_EXTRA, which are shown at once. The stored message is then
 * read from Realm through {@link MessageViewModel}, and fetched from the server when the device
 * does not have it yet.
 * <p>
 * An unread message is reported read when it is shown. Delete flags the stored message locally and
 * closes with RESULT_OK; the inbox sends flagged messages to the server when it resumes.
 */
public class MessageActivity extends AppCompatActivity {

    private static final String TAG = "MessageActivity";

    private MessageViewModel mViewModel;
    private String mMessageGuid;

    /**
     * True once the message has been read from Realm; only a stored message can be deleted.
     */
    private boolean mStored = false;
    private boolean mReadRequested = false;

    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvBody;
    private TextView tvAttachment;
    private ImageView ivImage;
    private ProgressBar loading;

    private Realm mRealm;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.lblMessageTitle);
        }

        tvTitle = findViewById(R.id.tv_message_title);
        tvDate = findViewById(R.id.tv_message_date);
        tvBody = findViewById(R.id.tv_message_body);
        tvAttachment = findViewById(R.id.tv_message_attachment);
        ivImage = findViewById(R.id.iv_message_image);
        loading = findViewById(R.id.progress_loading);

        mViewModel = new ViewModelProvider(this).get(MessageViewModel.class);

        Intent intent = getIntent();
        InboxMessage passed = null;
        try {
            passed = intent.getParcelableExtra(AppData.MESSAGE_EXTRA);
        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);
        }

        if (passed != null) {
            mMessageGuid = passed.getMessageGuid();
            showMessage(passed);
        } else {
            mMessageGuid = intent.getStringExtra(AppData.MESSAGE_GUID_EXTRA);
            showText(intent.getStringExtra(AppData.MESSAGE_TITLE_EXTRA), intent.getStringExtra(AppData.MESSAGE_BODY_EXTRA));
        }

        if (StringHelper.isNullOrEmpty(mMessageGuid)) {
            Log.e(TAG, "Opened without a message.");
            if (passed == null && StringHelper.isNullOrEmpty(intent.getStringExtra(AppData.MESSAGE_BODY_EXTRA)))
                tvBody.setText(R.string.inbox_message_not_found);
            return;
        }

        Crashlytics.getInstance().log(Log.DEBUG, TAG, "Showing message: " + mMessageGuid);

        LiveData<InboxMessage> message = mViewModel.getMessage(mMessageGuid);
        message.observe(this, this::onStoredMessage);

        // A message the device does not hold yet (typically one announced by a notification) is
        // fetched; once stored, it arrives through the observer above.
        if (message.getValue() == null && savedInstanceState == null)
            fetchMessage();
    }

    private void fetchMessage() {
        loading.setVisibility(View.VISIBLE);

        mViewModel.fetchMessage(mMessageGuid).observe(this, (NetworkResponse response) -> {
            loading.setVisibility(View.GONE);

            if (response != null && !response.didSucceed()) {
                Crashlytics.getInstance().log("Could not fetch message " + mMessageGuid);
                if (response.getError() != null)
                    Crashlytics.getInstance().recordException(response.getError());
                showSnackbar(getString(R.string.inbox_message_fetch_failed));
            }
        });
    }

    private void onStoredMessage(InboxMessage message) {
        if (message == null)
            return;

        loading.setVisibility(View.GONE);
        mStored = true;
        invalidateOptionsMenu();

        showMessage(message);
        markAsRead(message);
    }

    /**
     * Text from the notification, shown while the stored message is looked up.
     */
    private void showText(String title, String body) {
        tvTitle.setText(title == null ? "" : title);
        tvTitle.setVisibility(StringHelper.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);
        tvBody.setText(body == null ? "" : body);
        tvDate.setVisibility(View.GONE);
    }

    private void showMessage(InboxMessage message) {
        // Door events have no subject of their own; their type ("Enter", "Exit") stands in.
        String title = message.getSubject();
        if (StringHelper.isNullOrEmpty(title))
            title = message.realmGet$messageType();

        tvTitle.setText(title);
        tvTitle.setVisibility(StringHelper.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);

        String date = InboxHelper.dateFull(message.getCreationDate());
        tvDate.setText(date);
        tvDate.setVisibility(date.isEmpty() ? View.GONE : View.VISIBLE);

        tvBody.setText(message.realmGet$body());

        // A picture attachment is shown in full; otherwise the thumbnail, if any. Any other
        // attachment gets a link that opens it outside the app.
        final String fileUrl = validUrl(message.realmGet$fileURL());
        String image = isImage(fileUrl) ? fileUrl : validUrl(message.realmGet$thumbnail());

        if (image != null) {
            ivImage.setVisibility(View.VISIBLE);
            Glide.with(ivImage.getContext())
                    .load(image)
                    .placeholder(R.drawable.mail)
                    .into(ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }

        if (fileUrl != null && !isImage(fileUrl)) {
            tvAttachment.setVisibility(View.VISIBLE);
            tvAttachment.setOnClickListener(view -> openAttachment(fileUrl));
        } else {
            tvAttachment.setVisibility(View.GONE);
            tvAttachment.setOnClickListener(null);
        }
    }

    private static String validUrl(String url) {
        if (StringHelper.isNullOrEmpty(url) || url.equalsIgnoreCase("null"))
            return null;
        return url.trim();
    }

    private static boolean isImage(String url) {
        if (url == null)
            return false;

        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);

        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")
                || path.endsWith(".gif") || path.endsWith(".bmp") || path.endsWith(".webp");
    }

    private void openAttachment(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            showSnackbar(getString(R.string.inbox_no_app_for_attachment));
        }
    }

    /**
     * Reports an unread message as read once, and marks it read on the device when the server
     * has accepted it.
     */
    private void markAsRead(InboxMessage message) {
        if (mReadRequested || message.realmGet$isRead())
            return;

        mReadRequested = true;
        final String guid = mMessageGuid;

        mDisposable.add(MessageAPI.markAsRead(guid).subscribe(result -> {
            try {
                if (mRealm == null)
                    mRealm = RealmController.getInstance().getDefaultInstance(false);

                mRealm.executeTransaction(realm -> {
                    InboxMessage stored = realm.where(InboxMessage.class).equalTo("messageGuid", guid).findFirst();
                    if (stored != null)
                        stored.setRead(true);
                });
            } catch (Exception ex) {
                Crashlytics.getInstance().recordException(ex);
            }
        }, error -> {
            Crashlytics.getInstance().log("Could not mark message " + guid + " as read.");
            Crashlytics.getInstance().recordException(error);
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem delete = menu.findItem(R.id.menu_message_delete);
        if (delete != null)
            delete.setVisible(mStored);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }

        if (item.getItemId() == R.id.menu_message_delete) {
            confirmDelete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete() {
        new ActionDialog.Builder(this)
                .setTitle(getString(R.string.inbox_delete_message_title))
                .setMessage(getString(R.string.inbox_delete_message_prompt))
                .setPrimaryAction(new ActionDialogButton("YES", (fragment, button) -> {
                    fragment.dismiss();
                    deleteMessage();
                }))
                .setSecondaryAction(new ActionDialogButton("CANCEL", (fragment, button) -> {
                    fragment.dismiss();
                }))
                .create()
                .show();
    }

    private void deleteMessage() {
        if (mViewModel.deleteMessage(mMessageGuid)) {
            Intent result = new Intent();
            result.putExtra(AppData.MESSAGE_GUID_EXTRA, mMessageGuid);
            setResult(RESULT_OK, result);
            close();
        } else {
            showSnackbar(getString(R.string.inbox_delete_message_failed));
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Leaves the message. Opened from a notification with nothing of the app beneath, it goes on
     * to the app rather than to the home screen.
     */
    private void close() {
        if (isTaskRoot()) {
            try {
                startActivity(new Intent(this, LaunchActivity.class));
            } catch (Exception ex) {
                Crashlytics.getInstance().recordException(ex);
            }
        }
        finish();
    }

    private void showSnackbar(String text) {
        if (isFinishing())
            return;
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }
}

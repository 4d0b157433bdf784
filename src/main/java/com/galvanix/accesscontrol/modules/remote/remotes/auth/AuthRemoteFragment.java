/*
 * Shows the passwordless sign-in card and runs sign-in by scanning a barcode. A tap opens the
 * scanner, the scan result goes to AuthRemoteViewModel, and that view model's sign-in LiveData
 * hands back a Remote. The fragment then subscribes to the sign-in Single for that Remote. Success
 * shows a snackbar, and failures are forwarded to the activity-scoped RemotesViewModel.
 * Subscriptions are cleared in onPause and a fresh container is ready from onResume.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.BarcodeScanner;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.model.AuthRemoteViewModel;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Date;

public class AuthRemoteFragment extends Fragment {

    private static final String TAG = AuthRemoteFragment.class.getSimpleName();
    private static final long DEBOUNCE_MS = 500;

    /**
     * Static, so the timestamp is shared by every instance of this fragment; it starts at class
     * load, so a tap within 500 ms of loading is ignored.
     */
    private static long mDebounce = new Date().getTime();

    private View mView;
    @BindView(R.id.txScanPasswordlessChevron) TextView tvChevron;

    private CompositeDisposable mDisposable = new CompositeDisposable();
    private RemotesViewModel mParentViewModel;
    private AuthRemoteViewModel mViewModel;

    @OnClick(R.id.cardPasswordlessAuth)
    public void onPasswordlessSignIn() {
        try {
            long now = new Date().getTime();
            // Only accepted taps move the timestamp: with a tap at t, a tap at t+300 is dropped
            // and a tap at t+600 opens the scanner.
            if(now - mDebounce >= DEBOUNCE_MS) {
                mDebounce = now;
                BarcodeScanner.Scan(AuthRemoteFragment.this);
            }
        } catch(Exception e) {
            Crashlytics.getInstance().recordException(TAG, e);
        }
    }

    private void doPasswordlessAuthentication(Event<Remote> event) {
        // Returns early when the event is null or isHandled() reports true, so a redelivered
        // LiveData value does not start a second sign-in.
        if(event == null || event.isHandled()) return;
        Remote remote = event.getEvent();
        Log.d(TAG, "Preforming 2 Factor Authentication");
        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // created before the subscription is added.
        if(mDisposable == null || mDisposable.isDisposed()) {
            mDisposable = new CompositeDisposable();
        }
        mDisposable.add(mViewModel.doPasswordlessSignIn(remote)
                .subscribeWith(new DisposableSingleObserver<RemoteTriggerResult>() {
                    @Override
                    public void onSuccess(RemoteTriggerResult triggerResult) {
                        if(triggerResult.getResult() == RemoteTriggerResult.Result.RESULT_OK) {
                            // The snackbar is attached to the root view of the parent fragment,
                            // not to this fragment's own view.
                            Utils.showSnackbar(getContext(), getParentFragment().getView().findViewById(R.id.root), triggerResult.getMessage(), Utils.Success);

                        } else {
                            // A non-OK result that completes without an error is still reported as
                            // an exception through the parent view model.
                            mParentViewModel.onException(triggerResult.getException());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mParentViewModel.onException(e);
                    }
                })
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new AuthRemoteViewModel();

        // Scoped to the activity, so this is the same RemotesViewModel instance that the parent
        // screen observes.
        mParentViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);
        mViewModel.onPasswordlessSignIn().observe(this, event -> doPasswordlessAuthentication(event));
        mViewModel.onException().observe(this, throwable -> {
            // Forwards only events that are non-null and not yet handled, and only once the parent
            // view model exists.
            if(throwable != null && !throwable.isHandled() && mParentViewModel != null) {
                mParentViewModel.onException(throwable.getEvent());
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_remote_auth, container, false);
        ButterKnife.bind(AuthRemoteFragment.this, mView);
        // The chevron text is drawn with the FontAwesome typeface from AppData, so its characters
        // render as icons.
        tvChevron.setTypeface(AppData.getInstance().getFontAwesome());
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans are ignored, and nothing reaches the view model.
        if(resultCode == Activity.RESULT_OK) {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if(scanningResult != null) {
                String code = scanningResult.getContents();
                // The image at the scanner's saved barcode path is converted to a base64 string
                // and sent to the view model along with the scanned code.
                String image = ImageHelper.convertToBase64(scanningResult.getBarcodeImagePath(), 480);
                mViewModel.onPasswordlessSignIn(code, image);
            }
        }
    }

    private void dispose() {
        if(mDisposable != null && !mDisposable.isDisposed()) mDisposable.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing here cancels any sign-in still running, so its callbacks cannot fire while the
        // fragment is paused.
        dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mDisposable == null || mDisposable.isDisposed()) {
            mDisposable = new CompositeDisposable();
        }
    }
}

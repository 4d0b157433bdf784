/*
 * Drives one barcode access attempt, from the optional passcode check through the scan request to
 * turning the scanned text into a Remote. Callers start with Authenticate or Scan. Each step is
 * published as an Event on LiveData that the fragment observes, and the fragment reports results
 * back through onAuthenticated or onBarcodeScanned. Scan stores the start time that
 * onBarcodeScanned later subtracts to get the recognition duration.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.barcode.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.Barcode;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.repository.RemoteBarcode;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.realm.Realm;

import java.util.Date;

public class BarcodeViewModel extends ViewModel {
    private static final String TAG = "BarcodeViewModel";

    /**
     * Keys under which the Base64 photo and the elapsed milliseconds are attached to the built
     * Remote.
     */
    public static final String PARAM_KEY_IMAGE = "PhotoData";
    public static final String PARAM_KEY_RECOGNITION_DURATION = "RecognitionTime";

    private MutableLiveData<Event<Boolean>> mOnAuthenticated = new MutableLiveData<Event<Boolean>>();
    private MutableLiveData<Event<Void>> mOnScanRequest = new MutableLiveData<Event<Void>>();
    private MutableLiveData<Event<Remote>> mOnTrigger = new MutableLiveData<Event<Remote>>();
    private MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<Event<Throwable>>();
    private MutableLiveData<Event<Void>> mOnAuthenticationRequest = new MutableLiveData<>();

    /**
     * Epoch milliseconds of the most recent Scan call.
     */
    private long mScanTime;

    public void Authenticate() {
        // The passcode request is only posted on Lollipop or later. On older releases the setting
        // is ignored and the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppData.getInstance().getRemoteScanPasscodeMandatory()) {
            mOnAuthenticationRequest.setValue(new Event<Void>(null));
        } else {
            Scan();
        }
    }

    public void onAuthenticated(Boolean result) {
        if (result) {
            Scan();
        } else {
            onException(new Exception("Unable to Authenticate User"));
        }
    }

    public void onAuthenticated(Throwable throwable) {
        onException(throwable);
    }

    /**
     * This overload also requires remote barcode scanning to be enabled and records the
     * authentication timestamp. The scan starts through Scan(), so the recognition duration counts
     * from this moment.
     */
    public void onAuthenticated(int result) {
        if (result == Activity.RESULT_OK && AppData.getInstance().getMobileAppRemoteScanBarcode()) {
            AppData.getInstance().setRemoteAuthenticationTimestamp();
            Scan();
        } else {
            onException(new Exception("Unable to Authenticate User"));
        }
    }

    public LiveData<Event<Void>> onAuthenticate() {
        return mOnAuthenticationRequest;
    }

    public LiveData<Event<Void>> onScan() {
        return mOnScanRequest;
    }

    public void Scan() {
        try {
            mScanTime = (new Date()).getTime();
            // setValue delivers at once to started observers, so the fragment normally launches
            // the scanner inside this call.
            mOnScanRequest.setValue(new Event<Void>(null));
        } catch (Exception e) {
            onException(e);
        }
    }

    /**
     * Any failure in parsing, image conversion, strategy lookup or the Realm query becomes an
     * exception event instead of a trigger.
     */
    public void onBarcodeScanned(Context context, String barcode, String path) {
        try {
            Barcode barcodeObject = Barcode.Parse(barcode);
            String image = ImageHelper.convertToBase64(path, 480.0F);
            RemoteStrategy strategy = RemoteStrategyFactory.getRemote(RemoteBarcode.getRemoteType(barcodeObject));

            Realm realm = Realm.getDefaultInstance();
            // A stored contract whose Barcode equals the scanned code supplies the checkpoint
            // name. Without one the name stays BarcodeRemote.
            AccessContracts contract = realm.where(AccessContracts.class).equalTo("Barcode", barcodeObject.getBarcode()).findFirst();

            // Duration example: Scan at 1,000 ms and a result at 3,400 ms gives 2,400.
            Remote barcodeRemote = new Remote.Builder(barcodeObject.getBarcode())
                    .addExtra(PARAM_KEY_IMAGE, image)
                    .addExtra(PARAM_KEY_RECOGNITION_DURATION, System.currentTimeMillis() - mScanTime)
                    .setRemoteTypeIdentifer("BarcodeRemote")
                    .setRemoteName("BarcodeRemote")
                    .build(strategy);

            if (null != contract) {
                barcodeRemote.setRemoteName(contract.getCheckpointName());
            }
            realm.close();
            // postValue hands the trigger to the main thread later, while errors in this method
            // use setValue and arrive immediately.
            mOnTrigger.postValue(new Event<Remote>(barcodeRemote));
        } catch (Exception e) {
            mOnException.setValue(new Event<Throwable>(e));
        }
    }

    public LiveData<Event<Remote>> onTrigger() {
        return mOnTrigger;
    }

    public void onException(Throwable throwable) {
        // Uses setValue, so callers must be on the main thread.
        mOnException.setValue(new Event<Throwable>(throwable));
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }
}

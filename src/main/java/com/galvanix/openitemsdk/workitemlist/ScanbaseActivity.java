package com.galvanix.openitemsdk.workitemlist;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.openitemsdk.GenericRealmSelectionTemplateActivity;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OpenItemInputControl;
import com.galvanix.openitemsdk.controls.OpenItemLookupItemControl;
import com.galvanix.openitemsdk.controls.OpenItemPhotoControl;
import com.galvanix.openitemsdk.controls.OpenItemScanInputControl;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.PrincipalContract;
import com.galvanix.openitemsdk.helpers.communication.ScanItem;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.tcp.OpenGateViaTCPTask;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import io.realm.Realm;

/**
 * Base of the guard's work item screens. It holds the form's input controls and answers their
 * requests (a lookup list, the camera scanner, a photo), logs scanned codes, checks the form
 * (validate) and records the completed work item at the server (commitWorkItem), pulsing the work
 * item's gate over the LAN first when it names one. A subclass sets its layout before calling
 * onCreate; the views looked up here (title, principal, scan, cancel, complete) are optional.
 */
public class ScanbaseActivity extends AppCompatActivity implements OpenItemInputControl.OpenItemInputControlListener,
        OpenItemLookupItemControl.OpenItemLookupItemControlListener, OpenItemScanInputControl.OpenItemScanControlListener,
        OpenItemPhotoControl.OpenItemPhotoControlListener {
    public static final int REQUEST_LOOKUP = 801;
    public static final int REQUEST_PHOTO = 802;
    public static final int REQUEST_PRINCIPAL = 803;

    protected String TAG = ScanbaseActivity.class.getSimpleName();
    protected AppCompatActivity _activity = this;
    protected ArrayList<View> openitemControls;
    protected TextView tvWorkItemTitle;
    private OpenItemInputControl pendingControl;
    private MediaPlayer player;
    private final ActivityResultLauncher<ScanOptions> scanner = registerForActivityResult(new ScanContract(), result -> {
        if (result.getContents() != null) BarcodeProcessGeneric(result.getRawBytes(), result.getContents());
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
        tvWorkItemTitle = findViewById(R.id.tv_work_item_title);
        if (tvWorkItemTitle != null && workItem != null && workItem.workItemListItem != null)
            tvWorkItemTitle.setText(workItem.workItemListItem.getTitle());
        onClick(R.id.btn_scan, v -> startScan());
        onClick(R.id.btn_cancel, v -> cancelWorkItemAndDiscardProgress());
        onClick(R.id.btn_complete, v -> {
            if (validate()) commitWorkItem();
        });
        View principal = onClick(R.id.btn_principal, v -> GenericRealmSelectionTemplateActivity.start(this,
                PrincipalRealmSelectionActivity.class, PrincipalContract.class, null, REQUEST_PRINCIPAL));
        if (principal != null)
            principal.setVisibility(OpenItemData.getInstance().getHasPrincipalRegistrar() ? View.VISIBLE : View.GONE);
    }

    private View onClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) view.setOnClickListener(listener);
        return view;
    }

    public Context getContext() {
        return this;
    }

    protected void startScan() {
        scanner.launch(new ScanOptions().setBeepEnabled(false).setOrientationLocked(false));
    }

    /**
     * A code from the camera scanner, with its raw bytes when the scanner has them. Here it is only
     * logged on the current work item; subclasses put it to use.
     */
    protected void BarcodeProcessGeneric(byte[] imageData, String barcode) {
        WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
        if (workItem != null && !StringHelper.isNullOrEmpty(barcode))
            workItem.addScanItem("Barcode", barcode, getClass().getSimpleName(), 0, 0);
    }

    /**
     * The first control whose value does not pass takes the focus and its message is shown.
     */
    protected boolean validate() {
        for (View view : openitemControls == null ? new ArrayList<View>() : openitemControls) {
            if (view instanceof OpenItemInputControl && !((OpenItemInputControl) view).isValid()) {
                OpenItemInputControl control = (OpenItemInputControl) view;
                control.setFocus();
                playErrorBeep();
                DialogHelper.showAlertDialog(this, getString(R.string.validation), control.getValidationMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    public void onOpenItemInputControlValueChanged(OpenItemInputControl control, Object value, boolean allRequiredCompleted) {
        WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
        if (workItem != null) workItem.setDataChanged();
        // Complete stays tappable (it shows what is missing) but is dimmed until the form is complete.
        View complete = findViewById(R.id.btn_complete);
        if (complete != null) complete.setAlpha(allRequiredCompleted ? 1f : 0.5f);
    }

    @Override
    public void onOpenItemLookupItemControlClick(OpenItemLookupItemControl control) {
        pendingControl = control;
        GenericRealmSelectionTemplateActivity.start(this, LookupItemRealmSelectionActivity.class, LookupItemContract.class, control.groupName, REQUEST_LOOKUP);
    }

    @Override
    public void onOpenItemScanControlClick(OpenItemScanInputControl control) {
        startScan();
    }

    @Override
    public void onOpenItemPhotoControlClick(OpenItemPhotoControl control) {
        pendingControl = control;
        if (PermissionHelper.isPermissionGrantedAndRequest(this, this, Manifest.permission.CAMERA)) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
            } catch (Exception e) {
                ExceptionHelper.handleException(this, e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_LOOKUP && pendingControl != null) {
            pendingControl.setValue(data.getStringExtra(GenericRealmSelectionTemplateActivity.PROPERTY_SELECTED_DISPLAY));
        } else if (requestCode == REQUEST_PHOTO && pendingControl instanceof OpenItemPhotoControl && data.getExtras() != null) {
            ((OpenItemPhotoControl) pendingControl).setPhoto((Bitmap) data.getExtras().get("data"));
        } else if (requestCode == REQUEST_PRINCIPAL && OpenItemData.getInstance().currentWorkItem != null) {
            try (Realm realm = Realm.getDefaultInstance()) {
                PrincipalContract principal = realm.where(PrincipalContract.class)
                        .equalTo("PrincipalID", data.getStringExtra(GenericRealmSelectionTemplateActivity.PROPERTY_SELECTED_ID)).findFirst();
                OpenItemData.getInstance().currentWorkItem.Principal = principal == null ? null : realm.copyFromRealm(principal);
            }
            ((TextView) findViewById(R.id.btn_principal)).setText(data.getStringExtra(GenericRealmSelectionTemplateActivity.PROPERTY_SELECTED_DISPLAY));
        }
    }

    public void playValidBeep() {
        play(R.raw.valid_beep);
    }

    public void playErrorBeep() {
        play(R.raw.oia_negative_notification);
    }

    /** A value was taken but does not pass its checks. */
    public void playInValid() {
        playErrorBeep();
    }

    private void play(int sound) {
        try {
            if (player != null) player.release();
            WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
            float volume = (workItem == null || workItem.workItemListItem == null ? 90 : workItem.workItemListItem.playSoundVolume()) / 100f;
            player = MediaPlayer.create(this, sound);
            if (player != null && volume > 0) {
                player.setVolume(volume, volume);
                player.start();
            }
        } catch (Exception e) {
            Logger.e(TAG, "play", e, false);
        }
    }

    /** The warning was overridden: the work item is recorded as it is, marked as bypassed. */
    protected void overrideValidationAndKeepProgress() {
        WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
        if (workItem != null) workItem.isValidationBypassed = true;
        commitWorkItem();
    }

    protected void cancelWorkItemAndDiscardProgress() {
        WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
        if (workItem != null) workItem.cancelled = true;
        OpenItemData.getInstance().currentWorkItem = null;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Takes the controls' values into the work item (additionalData, by control name), completes
     * it, pulses its gate when it names one that is not virtual, and records it at the server.
     */
    protected void commitWorkItem() {
        WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
        if (workItem == null) {
            finish();
            return;
        }
        if (workItem.additionalData == null) workItem.additionalData = new HashMap<>();
        for (View view : openitemControls == null ? new ArrayList<View>() : openitemControls) {
            if (view instanceof OpenItemInputControl)
                workItem.additionalData.put(((OpenItemInputControl) view).name, ((OpenItemInputControl) view).getValue());
        }
        workItem.Complete();
        if (StringHelper.isNullOrEmpty(workItem.checkpointBarcode) || workItem.isVirtualGateCheckpoint()) {
            submit(workItem);
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        new OpenGateViaTCPTask(result -> {
            if (result != OpenGateViaTCPTask.Success)
                Toast.makeText(this, R.string.gate_not_opened, Toast.LENGTH_LONG).show();
            submit(workItem);
        }, connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI), wifi).execute();
    }

    private void submit(WorkItem workItem) {
        try {
            HashMap<String, Object> body = new HashMap<>();
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            body.put("WorkItemGuid", workItem.workItemGuid.toString());
            body.put("Title", workItem.workItemListItem == null ? "" : workItem.workItemListItem.getTitle());
            body.put("Direction", workItem.getDirection());
            body.put("CreationDateUTC", iso.format(workItem.CreationDateUTC));
            body.put("DateCompletedUTC", iso.format(workItem.DateCompletedUTC));
            body.put("IsValidationBypassed", workItem.isValidationBypassed);
            body.put("Values", new JSONObject(workItem.additionalData));
            body.put("PrincipalID", workItem.Principal == null ? "" : workItem.Principal.realmGet$PrincipalID());
            JSONArray scans = new JSONArray();
            for (ScanItem scan : workItem.scanItems == null ? new ArrayList<ScanItem>() : workItem.scanItems)
                scans.put(new JSONObject().put("ScanItemType", scan.ScanItemType).put("ScanItemCode", scan.ScanItemCode).put("DateLogged", iso.format(scan.DateLogged)));
            body.put("ScanItems", scans);
            if (workItem.openGateResult != null) body.put("OpenGateResult", workItem.openGateResult);
            HttpClientHelper.POST(APIHelper.getBaseUrlWithPathString("WorkItems/Complete"), body, result -> {
                JSONObject answer = result.JSONObjectResult;
                if (result.Error == null && answer != null && answer.optInt("ReturnCode") == 200) {
                    playValidBeep();
                    Toast.makeText(this, R.string.work_item_recorded, Toast.LENGTH_SHORT).show();
                    OpenItemData.getInstance().currentWorkItem = null;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    playErrorBeep();
                    DialogHelper.showAlertDialog(this, getString(R.string.work_item_not_recorded),
                            answer != null ? answer.optString("Message") : ExceptionHelper.extractExceptionMessage(result.Error));
                }
            });
        } catch (Exception e) {
            ExceptionHelper.handleException(this, e);
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }
}

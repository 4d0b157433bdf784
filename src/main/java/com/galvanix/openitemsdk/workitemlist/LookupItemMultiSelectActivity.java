/*
 * Builds a form with one input control for each lookup item in the current work item's group, and
 * adds those controls when the activity's window is attached. An optional button sets every radio
 * control to Yes or No, following the work item's showSelectAll setting. Validation adds a
 * blocking warning dialog for radio items that carry a warning and are not answered Yes. Barcode
 * scans fill the focused control and move focus to the next one, and duplicates can be rejected.
 * All of this shares the OpenItemData singleton's currentWorkItem and the openitemControls list,
 * in which each control's tag holds its lookup item.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OpenItemDateInput;
import com.galvanix.openitemsdk.controls.OpenItemInputControl;
import com.galvanix.openitemsdk.controls.OpenItemLookupItemControl;
import com.galvanix.openitemsdk.controls.OpenItemNumericInput;
import com.galvanix.openitemsdk.controls.OpenItemNumericLookup;
import com.galvanix.openitemsdk.controls.OpenItemPhotoControl;
import com.galvanix.openitemsdk.controls.OpenItemRadioButton;
import com.galvanix.openitemsdk.controls.OpenItemScanInputControl;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.EnumInputTypes;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.TagInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The form is driven by the Realm lookup items of the group named on the current work item, not by
 * fixed layout fields.
 */
public class LookupItemMultiSelectActivity extends ScanbaseActivity {
    protected ArrayList<OpenItemRadioButton> radioButtons;
    /**
     * Lookup items for the current group, kept in the same order as the controls built from them.
     */
    protected ArrayList<IDisplayItem> arrLookupItems;
    protected LinearLayout lin_repeater;
    protected RelativeLayout layout_button_selectall;
    protected Button button_selectall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TAG is set first so that the Log.e calls in the guarded steps below are tagged with this
        // class's name.
        TAG = LookupItemMultiSelectActivity.class.getSimpleName();
        try {
            // The layout is set before super.onCreate. Each step has its own try, so a failure is
            // logged and shown as a dialog while the rest of onCreate still runs.
            setContentView(R.layout.activity_lookup_item_multi_select);
        } catch (Exception e) {
            Log.e(TAG, "onCreate", e);
            DialogHelper.showAlertDialog(_activity, "Error", "An error in onCreate. setContentView");
        }
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Log.e(TAG, "onCreate", e);
            DialogHelper.showAlertDialog(_activity, "Error", "An error in super.onCreate.");
        }

        try {
            layout_button_selectall = findViewById(R.id.layout_button_selectall);
            // The select-all row is only configured when there is a current work item. A null or
            // empty showSelectAll hides the row.
            if (layout_button_selectall != null && OpenItemData.getInstance().currentWorkItem != null) {
                if (StringHelper.isNullOrEmpty(OpenItemData.getInstance().currentWorkItem.workItemListItem.showSelectAll())) {
                    layout_button_selectall.setVisibility(View.GONE);
                } else {
                    layout_button_selectall.setVisibility(View.VISIBLE);

                    button_selectall = findViewById(R.id.button_selectall);
                    if (button_selectall != null) {
                        // "true" or "yes" (any case) replaces the {Select} placeholder with YES,
                        // and "no" replaces it with NO. Any other non-empty value leaves the label
                        // unchanged, but the row stays visible and the click is still wired.
                        if ("true".equalsIgnoreCase(OpenItemData.getInstance().currentWorkItem.workItemListItem.showSelectAll()) || "yes".equalsIgnoreCase(OpenItemData.getInstance().currentWorkItem.workItemListItem.showSelectAll()))
                            button_selectall.setText(button_selectall.getText().toString().replace("{Select}", "YES"));
                        else if ("no".equalsIgnoreCase(OpenItemData.getInstance().currentWorkItem.workItemListItem.showSelectAll()))
                            button_selectall.setText(button_selectall.getText().toString().replace("{Select}", "NO"));

                        button_selectall.setOnClickListener(v -> onSelectAllClick());
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHelper.handleException(LookupItemMultiSelectActivity.this, ex);
        }
    }

    /**
     * Applies the same showSelectAll rule as the button label. With "yes" or "true", each
     * OpenItemRadioButton is set to "Yes". With "no", each is set to "No". Any other value changes
     * nothing, but the beep still plays.
     */
    protected void onSelectAllClick() {
        try {
            for (View control : openitemControls) {
                if (control instanceof OpenItemRadioButton) {
                    if ("true".equalsIgnoreCase(OpenItemData.getInstance().currentWorkItem.workItemListItem.showSelectAll()) || "yes".equalsIgnoreCase(OpenItemData.getInstance().currentWorkItem.workItemListItem.showSelectAll())) {
                        ((OpenItemRadioButton) control).selectedRadioWithText("Yes");
                    } else if ("no".equalsIgnoreCase(OpenItemData.getInstance().currentWorkItem.workItemListItem.showSelectAll())) {
                        ((OpenItemRadioButton) control).selectedRadioWithText("No");
                    }
                }
            }
            // Plays once after the loop, however many radio controls were changed.
            playValidBeep();
        } catch (Exception ex) {
            ExceptionHelper.handleException(LookupItemMultiSelectActivity.this, ex);
        }
    }

    /**
     * Runs the base validation first and only adds its own check when that passes. Controls are
     * checked in list order. The first radio item that has a non-empty warning and a value other
     * than "Yes" (case-insensitive) opens the warning dialog, and the method returns false. For
     * example, a value of "No" blocks the submit.
     */
    @Override
    protected boolean validate() {
        boolean valid = super.validate();
        if (valid) {
            if (openitemControls != null) {
                for (View control : openitemControls) {
                    if (control.getTag() != null && control.getTag() instanceof LookupItemContract) {
                        LookupItemContract lookupItem = (LookupItemContract) control.getTag();
                        if (lookupItem.getTagInfo() != null && !StringHelper.isNullOrEmpty(lookupItem.getTagInfo().warning) && lookupItem.isRadioButton()) {
                            // The cast holds because onAttachedToWindow builds an
                            // OpenItemRadioButton for every item whose isRadioButton is true and
                            // stores that item as the control's tag.
                            if(!"Yes".equalsIgnoreCase(((OpenItemRadioButton) control).getValue().toString())) {
                                handleValidationWarning(lookupItem);
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    protected void handleValidationWarning(LookupItemContract lookupItem) {
        // {Name} in the warning is replaced by the item's name. For example, "{Name} must be
        // checked" with name "Brakes" becomes "Brakes must be checked".
        String msg = lookupItem.getTagInfo().warning.replace("{Name}", lookupItem.realmGet$Name());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(msg);
        // The correct button only closes the dialog, so the user can change the answer and submit
        // again.
        builder.setPositiveButton(getString(R.string.corect), (dialog, whichButton) -> dialog.dismiss());
        // The override button is offered only when the work item allows a validation bypass. It
        // records the warning on the work item before keeping progress.
        if (OpenItemData.getInstance().currentWorkItem.workItemListItem.allowValidationBypass()) {
            builder.setNeutralButton(getString(R.string.override_and_submit), (dialog, whichButton) -> {
                dialog.dismiss();
                OpenItemData.getInstance().currentWorkItem.appendValidationMessage(msg);
                overrideValidationAndKeepProgress();
            });
        }
        // Reject also records the warning text on the work item before it cancels the work item
        // and discards progress. Its label is the reject string followed by the work item title.
        builder.setNegativeButton(getString(R.string.reject) + tvWorkItemTitle.getText().toString(), (dialog, whichButton) -> {
            dialog.dismiss();
            OpenItemData.getInstance().currentWorkItem.appendValidationMessage(msg);
            cancelWorkItemAndDiscardProgress();
        });
        builder.show();
    }

    /**
     * Creates the controls. Each call appends new controls to lin_repeater and openitemControls
     * and does not clear what is already there.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (openitemControls == null) {
                openitemControls = new ArrayList<>();
            }
            lin_repeater = findViewById(R.id.lin_repeater);

            if (lin_repeater != null && OpenItemData.getInstance().currentWorkItem != null) {
                radioButtons = new ArrayList<>();
                // The group name is also stored in additionalData under "LookupItem_GroupName".
                // The map is created first when it is null.
                arrLookupItems = RealmHelper.findLookupItemsByGroupName(OpenItemData.getInstance().currentWorkItem.workItemListItem.groupName());

                if (OpenItemData.getInstance().currentWorkItem.additionalData == null) {
                    OpenItemData.getInstance().currentWorkItem.additionalData = new HashMap<>();
                }
                OpenItemData.getInstance().currentWorkItem.additionalData.put("LookupItem_GroupName", OpenItemData.getInstance().currentWorkItem.workItemListItem.groupName());

                for (IDisplayItem displayItem : arrLookupItems) {
                    // Default row height is 100dp. A radio item whose tagInfo.showPhoto is
                    // non-null gets 80dp, and a photo control gets 130dp.
                    int controlHeight = UIHelper.dpToPx(100);

                    LookupItemContract lookupItem = (LookupItemContract) displayItem;
                    TagInfo tagInfo = lookupItem.getTagInfo();
                    OpenItemInputControl inputControl = null;

                    // The type checks run in order and the first match wins. An item that matches
                    // none of them gets a plain OpenItemInputControl.
                    if (lookupItem.isRadioButton()) { // ui radio
                        inputControl = new OpenItemRadioButton(lin_repeater.getContext(), null);
                        // Radio options come from the lookup item names of the group named in
                        // tagInfo. When that name is empty, the yes/no string array is used.
                        if (tagInfo != null && !StringHelper.isNullOrEmpty(tagInfo.groupName)) {
                            ((OpenItemRadioButton) inputControl).setOptions(lin_repeater.getContext(), RealmHelper.findLookupItemNamesByGroupName(tagInfo.groupName));
                        } else {
                            ((OpenItemRadioButton) inputControl).setOptions(lin_repeater.getContext(), getResources().getStringArray(R.array.radio_yes_no));
                        }
                        if (tagInfo != null) {
                            inputControl.setBadge(tagInfo.badgevalue, tagInfo.badgecolor);
                            if (tagInfo.showPhoto != null) {
                                controlHeight = controlHeight - UIHelper.dpToPx(20);
                            }
                        }
                    } else if (lookupItem.isLookupItemControl()) {
                        inputControl = new OpenItemLookupItemControl(lin_repeater.getContext(), null);
                        ((OpenItemLookupItemControl) inputControl).setOpenItemLookupItemControlListener(this);
                        ((OpenItemLookupItemControl) inputControl).groupName = lookupItem.getTagInfo().groupName;
                    } else if (lookupItem.isDateInput()) {
                        inputControl = new OpenItemDateInput(lin_repeater.getContext(), null);
                        if (tagInfo != null) {
                            inputControl.setBadge(tagInfo.badgevalue, tagInfo.badgecolor);

                        }
                    } else if (lookupItem.isNumericLookup()) {
                        inputControl = new OpenItemNumericLookup(lin_repeater.getContext(), null);
                        ((OpenItemNumericLookup) inputControl).quantityMin = lookupItem.minInput();
                        ((OpenItemNumericLookup) inputControl).quantityMax = lookupItem.maxInput();
                        if (tagInfo != null) {
                            inputControl.setBadge(tagInfo.badgevalue, tagInfo.badgecolor);
                        }
                    } else if (lookupItem.isNumericInput()) {
                        inputControl = new OpenItemNumericInput(lin_repeater.getContext(), null);
                        ((OpenItemNumericInput) inputControl).minInput = (int) lookupItem.minInput();
                        ((OpenItemNumericInput) inputControl).maxInput = (int) lookupItem.maxInput();
                    } else if (lookupItem.isScanInputControl()) {
                        // Scan controls show a barcode placeholder image and never require or show
                        // a photo.
                        inputControl = new OpenItemScanInputControl(lin_repeater.getContext(), null);
                        ((OpenItemScanInputControl) inputControl).setPhotoPlaceHolderResource(R.drawable.barcode_color);
                        ((OpenItemScanInputControl) inputControl).setOpenItemScanControlListener(this);
                        ((OpenItemScanInputControl) inputControl).photoRequired = false;
                        ((OpenItemScanInputControl) inputControl).showPhoto = false;
                    } else if (lookupItem.isPhotoControl()) {
                        // A photo control needs a photo only when its lookup item is required.
                        inputControl = new OpenItemPhotoControl(lin_repeater.getContext(), null);
                        ((OpenItemPhotoControl) inputControl).setOpenItemPhotoControlListener(this);
                        ((OpenItemPhotoControl) inputControl).photoRequired = lookupItem.isRequired();
                        ((OpenItemPhotoControl) inputControl).showPhoto = true;
                        controlHeight = controlHeight + UIHelper.dpToPx(30);
                    } else {
                        inputControl = new OpenItemInputControl(lin_repeater.getContext(), null);
                    }

                    // The label comes from _display and the name from _id.
                    // getControlTitleForBarcode later reads both to name a duplicate.
                    inputControl.valueLabel = displayItem._display();
                    inputControl.name = displayItem._id();
                    inputControl.required = lookupItem.isRequired();
                    inputControl.setOpenItemInputControlListener(this);
                    if (inputControl.tvValueLabel != null) { // set min width
                        // setMinWidth takes pixels, so this is 250 px, not dp.
                        inputControl.tvValueLabel.setMinWidth(250);
                    }
                    // Input type is overridden only when it is not TEXT. Text height and max
                    // length are applied only when they are positive.
                    if (tagInfo != null) {
                        inputControl.regex = tagInfo.regex;
                        // setvalidation
                        if (!StringHelper.isNullOrEmpty(tagInfo.validationMessage)) {
                            inputControl.validation = tagInfo.validationMessage;
                        }
                        // set textHeight
                        if (tagInfo.textHeight > 0) {
                            inputControl.setTextHeight(tagInfo.textHeight);
                        }
                        if (tagInfo.getEnumInputType() != EnumInputTypes.TEXT) {
                            inputControl.inputType = tagInfo.getEnumInputType();
                        }
                        if (tagInfo.maxLength > 0) {
                            inputControl.setMaxLength(tagInfo.maxLength);
                        }
                    }
                    // When textHeight is over 100, it is used directly as the row height in
                    // pixels. For example, 150 gives a 150 px row instead of the dp-based height.
                    // The row width is always the full screen width in pixels.
                    if (tagInfo != null && tagInfo.textHeight > 100)
                        lin_repeater.addView(inputControl, Resources.getSystem().getDisplayMetrics().widthPixels, tagInfo.textHeight);
                    else
                        lin_repeater.addView(inputControl, Resources.getSystem().getDisplayMetrics().widthPixels, controlHeight);

                    inputControl.requestLayout();
                    // The tag holds the lookup item, so validate can read its contract back from
                    // the view.
                    inputControl.setTag(displayItem);
                    openitemControls.add(inputControl);
                }
            }
        } catch (Exception ex) {
            ExceptionHelper.handleException(LookupItemMultiSelectActivity.this, ex);
        }
    }

    /**
     * Returns the label of the first input control whose value equals the barcode, ignoring case.
     * It falls back to the control name when the label is empty. Returns "" when the barcode is
     * empty or no control holds it.
     */
    protected String getControlTitleForBarcode(String barcode) {
        if (StringHelper.isNullOrEmpty(barcode)) return "";
        String res = "";
        for (View control : openitemControls) {
            if (control instanceof OpenItemInputControl) {
                if (((OpenItemInputControl) control).getValue() != null && barcode
                        .equalsIgnoreCase(((OpenItemInputControl) control).getValue().toString())) {
                    res = ((OpenItemInputControl) control).valueLabel;
                    if (StringHelper.isNullOrEmpty(res)) {
                        res = ((OpenItemInputControl) control).name;
                    }
                    break;
                }
            }
        }
        return res;
    }

    /**
     * The base handling runs first. When unique barcodes are enforced and some control already
     * holds the barcode, the scan is rejected with an error beep and a dialog, and no value is
     * set.
     */
    @Override
    protected void BarcodeProcessGeneric(byte[] imageData, String barcode) {
        super.BarcodeProcessGeneric(imageData, barcode);
        String controlTitle = getControlTitleForBarcode(barcode);
        if (OpenItemData.getInstance().currentWorkItem.workItemListItem.enforceUniqueBarcodes()
                && !StringHelper.isNullOrEmpty(controlTitle)) {
            playErrorBeep();
            DialogHelper.showAlertDialog(getContext(), "Validation", barcode + " already scanned for " + " " + controlTitle);
        } else if (!StringHelper.isNullOrEmpty(barcode) && barcode.length() > 3 && barcode.length() < 100) {
            // After the focused control is filled, the next input control in the list receives
            // focus and the loop stops. If the focused control is the last one, focus stays on it.
            // If no control has focus, nothing is set.
            boolean firstControlSet = false;
            for (View control : openitemControls) {
                if (control instanceof OpenItemInputControl) {
                    if (firstControlSet) {
                        ((OpenItemInputControl) control).setFocus();
                        break;
                    }
                    if (control.hasFocus()) {
                        ((OpenItemInputControl) control).setValue(barcode);
                        firstControlSet = true;
                        // An invalid value is kept in the control. Only the invalid sound marks
                        // it.
                        if (!((OpenItemInputControl) control).isValid()) {
                            playInValid();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the base handler.
     */
    @Override
    public void onOpenItemInputControlValueChanged(OpenItemInputControl control, Object value, boolean allRequiredCompleted) {
        super.onOpenItemInputControlValueChanged(control, value, allRequiredCompleted);
    }

    /**
     * Only delegates to the base commit.
     */
    @Override
    protected void commitWorkItem() {
        super.commitWorkItem();
    }
}

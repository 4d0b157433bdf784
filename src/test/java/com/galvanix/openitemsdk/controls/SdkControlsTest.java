/*
 * Checks two picker controls from the SDK inside a bare AppCompatActivity under Robolectric.
 * SliderControl's quantity text opens a NumberPicker dialog bounded by the control's XML
 * attributes. TemperaturePickerDialog splits a temperature into a degree picker and a decimal
 * picker and hands the joined value to its primary button's listener.
 */
package com.galvanix.openitemsdk.controls;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.openitemsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkControlsTest {

    /**
     * Searches the view tree depth first and returns the first NumberPicker found, or null when
     * there is none.
     */
    private static NumberPicker picker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theSlidersNumberIsPickedWithinItsXmlLimits() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicInteger reported = new AtomicInteger(-1);
        // The attributes are built as if they came from layout XML: a label, a minimum of 2 and a
        // maximum of 8.
        SliderControl slider = new SliderControl(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.quantityLabel, "Passengers").addAttribute(R.attr.min, "2").addAttribute(R.attr.max, "8").build());
        // Applies the max attribute to the SeekBar, whose max is checked as 8 below.
        slider.setSliderMax();
        slider.setSliderControlListener(new SliderControl.SliderControlListener() {
            @Override
            public void onProgressChanged(SliderControl sc, SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes marked as coming from the user are recorded, so a remaining -1
                // means no user change was reported.
                if (fromUser) reported.set(progress);
            }

            @Override
            public void onValidClick(SliderControl sc, View view) {
            }
        });

        // Tapping the quantity text opens the number dialog, which the test uses instead of
        // dragging the bar.
        slider.tvQuantity.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker numbers = picker(dialog.getWindow().getDecorView());
        assertEquals(2, numbers.getMinValue());
        assertEquals(8, numbers.getMaxValue());
        numbers.setValue(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the button click before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The picked 5 reaches the listener as a user change and moves the bar, while the bar's
        // max stays at 8.
        assertEquals(5, reported.get());
        assertEquals(5, slider.seekBar.getProgress());
        assertEquals(8, slider.seekBar.getMax());
        assertEquals("5", slider.tvQuantity.getText().toString());
    }

    @Test
    public void theTemperaturePickerHandsOnDegreesAndTheDecimal() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<String> picked = new AtomicReference<>();
        TemperaturePickerDialog dialog = new TemperaturePickerDialog();
        dialog.setTitle("Temperature");
        dialog.setDegreeMin(34);
        dialog.setDegreeMax(42);
        // The picked value is handed over as a string and captured by this listener.
        dialog.setPrimaryActionButton(new OpenItemValueActionButton("OK", (d, view, value) -> picked.set(value)));
        dialog.show(activity.getSupportFragmentManager(), "temperature");
        // Lets the fragment transaction run so that the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.getView();
        NumberPicker degrees = view.findViewById(R.id.degreePicker);
        assertEquals(34, degrees.getMinValue());
        assertEquals(42, degrees.getMaxValue());
        degrees.setValue(36);
        ((NumberPicker) view.findViewById(R.id.decimalPicker)).setValue(5);
        view.findViewById(R.id.btnActionDialogPrimaryAction).performClick();

        // Degrees 36 and decimal 5 are joined as 36.5. No secondary button was set, so that
        // button's view is hidden.
        assertEquals("36.5", picked.get());
        assertEquals(View.GONE, view.findViewById(R.id.btnActionDialogSecondaryAction).getVisibility());
    }
}

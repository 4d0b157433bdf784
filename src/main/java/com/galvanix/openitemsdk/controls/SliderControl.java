/*
 * A composite control that keeps a seek bar, a numeric text field and a tick view showing the same
 * quantity. Values move in three ways. setValue pushes a value into all three views. Dragging the
 * bar updates the text and tick through onProgressChanged. The numeric lookup attached to the text
 * field moves the bar. User-driven changes from the bar or the lookup are forwarded to the
 * optional SliderControlListener, and clicks on the tick go to its onValidClick. init reads the
 * label, description and bounds, so both constructors assign those fields before calling it.
 */
package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.UIHelper;

public class SliderControl extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "SliderControl";
    public int quantityValue;
    public boolean hideSeekBar;
    public int quantityMin;
    public SeekBar seekBar;
    public TextView tvQuantity;
    public int quantityMax;
    public TextView tvQuantityLabel;
    public TextView tvQuantityValid;
    public String quantityLabel;
    public String quantityLabelDescription;
    public SliderControlListener sliderControlListener;
    /**
     * Reference to this control, handed to listener callbacks from the anonymous inner classes,
     * where this would name the inner class instead.
     */
    private SliderControl self;

    /**
     * Sets the text, the tick and the bar together. The tick is enabled only when pos equals
     * quantityMin: with min 0, a value of 0 enables it and 5 disables it. This setProgress is not
     * user-driven, so onProgressChanged does not notify the listener.
     */
    public void setValue(int pos) {
        this.tvQuantity.setText(Integer.toString(pos));
        this.tvQuantityValid.setEnabled(pos == this.quantityMin);
        this.seekBar.setProgress(pos);
    }

    /**
     * init never sets the seek bar's maximum, so this is what applies quantityMax to the bar; call
     * it after construction or after changing quantityMax.
     */
    public void setSliderMax() {
        this.seekBar.setMax(this.quantityMax);
    }

    /**
     * In this constructor quantityMin stays 0 and hideSeekBar stays false, since only the
     * attribute constructor reads them.
     */
    public SliderControl(Context context, String label, String labelDescription, int max, final SliderControlListener scListener) {
        super(context);

        this.quantityLabel = label;
        this.quantityLabelDescription = labelDescription;
        this.quantityMax = max;
        this.sliderControlListener = scListener;

        self = this;
        init(context);
    }

    public SliderControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SliderControl, 0, 0);
        this.quantityLabel = arr.getString(R.styleable.SliderControl_quantityLabel);
        // There is no description attribute, so the label stands in for it.
        this.quantityLabelDescription = this.quantityLabel;
        // Defaults when the attributes are absent: max 1000, min 0, seek bar shown.
        this.quantityMax = arr.getInt(R.styleable.SliderControl_max, 1000);
        this.quantityMin = arr.getInt(R.styleable.SliderControl_min, 0);
        this.hideSeekBar = arr.getBoolean(R.styleable.SliderControl_hideSeekBar, false);
        // Releases the TypedArray, so every attribute must be read before this line.
        arr.recycle();

        self = this;
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.slider_control, this, true);
        this.seekBar = view.findViewById(R.id.seek_quantity);
        seekBar.setOnSeekBarChangeListener(this);
        this.tvQuantity = view.findViewById(R.id.tv_quantity);
        this.tvQuantityLabel = view.findViewById(R.id.tv_quantity_label);
        this.tvQuantityLabel.setHint(this.quantityLabel);
        this.tvQuantityValid = view.findViewById(R.id.tv_quantity_tick);

        this.tvQuantityValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderControlListener != null) {
                    sliderControlListener.onValidClick(self, view);
                }
            }
        });
        // The tick's tag holds a prompt built from the description, e.g. a description of weight
        // gives "Specify the weight".
        this.tvQuantityValid.setTag(String.format("Specify the %s", this.quantityLabelDescription));

        // Hide the seek bar if requested
        if (this.hideSeekBar) {
            // INVISIBLE keeps the bar's layout space, so the row does not shift.
            this.seekBar.setVisibility(View.INVISIBLE);
        }

        // A typed value disables the tick, moves the bar and notifies the listener with fromUser
        // true. The bar's own onProgressChanged then sees fromUser false, so the listener is not
        // called a second time.
        UIHelper.createNumericLookup(context, this.tvQuantity, quantityMin, quantityMax, "Enter " + this.quantityLabelDescription, new UIHelper.NumericLookupValueChangedListener() {
            @Override
            public void valueChanged(View view, int value) {
                tvQuantityValid.setEnabled(false);
                seekBar.setProgress(value);
                if (sliderControlListener != null) {
                    sliderControlListener.onProgressChanged(self, seekBar, value, true);
                }
            }
        });
    }

    public void setSliderControlListener(SliderControlListener scListener) {
        this.sliderControlListener = scListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored here, so setValue and the numeric lookup do
        // not echo into the text field or the listener.
        if (fromUser) {
            this.tvQuantity.setText(Integer.toString(progress));
            // As in setValue, the tick is enabled only at quantityMin.
            this.tvQuantityValid.setEnabled(progress == this.quantityMin);
            if (this.sliderControlListener != null) {
                sliderControlListener.onProgressChanged(self, seekBar, progress, fromUser);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When a drag ends, the secondary progress is set to the released position.
        seekBar.setSecondaryProgress(seekBar.getProgress());
    }

    public interface SliderControlListener {
        void onProgressChanged(SliderControl sc, SeekBar seekBar, int progress, boolean fromUser);

        void onValidClick(SliderControl sc, View view);
    }
}

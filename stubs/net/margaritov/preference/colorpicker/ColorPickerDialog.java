package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;

/**
 * Stands in for the colour picker dialog of an outside library (net.margaritov.preference.colorpicker)
 * that no package registry serves. It has only what WidgetSettingActivity calls: sliders for alpha
 * (when asked), red, green and blue, the old colour beside the new one, and a tap on the new colour
 * hands it to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener mListener;
	/** Alpha, red, green and blue, each 0 to 255. */
	private SeekBar[] mBars = new SeekBar[4];
	private LinearLayout mAlphaRow;
	private View mNewColorPanel;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		setTitle(R.string.common_text_select_color);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout panels = new LinearLayout(context);
		View oldColorPanel = new View(context);
		oldColorPanel.setBackgroundColor(initialColor);
		panels.addView(oldColorPanel, new LinearLayout.LayoutParams(0, pad * 6, 1));
		mNewColorPanel = new View(context);
		mNewColorPanel.setBackgroundColor(initialColor);
		mNewColorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onColorChanged(getColor());
				}
				dismiss();
			}
		});
		panels.addView(mNewColorPanel, new LinearLayout.LayoutParams(0, pad * 6, 1));
		root.addView(panels);

		String[] names = { "A", "R", "G", "B" };
		int[] parts = { Color.alpha(initialColor), Color.red(initialColor),
				Color.green(initialColor), Color.blue(initialColor) };
		for (int i = 0; i < 4; i++) {
			LinearLayout row = new LinearLayout(context);
			TextView name = new TextView(context);
			name.setText(names[i]);
			row.addView(name, new LinearLayout.LayoutParams(pad * 3, LinearLayout.LayoutParams.WRAP_CONTENT));
			mBars[i] = new SeekBar(context);
			mBars[i].setMax(255);
			mBars[i].setProgress(parts[i]);
			mBars[i].setOnSeekBarChangeListener(this);
			row.addView(mBars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			root.addView(row);
			if (i == 0) {
				// Hidden until asked for; the colour then keeps the initial alpha.
				mAlphaRow = row;
				row.setVisibility(View.GONE);
			}
		}

		TextView hint = new TextView(context);
		hint.setText(R.string.common_text_press_color_to_apply);
		root.addView(hint);
		setContentView(root);
	}

	public void setAlphaSliderVisible(boolean visible) {
		mAlphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	private int getColor() {
		return Color.argb(mBars[0].getProgress(), mBars[1].getProgress(),
				mBars[2].getProgress(), mBars[3].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mNewColorPanel.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

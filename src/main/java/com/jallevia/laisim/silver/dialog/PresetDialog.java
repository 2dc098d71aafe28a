/*
 * An activity that lists audio effect presets from the database. loadAllPreset runs before the
 * list is built: it reads the presets and imports the built-in ones if none are stored. MyAdapter
 * draws one name per preset from mPresetList. Tapping a row returns that AudioEffect to the caller
 * with result code 300 under INTENT_PRESET_CHANGED and finishes.
 */
package com.jallevia.laisim.silver.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.activity.SoundEffectActivity;
import com.jallevia.laisim.silver.audioeffect.AudioEffect;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.theme.ThemeManager;

import java.util.List;

public class PresetDialog extends BaseActivity {
    /**
     * The result code the caller checks to learn that a preset was chosen.
     */
    public static final int RESULT_CODE_FOR_SOUND_EFFECT_ACTIVITY = 300;
    /**
     * The extra key under which the chosen AudioEffect is returned.
     */
    public static final String INTENT_PRESET_CHANGED = "com.laisim.preset.changed";

    private ListView mListView;
    private List<AudioEffect> mPresetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getSelectedTheme().getDialogBackgroundColor()));
        setContentView(R.layout.dialog_preset);

        // The presets are loaded before the adapter is set, so the first layout pass already has
        // the rows.
        loadAllPreset();

        mListView = (ListView) findViewById(R.id.list_preset_dialog);
        mListView.setAdapter(new MyAdapter(getApplicationContext()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                AudioEffect effect = mPresetList.get(pos);
                // This intent only carries the result data back through setResult. Nothing here
                // starts SoundEffectActivity.
                Intent intent = new Intent(PresetDialog.this, SoundEffectActivity.class);
                intent.putExtra(INTENT_PRESET_CHANGED, effect);
                setResult(RESULT_CODE_FOR_SOUND_EFFECT_ACTIVITY, intent);
                PresetDialog.this.finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_list_preset_dialog)).setTextColor(ThemeManager.getSelectedTheme().getDialogTextColor());
    }

    /**
     * When the table is empty, the built-in presets are imported and then read again. If the
     * import adds nothing, the list stays empty and the dialog shows no rows.
     */
    private void loadAllPreset() {
        DataBaseAccess db = DataBaseAccess.getInstance(getApplicationContext());
        mPresetList = db.getPresets();
        if (mPresetList.size() <= 0) {
            db.importBuiltInPreset();
            mPresetList = db.getPresets();
        }
    }

    private class MyAdapter extends ArrayAdapter<AudioEffect> {
        public MyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // The null guard keeps the adapter usable before loadAllPreset has run.
            return mPresetList == null ? 0 : mPresetList.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The holder caches the name view in the row's tag, so findViewById runs only once per
            // inflated row.
            ViewHolder vHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_preset_list_item, viewGroup, false);
                vHolder = new ViewHolder();
                vHolder.tvName = (TextView) view.findViewById(R.id.tv_preset_list_dialog_item);
                view.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) view.getTag();
            }

            vHolder.tvName.setText(mPresetList.get(position).getName());
            // The theme color is set again on each bind, so a recycled row follows the current
            // theme.
            vHolder.tvName.setTextColor(getSelectedTheme().getDialogTextColor());
            return view;
        }

        public class ViewHolder {
            public TextView tvName;
        }
    }
}

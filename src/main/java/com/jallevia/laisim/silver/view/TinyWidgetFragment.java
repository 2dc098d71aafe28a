/*
 * Inflates the tiny widget preview and paints its background with the colour stored under
 * "wstinybgc" in the private "wstiny" preferences.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevia.laisim.silver.R;

public class TinyWidgetFragment extends BaseWidgetFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_layout_tiny_preview, container, false);
        mViewBackground = view.findViewById(R.id.layout_widget_tiny_preview);

        SharedPreferences sp = getActivity().getSharedPreferences("wstiny", Context.MODE_PRIVATE);
        // The fallback 0xFFFFFF has a zero alpha byte, so when no colour is stored the background
        // is fully transparent.
        mViewBackground.setBackgroundColor(sp.getInt("wstinybgc", 0xFFFFFF));
        return view;
    }
}

/*
 * Shows the about text in a plain TextView built in code, with no layout file behind it.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixlaren.marginfreemedicines.R;

/** A short text about the app. */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        // This is 16 dp converted to pixels and truncated; on a screen of density 2.0 it is 32 px
        // on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.about_text);
        return text;
    }
}

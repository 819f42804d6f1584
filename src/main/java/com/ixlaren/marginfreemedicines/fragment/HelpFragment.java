/*
 * Builds the help screen in code as a single padded TextView that formats the customer-care number
 * into the help string and turns phone numbers in it into links.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.model.Constants;

/** Help text with the customer-care number, which can be tapped to call. */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        // 16 dp converted to pixels with the screen density, for example 32 px at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getString(R.string.help_text, Constants.CUSTOMER_CARE_PHONE));
        // Phone numbers found in the text become tappable links that open the dialer.
        Linkify.addLinks(text, Linkify.PHONE_NUMBERS);
        return text;
    }
}

package com.ixlaren.marginfreemedicines.fragment;

import androidx.fragment.app.Fragment;

public class SupplierSearchCTFragment extends Fragment {
}

package com.ixlaren.marginfreemedicines.synchronize;

import androidx.fragment.app.Fragment;

public class SynchronizeSalesmanFragment extends Fragment {
}

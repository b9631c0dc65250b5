package com.jalrono.ontheway.ui;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The support map fragment that NewMapFragment builds on.
 */
public class SherlockMapFragment extends SupportMapFragment {
}

/*
 * Declares no members, so Fragment's default onCreateView returns null and no view is shown.
 */
package com.dramevio.paisatoday.fragments;

import android.support.v4.app.Fragment;

public class OffersFragment extends Fragment {
}

/*
 * Callback a host implements to receive a Uri from its fragments.
 */
package com.dalmelia.apdemo.braind;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}

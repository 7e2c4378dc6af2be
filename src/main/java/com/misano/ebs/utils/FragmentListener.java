/*
 * Callbacks a fragment uses to ask its host to switch fragments, set login state, start orders or
 * hide the app bar.
 */
package com.misano.ebs.utils;

import android.support.v4.app.Fragment;

public interface FragmentListener {
    void setFragment(Fragment currentFragment, int position);

    void setLogin(boolean login);

    void startOrder();

    void clearBackStack();

    void checkUserLogin();

    void hideAppBar(boolean hide);
}

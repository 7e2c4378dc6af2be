package com.misano.ebs.utils;

import android.support.v4.app.Fragment;

public interface FragmentListener {
    void setFragment(Fragment currentFragment, int position);

    /**
     * Takes the login state as input and returns nothing, despite its name.
     */
    void isLogin(boolean login);

    void startOrder();

    void clearBackStack();

    void checkUserLogin();

    void hideAppBar(boolean hide);
}

/*
 * Event payload pairing a support Fragment with an int number, both set by the constructor.
 */
package com.misano.ebs.EventBus;

import android.support.v4.app.Fragment;

public class SetFragmentEvent {
    public Fragment fragment;

    public SetFragmentEvent(Fragment fragment, int number) {
        this.fragment = fragment;
        this.number = number;
    }

    public int number;

}

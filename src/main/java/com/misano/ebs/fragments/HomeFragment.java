/*
 * Home screen that shows the shop's open or closed state, a scrolling message and opening-time
 * texts, all pushed in through sticky EventBus events. The start-order button is handed to the
 * hosting activity. The fragment registers with the default EventBus in onStart and unregisters in
 * onStop, so its three handlers run on the main thread only while it is started. Sticky delivery
 * replays the latest posted event of each type on registration. Views are bound in onCreateView,
 * which runs before onStart, so the handlers find them set.
 */
package com.misano.ebs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.varel.R;
import com.misano.ebs.EventBus.HomeTimeDetailsEvent;
import com.misano.ebs.EventBus.HomeTimeTitleEvent;
import com.misano.ebs.EventBus.ShopStatusEvent;
import com.misano.ebs.utils.FragmentListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment {

    private ImageView shopStatus;
    private TextView scrolMessage, timeTitle, timeDetails;

    private FragmentListener mFragmentListener;

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Retaining the instance keeps this fragment object across configuration changes, but the
        // view is still inflated and rebound here each time.
        setRetainInstance(true);

        // The host activity must implement FragmentListener, or this cast throws
        // ClassCastException.
        mFragmentListener = (FragmentListener) getActivity();

        shopStatus = (ImageView) rootView.findViewById(R.id.openclose);

        scrolMessage = (TextView) rootView.findViewById(R.id.restmessage);
        timeTitle = (TextView) rootView.findViewById(R.id.note1);
        timeDetails = (TextView) rootView.findViewById(R.id.note2);

        Button startOrder = (Button) rootView.findViewById(R.id.btnstartorder);
        startOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentListener.startOrder();
            }
        });

        return rootView;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShopStatusEvent event) {
        if (!event.isShopOpen) {
            shopStatus.setImageResource(R.drawable.close);
        } else {
            shopStatus.setImageResource(R.drawable.open);
        }
        // ShopStatusEvent and HomeTimeDetailsEvent both write timeDetails, so whichever of them is
        // delivered last sets the text.
        scrolMessage.setText(event.scrollMessage);
        timeDetails.setText(event.timeDetails);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(HomeTimeTitleEvent event) {
        timeTitle.setText(event.timeTitle);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(HomeTimeDetailsEvent event) {
        timeDetails.setText(event.timeDetails);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}

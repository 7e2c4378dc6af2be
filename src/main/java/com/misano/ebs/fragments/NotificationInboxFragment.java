/*
 * Reads the stored push messages once, when the view is created. It shows each message as a text
 * row, title then newline then body, through a plain ArrayAdapter. The host activity must
 * implement FragmentListener. The fragment hides the app bar while it is shown and restores it in
 * onDestroy. It asks the host to clear the back stack when the back arrow is tapped.
 */
package com.misano.ebs.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnoro.varel.R;
import com.misano.ebs.fcm.PushMessagingService;
import com.misano.ebs.utils.FragmentListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the push messages PushMessagingService stored, newest first.
 */
public class NotificationInboxFragment extends Fragment {

    private FragmentListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // FragmentListener.
        mListener = (FragmentListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_inbox, container, false);

        mListener.hideAppBar(true);

        JSONArray messages = PushMessagingService.getMessages(getActivity());
        List<String> rows = new ArrayList<>();
        // Walks the array from the last index down to reverse the stored oldest-first order. With
        // three stored messages, the rows come from indices 2, 1, 0.
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONObject message = messages.optJSONObject(i);
            // optString returns "" for a missing key, so a message without a body still shows its
            // title followed by an empty line.
            rows.add(message.optString("title") + "\n" + message.optString("body"));
        }
        ListView listView = (ListView) rootView.findViewById(R.id.inbox_list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));

        ImageView imageView = (ImageView) rootView.findViewById(R.id.btn_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clearBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Undoes the hideAppBar(true) from onCreateView before the fragment goes away.
        mListener.hideAppBar(false);
        super.onDestroy();
    }
}

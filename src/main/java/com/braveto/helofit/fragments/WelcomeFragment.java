/*
 * Inflates the welcome layout and wires its single button to open the registration activity. The
 * fragment keeps no state, and newInstance builds a plain instance with no arguments.
 */
package com.braveto.helofit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitRegistrtation;

/**
 * Welcome page shown to a user who is not logged in; its button opens the registration screen.
 */
public class WelcomeFragment extends Fragment {

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        view.findViewById(R.id.btn_welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is not finished, so Back from registration returns to this
                // page.
                startActivity(new Intent(getActivity(), HeloFitRegistrtation.class));
            }
        });
        return view;
    }
}

/*
 * Shows the download question from the splash_ask_download layout and passes the two answers to
 * the host activity: yes calls acceptDownload and no calls denyDownload, both on Splash.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.Splash;

/**
 * Asks whether the catalogue may be downloaded; the host must be Splash.
 */
public class SplashAskDownload extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.splash_ask_download, container, false);

        // The fragment itself listens to both buttons, so onClick has to tell them apart by view
        // id.
        result.findViewById(R.id.btnYES).setOnClickListener(this);
        result.findViewById(R.id.btnNO).setOnClickListener(this);

        return result;
    }

    @Override
    public void onClick(View view) {
        // Casting getActivity to Splash throws ClassCastException under any other host, and an id
        // other than the two buttons falls through with no action.
        switch (view.getId()) {
            case R.id.btnYES:
                ((Splash)getActivity()).acceptDownload();
                break;
            case R.id.btnNO:
                ((Splash)getActivity()).denyDownload();
                break;
        }
    }
}

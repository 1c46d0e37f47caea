/*
 * A fragment base that registers itself with a hosting MediaInfoActivity as the active fragment.
 * It does this when the activity is created and again on every resume, so the fragment resumed
 * last is the one recorded. Other hosts are ignored.
 */
package com.briderio.media_information.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briderio.media_information.activity.MediaInfoActivity;

public class BaseInfoFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() instanceof MediaInfoActivity) {
            ((MediaInfoActivity) getActivity()).setActiveFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() instanceof MediaInfoActivity) {
            ((MediaInfoActivity) getActivity()).setActiveFragment(this);
        }
    }
}

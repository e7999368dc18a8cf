/*
 * A Fragment that inflates R.layout.fragment_main once and hands back that same view on every
 * later onCreateView call. newInstance packs a section number and a tag into its arguments, and a
 * Handler created with the fragment shows a network-failure Toast when it receives message 0.
 */
package com.zentafen.coupon.adapter;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentafen.coupon.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {

    private static final String TAG = "Beauty";
    private static final String ARG_TAG = "tag";
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private String tag;

    /**
     * Bound to the thread that creates the fragment; only what == 0 has an effect, and other
     * messages are ignored.
     */
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(getContext(), "获取数据失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber, String tag) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_TAG, tag);
        // The tag is stored on the field directly as well as in the arguments bundle.
        fragment.tag = tag;
        fragment.setArguments(args);

        return fragment;
    }

    public PlaceholderFragment() {
    }

    private View rootView;

    @TargetApi(23)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the first inflated view, so the layout is built only once per fragment instance.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        return rootView;
    }
}

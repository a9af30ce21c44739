/*
 * Supplies the Support tab's page, which only inflates its layout. newInstance keeps one shared
 * page in a static field and hands it back on each call, building a new one only on the first call
 * or when forceNew is true.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solmelin.f45powerandroid.R;

/**
 * The Support tab's page; selecting the tab opens the chat SDK's FAQs.
 */
public class HotlineIoFragment extends Fragment {
    /**
     * Replaced rather than cleared when forceNew is set, so a caller that kept the old page still
     * holds that one.
     */
    private static HotlineIoFragment instance;

    public static synchronized HotlineIoFragment newInstance(boolean forceNew) {
        if (instance == null || forceNew) {
            instance = new HotlineIoFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotline, container, false);
    }
}

/*
 * Keeps one ImageCache per FragmentManager inside a view-less retained fragment that is looked up
 * by tag. The fragment and the cache are created on the first request, and later calls get the
 * same instance, even after a configuration change.
 */
package com.welrolio.android.utils.imageloader;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The image cache of a screen. It lives in a retained fragment, so it outlives a configuration
 * change.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    public static ImageCache findOrCreateCache(FragmentManager fragmentManager) {
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        // The cache is filled lazily on the fragment, so a retained fragment found by tag hands
        // back the cache it already holds.
        if (fragment.cache == null) {
            fragment.cache = new ImageCache();
        }
        return fragment.cache;
    }

    public static class RetainFragment extends Fragment {
        private ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}

package com.alvoro.ui.fragment;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes and keeps the main screen's tab pages: 0 scan, 1 messages, 2 new goods, 3 my settings.
 */
public class FragmentFactory {
    private static final Map<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

    public static Fragment createFragment(int position) {
        Fragment fragment = mFragments.get(position);
        // The pager asks only for a page its own manager lacks, so a cached page still held by a
        // screen (added, or detached when off screen) belongs to an older main screen and is replaced.
        if (fragment == null || fragment.getActivity() != null) {
            switch (position) {
            case 0:
                fragment = new MipCameraFragment();
                break;
            case 1:
                fragment = new NewsFragment();
                break;
            case 2:
                fragment = new NewgoodsFragment();
                break;
            default:
                fragment = new MySetFragment();
                break;
            }
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    public static void clearFragmentCache() {
        mFragments.clear();
    }

    public static void clearMipCameraFragmentCache() {
        mFragments.remove(0);
    }
}

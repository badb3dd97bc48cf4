package com.draletia.buildingexam.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.draletia.buildingexam.base.BaseFragment;

import java.util.List;

/**
 * Pages over the caller's own list, which may grow or shrink. Each page is tagged by its fragment
 * rather than by its position, so after an insert or removal every fragment keeps its page and
 * its state.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> mFragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragments.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int position = mFragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    public void addFragment(BaseFragment fragment) {
        mFragments.add(fragment);
        notifyDataSetChanged();
    }

    public void insertFragment(int index, BaseFragment fragment) {
        mFragments.add(index, fragment);
        notifyDataSetChanged();
    }

    public void removeFragment(int position) {
        mFragments.remove(position);
        notifyDataSetChanged();
    }
}

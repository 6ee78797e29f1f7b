/*
 * Serves fragments and titles by position from two caller-owned lists. The page count comes from
 * the fragments list, so titles needs at least as many entries.
 */
package com.example.tongxinyuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of fragments titled for PagerSlidingTabStrip. */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private List<String> titles;
	private ArrayList<Fragment> fragments;

	public MyPagerAdapter(FragmentManager fm, List<String> titles, ArrayList<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the caller's existing instance for that position, not a new fragment.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

package com.application.xeropan.profile.fragment;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

/**
 * Stands in the place of the progress page while its data loads.
 */
@EFragment(R.layout.view_my_results)
public class MyProgressLoadingFragment extends Fragment {
}

package com.application.xeropan.fragments;

public abstract class BaseAuthFragment extends BaseLoginFragment {
}

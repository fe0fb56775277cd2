/*
 * Declares an empty fragment with only BaseFragment's attach and error-dialog behaviour.
 */
package com.fenranix.auth.fragment;

public class MobileLoginFragment extends BaseFragment {
}

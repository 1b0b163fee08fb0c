/*
 * Builds one wizard page's form from its layout and keeps the page's data Bundle in step with what
 * the user types. The fragment gets only the page key in its arguments. onAttach takes the
 * activity as PageFragmentCallbacks, and onCreate looks up the Page by that key. onCreateView then
 * fills each input from the page data and writes every edit back before telling the page it
 * changed. Subclasses reuse all of this by overriding layout().
 */
package com.ralderio.hlv;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Wizard page fragment for the visitor's name, designation, company and website. Each input's tag
 * is the page data key that it fills.
 */
public class Page1Fragment extends Fragment {
    /**
     * Argument name for the page key; onCreate passes the same key to onGetPage.
     */
    protected static final String ARG_KEY = "key";

    private Page mPage;
    private PageFragmentCallbacks mCallbacks;

    public static Page1Fragment create(String key) {
        return withKey(new Page1Fragment(), key);
    }

    /**
     * Puts the key into a fresh arguments Bundle, so a fragment the framework recreates still has
     * its key. The method is generic so subclasses get their own type back.
     */
    protected static <T extends Fragment> T withKey(T fragment, String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subclasses return a different layout here, which must have the same structure.
     */
    protected int layout() {
        return R.layout.page1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having set mCallbacks, which the fragment lifecycle runs before
        // onCreate. onGetPage returns null for a key that no page has.
        mPage = mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layout(), container, false);
        // Expects the root to be a ViewGroup whose first child holds only EditTexts, each tagged
        // with its key. Any other child makes these casts throw ClassCastException.
        ViewGroup inputs = (ViewGroup) ((ViewGroup) rootView).getChildAt(0);
        for (int i = 0; i < inputs.getChildCount(); i++) {
            final EditText input = (EditText) inputs.getChildAt(i);
            final String key = (String) input.getTag();
            // A key not yet in the Bundle yields null, which leaves the field empty. Filling the
            // field before the watcher is added keeps this initial text from being written back
            // and reported as an edit.
            input.setText(mPage.getData().getString(key));
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs after every change, so the Bundle always holds the current text.
                    // notifyDataChanged then lets the activity recheck whether Next is allowed.
                    mPage.getData().putString(key, editable != null ? editable.toString() : null);
                    mPage.notifyDataChanged();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time rather than at the first page lookup.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        mCallbacks = null;
    }
}

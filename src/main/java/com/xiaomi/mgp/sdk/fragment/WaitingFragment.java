/*
 * A dialog with no title bar whose caption is read from the "desc" argument when its view is
 * created.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * Spinner shown while a request runs (an order is created and paid, an account is bound). The
 * arguments carry "desc", the text under the spinner.
 */
public class WaitingFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so no title bar appears; theme 0 leaves the
        // theme to the default for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.migame_fragment_waiting"), container, false);
        TextView descView = contentView.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.tv_waiting_desc"));
        // Arguments must be set before showing, or this line throws; a missing "desc" gives null,
        // which shows no text.
        descView.setText(getArguments().getString("desc"));
        return contentView;
    }
}

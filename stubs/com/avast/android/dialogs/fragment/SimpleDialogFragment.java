// Stand-in for com.avast:android-styled-dialogs (not served by any registry): a dialog fragment
// with a title, a message and a positive button that dismisses it.
package com.avast.android.dialogs.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {

    public static Builder createBuilder(Context context, FragmentManager manager) {
        // This stub ignores the context, unlike the library, whose builder keeps it to resolve the
        // text resources; here the resource ids are resolved only when the dialog is created.
        return new Builder(manager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(getArguments().getInt("positive"), null)
                .create();
    }

    public static class Builder {
        private final FragmentManager manager;
        private final Bundle args = new Bundle();

        Builder(FragmentManager manager) {
            this.manager = manager;
        }

        public Builder setTitle(int title) {
            args.putInt("title", title);
            return this;
        }

        public Builder setMessage(int message) {
            args.putInt("message", message);
            return this;
        }

        public Builder setPositiveButtonText(int text) {
            args.putInt("positive", text);
            return this;
        }

        public SimpleDialogFragment show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.show(manager, "simple_dialog");
            return fragment;
        }
    }
}

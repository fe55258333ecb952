/*
 * A framework DialogFragment that explains why permissions are needed and offers two buttons.
 * newInstance packs all settings into the arguments bundle, which the framework restores with the
 * fragment, so onCreateDialog reads them back from there rather than from fields. Confirming opens
 * this app's details page in system settings, and declining just dismisses the dialog.
 */
package com.dalrevex.sdk.common.utils.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Tells the user to allow permissions in the app's system settings; confirm opens them for the
 * request code, so the return reaches the activity's onActivityResult.
 */
public class AppSettingDialogFragment extends DialogFragment {

    public static AppSettingDialogFragment newInstance(String positiveButton, String negativeButton, String rationale, int theme, int requestCode, String[] perms) {
        AppSettingDialogFragment fragment = new AppSettingDialogFragment();
        Bundle args = new Bundle();
        args.putString("positive", positiveButton);
        args.putString("negative", negativeButton);
        args.putString("rationale", rationale);
        args.putInt("theme", theme);
        args.putInt("requestCode", requestCode);
        args.putStringArray("perms", perms);
        fragment.setArguments(args);
        return fragment;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog show after onSaveInstanceState without throwing.
        // The cost is that the transaction is lost if the activity state is later restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Not cancelable: back and outside touches do not dismiss it, only the buttons do.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity(), args.getInt("theme"))
                .setMessage(args.getString("rationale"))
                .setPositiveButton(args.getString("positive"), (dialog, which) -> {
                    // The package URI picks this app's own details page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getActivity().getPackageName(), null));
                    getActivity().startActivityForResult(intent, args.getInt("requestCode"));
                })
                .setNegativeButton(args.getString("negative"), null)
                .create();
    }
}

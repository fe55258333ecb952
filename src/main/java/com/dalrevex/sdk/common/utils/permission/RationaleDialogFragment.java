/*
 * Builds a dialog fragment that shows a rationale text with confirm and cancel buttons, and on
 * confirm has the host activity request the given permissions under the given request code.
 * newInstance stores the three values in the arguments bundle and onCreateDialog reads them back,
 * so they are kept if the fragment is recreated.
 */
package com.dalrevex.sdk.common.utils.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dalrevex.sdk.common.utils.Resource;

/**
 * Explains why permissions are needed; confirm asks the system for them.
 */
public class RationaleDialogFragment extends DialogFragment {

    public static RationaleDialogFragment newInstance(String rationale, int requestCode, String[] perms) {
        RationaleDialogFragment fragment = new RationaleDialogFragment();
        Bundle args = new Bundle();
        args.putString("rationale", rationale);
        args.putInt("requestCode", requestCode);
        args.putStringArray("perms", perms);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity's state was saved;
     * in that case the fragment can be missing after a restore.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Back presses and outside touches do not close the dialog, so only the two buttons can.
        setCancelable(false);
        // The result of the permission request comes back to the activity's
        // onRequestPermissionsResult with this request code; the cancel button has no listener, so
        // it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString("rationale"))
                .setPositiveButton(Resource.getStringValue(getActivity(), "union_common_btn_confirm"), (dialog, which) ->
                        getActivity().requestPermissions(args.getStringArray("perms"), args.getInt("requestCode")))
                .setNegativeButton(Resource.getStringValue(getActivity(), "union_common_btn_cancel"), null)
                .create();
    }
}

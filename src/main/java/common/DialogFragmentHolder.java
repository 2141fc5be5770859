/*
 * Wraps an existing Dialog in a DialogFragment so a FragmentManager can show it. The factories
 * require a non-null dialog and clear its own cancel and dismiss listeners. They also keep an
 * optional cancel listener, which onCancel forwards to. onCreateDialog returns the wrapped dialog.
 * If none is set, for example in a fragment created with the no-arg constructor, it stops showing
 * as a dialog and returns an empty AlertDialog built on the host activity.
 */
package common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

import annotation.Keep2;
import annotation.Nullable;

public class DialogFragmentHolder extends DialogFragment {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    @Nullable
    public Dialog defaultDialog;

    @Keep2
    public static DialogFragmentHolder newInstance(@Keep2 Dialog dialog) {
        return newInstanceWithListener(dialog, null);
    }

    @Keep2
    public static DialogFragmentHolder newInstanceWithListener(@Keep2 Dialog dialog, @Nullable DialogInterface.OnCancelListener cancelListener) {
        DialogFragmentHolder dialogFragment = new DialogFragmentHolder();
        // checkNotNull throws with this message when the dialog is null.
        Dialog dialog1 = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog1.setOnCancelListener(null);
        dialog1.setOnDismissListener(null);
        dialogFragment.dialog = dialog1;
        // A null listener leaves the field null, so onCancel then does nothing.
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }

        return dialogFragment;
    }

    @Override
    public void onCancel(@Keep2 DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    @Keep2
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog result = dialog;
        if (result == null) {
            // Without a dialog, fall back to an empty one and don't show it as a dialog.
            setShowsDialog(false);
            // The fallback dialog is created once and reused on later calls.
            if (defaultDialog == null) {
                // This fails if the fragment has no attached activity.
                defaultDialog = new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
            }
            result = defaultDialog;
        }
        return result;
    }

    @Override
    public void show(@Keep2 FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }
}

/*
 * Shows a dialog asking the user to fill in age, gender, height and weight so burned calories are
 * computed accurately. Its positive button hands control to the hosting HomeActivity by sending
 * message 0 to a handler that the activity creates.
 */
package pl.cyvorio.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

public final class CalorieInfoDialog extends DialogFragment {
    HomeActivity activity;

    public CalorieInfoDialog(final HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Used when the dialog is restored; the activity is then taken from getActivity().
     */
    public CalorieInfoDialog() {
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A dialog restored through the no-argument constructor has no activity yet, so it uses
        // its host, which must be a HomeActivity or this cast fails.
        if (this.activity == null) this.activity = (HomeActivity) this.getActivity();
        return new MaterialDialog.Builder(this.getActivity()).title("Obliczanie kalorii").content("Uzupełnij wiek, płeć, wzrost oraz wagę, aby możliwie dokładnie były obliczane spalone kalorie").positiveText("Uzupełnij").negativeText("Zamknij").callback(new MaterialDialog.ButtonCallback() {
            @Override
            public final void onPositive(MaterialDialog dialog) {
                // Message 0 goes to the handler from createHandler(), the same path
                // HomeItemClickListener uses to send drawer positions.
                CalorieInfoDialog.this.activity.createHandler().sendEmptyMessage(0);
            }
        }).show();
    }
}

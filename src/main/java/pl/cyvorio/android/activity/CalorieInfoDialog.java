package pl.cyvorio.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.i;
import com.afollestad.materialdialogs.j;

public final class CalorieInfoDialog extends DialogFragment {
    HomeActivity activity;

    public CalorieInfoDialog(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new i(this.getActivity()).a("Obliczanie kalorii").b("Uzupełnij wiek, płeć, wzrost oraz wagę, aby możliwie dokładnie były obliczane spalone kalorie").c("Uzupełnij").e("Zamknij").a(new j() {
            @Override
            public final void a() {
                CalorieInfoDialog.this.activity.createHandler().sendEmptyMessage(0);
            }
        }).d();
    }
}

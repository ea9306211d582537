// Stand-in for the country picker com.sahooz.library.countrypicker (not served by any registry): a
// dialog listing the countries Country.load read ("name +code"); a tap dismisses it and hands the
// Country to the callback.
package com.sahooz.library.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class CountryPickerFragment extends DialogFragment {
    private PickCountryCallback callback;

    public static CountryPickerFragment newInstance(PickCountryCallback callback) {
        CountryPickerFragment fragment = new CountryPickerFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Country> countries = Country.getAll();
        String[] items = new String[countries.size()];
        for (int i = 0; i < items.length; i++) {
            Country country = countries.get(i);
            items[i] = country.name + " +" + country.code;
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(items, (dialog, which) -> {
                    if (callback != null) {
                        callback.onPick(countries.get(which));
                    }
                })
                .create();
    }
}

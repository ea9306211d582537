// Stand-in for the country picker com.sahooz.library.countrypicker (not served by any registry): told
// which country the user tapped in CountryPickerFragment.
package com.sahooz.library.countrypicker;

public interface PickCountryCallback {
    void onPick(Country country);
}

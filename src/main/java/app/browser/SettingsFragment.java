/*
 * Shows the preference screen from an XML resource and adds behaviour to two entries. Turning off
 * the landscape option locks the activity to portrait, but only when it is already in portrait and
 * not yet locked. Every change to the dark-theme entry is refused. A shared preference listener is
 * registered only while the fragment is resumed.
 */
package app.browser;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.wellarix.jnotepad.R;

import prefs.SharedPreferenceListener;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * This is a shared instance. It is registered in onResume and unregistered in onPause, so it only
     * receives changes between those calls.
     */
    private SharedPreferenceListener preferenceListener;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume so the shared listener stops receiving changes once the fragment
        // leaves the foreground.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        preferenceListener = SharedPreferenceListener.getInstance();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        Preference p = findPreference(getString(R.string.preference_landscape_key));
        if (p != null) {
            // Lock orientation to portrait when disabling landscape option
            p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        int orientation = activity.getRequestedOrientation();
                        // A null or false value counts as off. Example: if landscape is turned off
                        // while the device shows portrait and the requested orientation is
                        // unspecified, it is locked to portrait. On a device held in landscape
                        // nothing changes, so the screen is not forced to rotate.
                        if (!Boolean.TRUE.equals(newValue) && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            Configuration config = activity.getResources().getConfiguration();
                            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }
                    // Returning true lets the preference store the new value in every case.
                    return true;
                }
            });
        }
        Preference darkTheme = findPreference(getString(R.string.preference_dark_theme_key));
        if (darkTheme != null) {
            darkTheme.setSummary("Pro version only");
            darkTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // This flag lives in this listener instance, so the toast appears once each time
                // the preferences are created.
                private boolean warned = false;

                @Override
                public boolean onPreferenceChange(Preference preference, Object object) {
                    if (!warned) {
                        warned = true;
                        Toast.makeText(requireContext(), "This feature is only available in pro version", Toast.LENGTH_SHORT).show();
                    }
                    // Returning false rejects the change, so this screen cannot alter the stored
                    // dark-theme value.
                    return false;
                }
            });
        }
    }
}

/*
 * Shows the preference screen loaded from R.xml.pref under an action bar with a menu, whose
 * listener is a SettingsActionBarListener built from this activity and the bar. Tapping the
 * "about" preference opens AboutActivity. An analytics session spans onStart to onStop, and
 * leaving with the back button clears the shared sliding-menu adapter instance.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.flurry.android.FlurryAgent;

/**
 * Экран настроек.
 * <p/>
 * Содержит ActionBar, с которым осуществляется
 * взаимодействие пользователя, нажатие кнопки "Назад" и вывод элементов меню.
 */
public class SettingsActivity extends SherlockPreferenceActivity implements
        Preference.OnPreferenceClickListener {

    protected AvitoActionBar actionBar;
    private Preference aboutPreference;

    /**
     * addPreferencesFromResource and findPreference are deprecated on PreferenceActivity, hence
     * the suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref);

        actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create()
                .withMenu(true)
                .withTitle(getString(R.string.settings)));
        actionBar.setListener(new SettingsActionBarListener(this, this,
                actionBar));

        // The key must exist in R.xml.pref; findPreference returns null otherwise and the next
        // line throws.
        aboutPreference = findPreference("pref_about_program");
        aboutPreference.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened in onStart and closed in onStop, so each visible period of the screen counts as
        // one analytics session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Обработчик нажатия системной кнопки "Назад".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The adapter's shared instance is cleared after leaving, so the next screen that uses it
        // builds a fresh one.
        SlidingMenuAdapter.clearInstance();
    }

    /**
     * Обработчик выбора пунктов меню.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            /**
             * Кнопка "Назад"
             */
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Обработчик нажатий на объекты списка настроек.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefString = preference.getKey();
        // Returning true marks the click as handled; any other key returns false and gets default
        // handling.
        boolean result = false;
        /**
         * Экран "О программе"
         */
        if (prefString.equals("pref_about_program")) {
            Intent aboutMenuIntent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(aboutMenuIntent);
            result = true;
        }
        /**
         * Выбор разрешения на определение координат
         */
        else if (prefString.equals("pref_can_use_gps")) {
            // Ничего не делаем.
        }
        return result;
    }

}

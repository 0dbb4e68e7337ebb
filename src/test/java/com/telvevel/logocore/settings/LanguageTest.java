/*
 * Checks the language choice in settings across a restart. Picking the second spinner entry stores
 * "es", switches the activity's locale and relaunches SplashActivity. A start with "es" already
 * stored comes up with Spanish pack names and the spinner on that entry. The second test writes
 * the stored key itself, so it does not depend on the first test having run.
 */
package com.telvevel.logocore.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void choosingSpanishKeepsThePickAndRestartsInSpanish() throws Exception {
        FragmentActivity activity = Steps.start();
        // The English name of pack 1 is the baseline for the Spanish name that the second test
        // expects.
        assertEquals("Starter", Game.packs.getPack(1).getName());
        Spinner languages = Steps.openSettings(activity).findViewById(R.id.languageSpinner);
        assertEquals(0, languages.getSelectedItemPosition());

        // the user picks the second entry, "Español"
        languages.setSelection(1);
        // The listener is called directly so the choice is handled at once instead of waiting for
        // the spinner to dispatch it. A null view is accepted here.
        languages.getOnItemSelectedListener().onItemSelected(languages, null, 1, 1);

        assertEquals("es", GamePrefs.getSelectedLanguage(null));
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A language change relaunches from the splash screen, so content is reloaded in the new
        // language.
        Intent restart = Steps.lastStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aStartWithSpanishPickedShowsTheContentInSpanish() throws Exception {
        // what the pick above leaves in the preferences
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .edit().putString("selected_language", "es").commit();
        // The stored pick must be applied during start-up, before the packs are loaded.
        FragmentActivity activity = Steps.start();

        assertEquals("es", LocaleHelper.getLanguage());
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Inicio", Game.packs.getPack(1).getName());
        Spinner languages = Steps.openSettings(activity).findViewById(R.id.languageSpinner);
        // Position 1 is the Spanish entry, so the spinner reflects the stored pick rather than the
        // default.
        assertEquals(1, languages.getSelectedItemPosition());
    }
}

package com.qualatix;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualatix.ui.LanguageSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Triple;

/**
 * The start example (not a test of a job): starts the backend stand-in, launches the launcher
 * Activity under Robolectric and prints what the first screen shows.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // The backend starts first so that requests the screen makes while starting reach a
        // server.
        TestSupport.startBackend();
        LanguageSelectActivity screen = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        System.out.println("Title   : " + ((TextView) screen.findViewById(R.id.tvLangHeaderTitle)).getText());
        RecyclerView list = screen.findViewById(R.id.langRecycler);
        // Items are triples: the first is matched against selectedCode, and the other two are
        // printed.
        for (Triple<String, String, String> language : screen.adapter.items) {
            String mark = language.getFirst().equals(screen.adapter.selectedCode) ? "[x] " : "[ ] ";
            System.out.println("Language: " + mark + language.getSecond() + " - " + language.getThird());
        }
        // Counts only the rows laid out in the RecyclerView, which can be fewer than the items.
        System.out.println("Rows shown: " + list.getChildCount());
        System.out.println("Button  : " + ((TextView) screen.findViewById(R.id.btnSaveLanguage)).getText());
    }
}

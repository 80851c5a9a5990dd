/*
 * Shows one ChartFragment as the whole screen, fetching SEARCH_URL with the intent's SEARCH_NAME
 * extra appended as the query.
 */
package com.lanrafen.mus.you;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrafen.mus.you.fragment.ChartFragment;
import com.lanrafen.mus.you.util.AppConstants;

/** Lists the backend's search results for SEARCH_NAME. */
public class SearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; on recreation the fragment manager restores the fragment already
        // added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content,
                            ChartFragment.newInstance(AppConstants.SEARCH_URL, getIntent().getStringExtra("SEARCH_NAME")))
                    .commit();
        }
    }
}

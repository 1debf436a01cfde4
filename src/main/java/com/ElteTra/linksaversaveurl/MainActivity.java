/*
 * Hosts a single FragmentSaveLink in the activity's content area and passes it two things: a text
 * link received through a share intent, given as the "link" argument before the fragment is added,
 * and taps on the action bar's search item, which call its toggleSearch.
 */
package com.ElteTra.linksaversaveurl;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ElteTra.linksaversaveurl.ui.Fragments.FragmentSaveLink;

/**
 * Shows FragmentSaveLink, hands it a link shared into the app, and toggles its search bar from the
 * action bar.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding another here
        // would stack a second one in the content area.
        if (savedInstanceState == null) {
            FragmentSaveLink fragmentSaveLink = new FragmentSaveLink();
            String link = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            // Both checks must pass, so a launch from the home screen, or a send without text,
            // gives the fragment no arguments.
            if (Intent.ACTION_SEND.equals(getIntent().getAction()) && link != null) {
                Bundle bundle = new Bundle();
                bundle.putString("link", link);
                fragmentSaveLink.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragmentSaveLink).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_item) {
            ((FragmentSaveLink) getSupportFragmentManager().findFragmentById(android.R.id.content)).toggleSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

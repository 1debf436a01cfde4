/*
 * Shows the saved links in a list with a search box, and offers dialogs that save a new link with
 * a title, URL, description and the current date. When the fragment's arguments carry a non-empty
 * "link", that page loads in an embedded WebView. Each time loading finishes, a save dialog opens
 * prefilled with the page's title and final URL. Both save paths write through DatabaseAccess
 * (open, insert, close) and then call Update, which rereads the table and installs a fresh
 * SavedLinkAdapter; search filtering always goes through whatever adapter the Adapter field holds
 * at that moment. A Google Mobile Ads banner is requested first, and a Facebook banner is added
 * only after that request fails.
 */
package com.ElteTra.linksaversaveurl.ui.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ElteTra.linksaversaveurl.R;
import com.ElteTra.linksaversaveurl.adapters.SavedLinkAdapter;
import com.ElteTra.linksaversaveurl.db.DatabaseAccess;
import com.ElteTra.linksaversaveurl.model.LinkModel;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FragmentSaveLink extends Fragment {

    View v;
    RecyclerView savedlinkRecycleerview;
    /**
     * Stays null until retrieveSavedLinks reads at least one row or Update runs; the search
     * listeners rely on catching the exception a null adapter causes.
     */
    SavedLinkAdapter Adapter;
    /**
     * Replaced rather than refilled by retrieveSavedLinks and Update, so each new adapter gets the
     * list read for it.
     */
    ArrayList<LinkModel> data=new ArrayList<>();
    TextView msg1;
    ImageView icon;
    SearchView search;
    RelativeLayout searchlayout;
    WebView webView;
    /**
     * The Facebook banner, created only after an AdMob load failure; kept here so the next failure
     * and onDestroy can destroy it.
     */
    AdView adView;
    com.google.android.gms.ads.AdView mAdView;
    LinearLayout adContainer;
    /**
     * The most recent dialog opened from onPageFinished, kept so the next finished page can
     * dismiss it first.
     */
    Dialog pageDialog;

    /**
     * The search row's current visibility decides the direction, and the SearchView is always set
     * to match it. The change is posted to the UI thread, so callers on other threads can use
     * this; it needs an attached activity because getActivity() is dereferenced.
     */
    public void toggleSearch(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(searchlayout.getVisibility()==View.VISIBLE){
                    searchlayout.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                }else {
                    searchlayout.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_save_link, container, false);
        adContainer = v.findViewById(R.id.banner_container);

        //Get URL
        Bundle bundle = this.getArguments();
        // With no arguments, or with an empty link, no WebView is set up and only the saved list
        // is shown.
        if (bundle != null) {
            String link = bundle.getString("link");
            if (!link.equals("")) {
                webView= v.findViewById(R.id.webView);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAppCacheEnabled(true);
                webView.loadUrl(link);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The URL and title come from the WebView after the load, so a redirect
                        // yields the address the page ended on, not the one passed in.
                        String webpageUrl=webView.getUrl().toString();
                        String pageTitle=webView.getTitle().toString();
                        final Dialog saveLinkDialog = new Dialog(getContext());
                        // A page that finishes again (a redirect, a navigation or a rebuilt view)
                        // replaces the earlier dialog instead of stacking another on it.
                        if (pageDialog != null) {
                            pageDialog.dismiss();
                        }
                        pageDialog = saveLinkDialog;
                        // requestWindowFeature must run before setContentView, or Android throws;
                        // the transparent background lets the layout's own shape show.
                        saveLinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        saveLinkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        saveLinkDialog.setCancelable(true);
                        saveLinkDialog.setContentView(R.layout.copy_link_dialog);
                        ImageView close=saveLinkDialog.findViewById(R.id.close);
                        TextView title=saveLinkDialog.findViewById(R.id.title);
                        EditText url1=saveLinkDialog.findViewById(R.id.url);
                        EditText dscr=saveLinkDialog.findViewById(R.id.dscr);
                        title.setText(pageTitle);
                        url1.setText(webpageUrl);
                        Button save=saveLinkDialog.findViewById(R.id.save);

                        //Close Save Link Popup
                        Button turn_off_popup = saveLinkDialog.findViewById(R.id.turn_off_popup);
                        turn_off_popup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveLinkDialog.cancel();
                            }
                        });

                        //SAVE TO DATABASE
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The date is stored as text: a two-digit day, the month
                                // abbreviation in the default locale and a four-digit year, joined
                                // by hyphens.
                                Date cu_date = Calendar.getInstance().getTime();
                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                String currentDate = df.format(cu_date);

                                String titleText=title.getText().toString();
                                String urlText=url1.getText().toString();
                                String dscrText=dscr.getText().toString();

                                // Saving is refused only when title and URL are both empty; a
                                // title alone or a URL alone is enough to insert a row.
                                if(TextUtils.isEmpty(titleText) && TextUtils.isEmpty(urlText)){
                                    Toast.makeText(getContext(),"Title or url can't be empty",Toast.LENGTH_SHORT).show();
                                }else {
                                    DatabaseAccess databaseAccess=DatabaseAccess.getInstance(getContext());
                                    databaseAccess.open();
                                    databaseAccess.insertLink(titleText,urlText,dscrText,currentDate );
                                    databaseAccess.close();

                                    // Update rebuilds the list so the new row shows at once; the
                                    // dialog closes only after a successful insert, so after the
                                    // toast the user can still edit.
                                    Update();
                                    saveLinkDialog.cancel();
                                }
                            }
                        });

                        //Close Dialog
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveLinkDialog.cancel();
                            }
                        });
                        saveLinkDialog.show();

                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    }
                });

            }
        }


        icon = v.findViewById(R.id.icon);
        msg1 = v.findViewById(R.id.msg1);

        searchlayout=v.findViewById(R.id.searchlayout);
        search=v.findViewById(R.id.search);
        // Both a submit and every text change run the current adapter's filter. Submit returns
        // false, so the SearchView still performs its default action; change returns true to mark
        // it handled.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // When no links were loaded, Adapter is null and the call throws; the
                    // exception is swallowed, so searching an empty list does nothing.
                    Adapter.getFilter().filter(query);
                }catch (Exception e){}
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
               try {
                   Adapter.getFilter().filter(newText);
               }catch (Exception e){}
                return true;
            }
        });



        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // banner ads
        mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A new Facebook banner is created on each AdMob failure. The one before it is
                // removed and destroyed first, and the last one is destroyed in onDestroy.
                if (adView != null) {
                    adContainer.removeView(adView);
                    adView.destroy();
                }
                // The placement id comes from a string resource; the banner is 50dp high.
                adView = new AdView(getActivity(), getResources().getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
                adContainer.setVisibility(View.VISIBLE);
                // banner ads to the layout
                adContainer.addView(adView);
                adView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Once the Facebook banner loads, the AdMob view is hidden so only one
                        // banner shows.
                        mAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                adView.loadAd();
            }


        });



        savedlinkRecycleerview = v.findViewById(R.id.savedLinksRecyclerview);
        // This must follow the lookups of icon, msg1 and the RecyclerView, because
        // retrieveSavedLinks changes all three.
        retrieveSavedLinks();

        copylink();
        return v;
    }
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Detaching and reattaching tears down and rebuilds the fragment's view, so
            // onCreateView runs again. The list is reread, the ad requested again and, if a link
            // argument exists, the page reloaded each time the fragment becomes visible to the
            // user.
            getFragmentManager().beginTransaction().detach(FragmentSaveLink.this).attach(FragmentSaveLink.this).commit();
        }
    }
    /**
     * Reads every saved link. An empty result shows the empty-state icon and message and removes
     * the list's adapter.
     */
    public void retrieveSavedLinks () {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        savedlinkRecycleerview.setLayoutManager(layoutManager);
        // Declares that the RecyclerView's own size does not change with its content, so item
        // changes need not trigger a new layout of the parent.
        savedlinkRecycleerview.setHasFixedSize(true);

        DatabaseAccess databaseAccess=DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        data=databaseAccess.getLink();
        databaseAccess.close();
        // For example, a table with zero rows leaves the adapter null, so the empty-state views
        // appear and the search does nothing.
        if (data.size()>0){
            icon.setVisibility(View.GONE);
            msg1.setVisibility(View.GONE);
            Adapter=new SavedLinkAdapter(getActivity(),data,FragmentSaveLink.this);
            savedlinkRecycleerview.setAdapter(Adapter);
        }else {
            icon.setVisibility(View.VISIBLE);
            msg1.setVisibility(View.VISIBLE);
            savedlinkRecycleerview.setAdapter(null);
        }
    }
    /**
     * Wires the floating button to open the same dialog layout as the page dialog, but with empty
     * fields. Each tap builds a new dialog, and no reference to it is kept.
     */
    private void copylink() {
        FloatingActionButton btn=v.findViewById(R.id.fab);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog saveLinkDialog = new Dialog(getContext());
                saveLinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                saveLinkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                saveLinkDialog.setCancelable(true);
                saveLinkDialog.setContentView(R.layout.copy_link_dialog);
                ImageView close=saveLinkDialog.findViewById(R.id.close);
                TextView title=saveLinkDialog.findViewById(R.id.title);
                EditText url=saveLinkDialog.findViewById(R.id.url);
                EditText dscr=saveLinkDialog.findViewById(R.id.dscr);
                Button save=saveLinkDialog.findViewById(R.id.save);

                //Close Save Link Popup
                Button turn_off_popup = saveLinkDialog.findViewById(R.id.turn_off_popup);
                turn_off_popup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveLinkDialog.cancel();
                    }
                });

                //SAVE TO DATABASE
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date cu_date = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                        String currentDate = df.format(cu_date);

                        String titleText=title.getText().toString();
                        String urlText=url.getText().toString();
                        String dscrText=dscr.getText().toString();

                        if(TextUtils.isEmpty(titleText) && TextUtils.isEmpty(urlText)){
                            Toast.makeText(getContext(),"Title or url can't be empty",Toast.LENGTH_SHORT).show();
                        }else {
                            DatabaseAccess databaseAccess=DatabaseAccess.getInstance(getContext());
                            databaseAccess.open();
                            databaseAccess.insertLink(titleText,urlText,dscrText,currentDate );
                            databaseAccess.close();

                            // The new row appears through a full reread rather than by adding it
                            // to the existing adapter.
                            Update();
                        }
                        // This runs on both branches, so this dialog closes after the empty-input
                        // toast as well, and what was typed is lost.
                        saveLinkDialog.cancel();
                    }
                });

                //Close Dialog
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveLinkDialog.cancel();
                    }
                });
                saveLinkDialog.show();
            }
        });
    }
    /**
     * Reloads the whole table and swaps in a new adapter instead of updating the old one. It
     * hides the empty-state icon and message.
     */
    public void Update(){
        icon.setVisibility(View.GONE);
        msg1.setVisibility(View.GONE);
        // Clears the list the old adapter still holds before the reference moves to the freshly
        // read list.
        data.clear();
        Adapter=null;
        DatabaseAccess databaseAccess=DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        data=databaseAccess.getLink();
        databaseAccess.close();
        Adapter=new SavedLinkAdapter(getActivity(),data,FragmentSaveLink.this);
        savedlinkRecycleerview.setAdapter(Adapter);
    }
    /**
     * Opens the URL in whatever app handles ACTION_VIEW. A URL typed without a scheme, such as
     * "example.com", is opened as http, since no app handles a scheme-less URI.
     */
    public void loadLink(String Url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(Uri.parse(Url).getScheme() == null ? "http://" + Url : Url));
        startActivity(i);
    }
    @Override
    public void onDestroy() {
        // adView stays null when AdMob never failed, so a destroy happens only if a Facebook
        // banner was created.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}

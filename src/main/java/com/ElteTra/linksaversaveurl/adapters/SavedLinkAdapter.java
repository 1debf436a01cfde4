/*
 * Shows saved links as RecyclerView rows and lets the user search them by title. The filter builds
 * a result list from models and swaps it into mFilteredList, which binding and getItemCount read,
 * so models stays the full list. The copy button puts the link on the clipboard and the share
 * button sends it as text. Delete and edit write to the save_url table through DatabaseAccess and
 * then call back into the fragment (retrieveSavedLinks or Update). The load button passes the link
 * to the fragment's loadLink.
 */
package com.ElteTra.linksaversaveurl.adapters;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ElteTra.linksaversaveurl.R;
import com.ElteTra.linksaversaveurl.db.DatabaseAccess;
import com.ElteTra.linksaversaveurl.model.LinkModel;
import com.ElteTra.linksaversaveurl.ui.Fragments.FragmentSaveLink;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class SavedLinkAdapter extends RecyclerView.Adapter<SavedLinkAdapter.ViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Full list given by the caller; every search scans this list, never the filtered one.
     */
    private List<LinkModel> models;
    /**
     * List the rows are drawn from. It starts as the same object as models and is replaced by
     * publishResults after each search.
     */
    private List<LinkModel> mFilteredList;
    FragmentSaveLink fragment;
    /**
     * Holds only the most recently inflated row, because every onCreateViewHolder call overwrites
     * it.
     */
    View view;

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                // This runs on a worker thread, so the result stays local here and becomes the
                // displayed list only in publishResults, on the main thread.
                List<LinkModel> resultList;
                // An empty query restores the whole list by reusing the models object itself, not
                // a copy.
                if (charString.isEmpty()) {
                    resultList = models;
                } else {

                    List<LinkModel> filteredList = new ArrayList<>();
                    for (LinkModel linkModel : models) {

                        // The title matches when it contains the query in any letter case. For
                        // example, the query "goo" matches "Google" because "google" contains
                        // "goo". The second test checks the exact-case substring.
                        if (linkModel.getLink_title().toLowerCase().contains(charString.toLowerCase()) || linkModel.getLink_title().contains(charSequence)) {

                            filteredList.add(linkModel);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Once the list is swapped, notifyDataSetChanged makes getItemCount and
                // onBindViewHolder read only the matching rows.
                mFilteredList = (ArrayList<LinkModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Both lists point at data, so until the first search the adapter shows exactly the list it
     * was given.
     */
    public SavedLinkAdapter(Context context, List<LinkModel> data, FragmentSaveLink fragmentSaveLink) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.models = data;
        this.fragment = fragmentSaveLink;
        this.mFilteredList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        view = inflater.inflate(R.layout.saved_url_style, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The position indexes mFilteredList, so during a search it counts only matching rows.
        holder.title.setText(mFilteredList.get(position).getLink_title());
        holder.url.setText(mFilteredList.get(position).getLink());

        // Listeners are set again on every bind, so a recycled row drops the actions of its
        // previous item.
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds the link as plain text, and the Snackbar echoes the copied link
                // back to the user.
                ClipData clipData = ClipData.newPlainText("label", mFilteredList.get(position).getLink());
                clipboardManager.setPrimaryClip(clipData);

                Snackbar snackbar = Snackbar
                        .make(v, mFilteredList.get(position).getLink(), Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(context.getResources().getColor(R.color.design_default_color_primary));

                snackbar.show();

            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "Title : " + mFilteredList.get(position).getLink_title() + "\n Link : " + mFilteredList.get(position).getLink());
                sendIntent.setType("text/plain");

                // A null title gives the system chooser its default heading, and the user picks
                // the receiving app each time.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                context.startActivity(shareIntent);
            }
        });


        // TextUtils.isEmpty counts both null and "" as no description, so the icon and the text
        // are both hidden, and shown again when a recycled row gets a description.
        if (TextUtils.isEmpty(mFilteredList.get(position).getLink_description())) {
            holder.desc_icon.setVisibility(View.GONE);
            holder.dscr.setVisibility(View.GONE);
        } else {
            holder.desc_icon.setVisibility(View.VISIBLE);
            holder.dscr.setVisibility(View.VISIBLE);
            holder.dscr.setText(mFilteredList.get(position).getLink_description());
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared database, deletes the row by id, closes it, and then asks the
                // fragment to retrieve the saved links again.
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                databaseAccess.open();

                databaseAccess.deleteItem(mFilteredList.get(position).getId());

                databaseAccess.close();

                fragment.retrieveSavedLinks();
            }
        });
        holder.load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the URL string is passed, and the fragment decides how to load it.
                fragment.loadLink(mFilteredList.get(position).getLink());
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog saveLinkDialog = new Dialog(context);


                // The transparent window background lets the layout's own shape show.
                // requestWindowFeature must run before setContentView, or Android throws an
                // AndroidRuntimeException.
                saveLinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                saveLinkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                saveLinkDialog.setCancelable(true);

                saveLinkDialog.setContentView(R.layout.copy_link_dialog);

                ImageView closeIcon = saveLinkDialog.findViewById(R.id.close);
                final TextView title = saveLinkDialog.findViewById(R.id.title);
                final EditText url = saveLinkDialog.findViewById(R.id.url);
                final EditText dscr = saveLinkDialog.findViewById(R.id.dscr);

                Button saveButton = saveLinkDialog.findViewById(R.id.save);

                // Reuses the save-link dialog layout and relabels its button, so the same form
                // serves editing.
                saveButton.setText("Update");
                Button dontSaveButton = saveLinkDialog.findViewById(R.id.turn_off_popup);

                dontSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveLinkDialog.cancel();
                    }
                });


                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                databaseAccess.open();
                // The fields are filled from the stored row fetched by id rather than from the
                // list item. When no row matches, the fields stay blank.
                ArrayList<LinkModel> linkModels = databaseAccess.getLinkbyId(mFilteredList.get(position).getId());

                if (linkModels.size() > 0 ){

                    title.setText(linkModels.get(0).getLink_title());
                    url.setText(linkModels.get(0).getLink());
                    dscr.setText(linkModels.get(0).getLink_description());

                }

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Title is checked first, then URL, and only one error shows per tap.
                        // Description may be left empty.
                        if (TextUtils.isEmpty(title.getText().toString())) {
                            title.setError("Enter Url Title ...");
                        } else if (TextUtils.isEmpty(url.getText().toString())) {
                            url.setError("Enter Url ...");
                        } else {

                            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                            databaseAccess.open();

                            // Overwrites title, link and description of the same id, then closes
                            // the dialog and tells the fragment to update.
                            databaseAccess.updateLink(mFilteredList.get(position).getId(),
                                    title.getText().toString(), url.getText().toString(), dscr.getText().toString());

                            saveLinkDialog.cancel();
                            fragment.Update();
                        }
                    }
                });

                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveLinkDialog.cancel();
                    }
                });

                saveLinkDialog.show();
            }
        });

        // When the date is null the date TextView is not touched, so it keeps whatever text it
        // already had.
        if (mFilteredList.get(position).getDate() != null) {
            holder.date.setText(mFilteredList.get(position).getDate());
        }

    }


    @Override
    public int getItemCount() {
        // Counts only the filtered rows, which makes the list shrink while searching.
        return mFilteredList.size();
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding only sets text,
     * visibility and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView dscr, title, url, date;
        ImageView delete, copy, share, load, edit, desc_icon;

        public ViewHolder(View container) {
            super(container);
            dscr = container.findViewById(R.id.urlDscr);
            title = container.findViewById(R.id.title);
            url = container.findViewById(R.id.url);
            delete = container.findViewById(R.id.delete);
            copy = container.findViewById(R.id.copyimg);
            date = container.findViewById(R.id.date);
            share = container.findViewById(R.id.share);
            edit = container.findViewById(R.id.edit);
            desc_icon = container.findViewById(R.id.desc_icon);
            load = container.findViewById(R.id.load);
        }
    }
}

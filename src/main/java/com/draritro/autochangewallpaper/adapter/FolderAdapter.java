/*
 * Binds folder records to cards in a RecyclerView list and lets a name search narrow that list.
 * Each bind reads the folder's image count and schedule and wires three controls. The switch
 * writes the enabled state to the database and asks RWGWallpaperChangerService to reschedule all
 * folders. The card forwards taps to the FolderClickListener, and the delete icon removes the
 * folder from the database and from the lists. Two list references are kept: folders is what is
 * shown and may be a search result, while unfilteredFolders is the full list that searches run
 * over; replaceFolders and the filter's first run set it.
 */
package com.draritro.autochangewallpaper.adapter;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.autochangewallpaper.AppIntents;
import com.draritro.autochangewallpaper.MyApplication;
import com.draritro.autochangewallpaper.R;
import com.draritro.autochangewallpaper.RWGWallpaperChangerService;
import com.draritro.autochangewallpaper.data.FolderInfo;
import com.draritro.autochangewallpaper.data.WallpaperImage;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Holds the card's child views, looked up once for each inflated folder_list_item, so binding
     * does not search the view tree again.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView deleteButton;
        TextView folderName;
        TextView imageCount;
        TextView intervalView;
        TextView timeRangeView;
        SwitchCompat enableSwitch;
        CardView cardView;

        FolderViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgFolder);
            deleteButton = (ImageView) itemView.findViewById(R.id.imgDelete);
            folderName = (TextView) itemView.findViewById(R.id.txtFolderName);
            imageCount = (TextView) itemView.findViewById(R.id.txtImageCount);
            intervalView = (TextView) itemView.findViewById(R.id.txtIntervalTimeValue);
            timeRangeView = (TextView) itemView.findViewById(R.id.txtTimeRange);
            enableSwitch = (SwitchCompat) itemView.findViewById(R.id.chkEnable);

            cardView = (CardView) itemView.findViewById(R.id.viewTop);
        }
    }

    private FolderClickListener clickListener;
    private List<FolderInfo> folders;
    /**
     * Card taps are forwarded only while this holds no entries.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * The full list that filters search: set on the first filter call and by replaceFolders, so a
     * search still in the field runs over reloaded folders.
     */
    private List<FolderInfo> unfilteredFolders;

    /**
     * The passed list object is used directly as the shown list, not copied.
     */
    public FolderAdapter(FolderClickListener clickListener, List<FolderInfo> folders) {
        this.folders = folders;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only creates FolderViewHolder.
        final FolderViewHolder holder = (FolderViewHolder) viewHolder;
        final FolderInfo folder = folders.get(position);
        if (folder != null) {
            holder.thumbnail.setContentDescription(folder.getName());
            holder.thumbnail.setTag(folder.getFolderId());
            // The image list is fetched on every bind just to show its size. Three images give "(3
            // " plus the count label plus ")", while zero shows a separate text.
            List<WallpaperImage> folderImages = WallpaperImage.getImagesForFolder(folder.getFolderId());
            int folderImageCount = folderImages.size();
            if (folderImageCount > 0)
                holder.imageCount.setText("(" + folderImageCount + " " + MyApplication.appContext.getString(R.string.txt_imagecount) + ")");
            else
                holder.imageCount.setText(MyApplication.appContext.getString(R.string.txt_imagecountzero));
            holder.folderName.setText(folder.getName());
            // The interval is shown as a bare number of minutes.
            holder.intervalView.setText("" + folder.getOccurInMinutes());
            // A start hour of 0 hides the whole range even when minutes are set, and an end hour
            // of 0 shows only the start. For example, start 9:30 with end hour 0 shows only the
            // start label with "09:30 AM" in 12-hour mode.
            if (folder.getStartHours() > 0) {
                String time = MyApplication.appContext.getString(R.string.txt_startTime) + " " + AppIntents.formatTime(folder.getStartHours(), folder.getStartMinutes());
                if (folder.getEndHours() > 0) {
                    time = time + " - " + MyApplication.appContext.getString(R.string.txt_endTime) + " " + AppIntents.formatTime(folder.getEndHours(), folder.getEndMinutes());
                }
                holder.timeRangeView.setText(time);
            } else
                holder.timeRangeView.setText("");
            holder.enableSwitch.setChecked(folder.getEnabled() == 1);
            // This is a click listener, not a checked-change listener, so the setChecked call
            // above during binding does not write to the database.
            holder.enableSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentValues values = new ContentValues();
                    // isChecked already reflects the toggle when the click arrives. The folder's
                    // timestamp is also reset to the current time.
                    values.put("isenabled", holder.enableSwitch.isChecked() ? 1 : 0);
                    values.put("createddatetime", System.currentTimeMillis());
                    FolderInfo.updateFolder(values, folder.getFolderId());
                    Intent intent = new Intent(MyApplication.appContext, RWGWallpaperChangerService.class);
                    // Every toggle reschedules all folders, not just this one.
                    intent.setAction("action_schedule_all_folders");
                    MyApplication.appContext.startService(intent);
                }
            });
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, with the thumbnail as the view.
                    if (selectedItems.size() == 0)
                        clickListener.onFolderClick(holder.thumbnail, position);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirmation stays on unless the preference has been set to false. The
                    // dialog is built on MyApplication.currentActivity.
                    if (MyApplication.prefs.getBoolean("isConfirmOnDelete", true)) {
                        (new AlertDialog.Builder(MyApplication.currentActivity)).setMessage(MyApplication.appContext.getString(R.string.txt_deleteconfirmation)).setCancelable(false)
                                .setPositiveButton(MyApplication.appContext.getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The database row is deleted first, then the in-memory
                                        // entry.
                                        FolderInfo.deleteFolder(folder.getFolderId());
                                        removeFolder(folder);
                                    }
                                })
                                .setNegativeButton(MyApplication.appContext.getString(R.string.txt_no), null).show();
                    } else {
                        FolderInfo.deleteFolder(folder.getFolderId());
                        removeFolder(folder);
                    }
                }
            });
        }
    }

    public void removeFolder(FolderInfo folderInfo) {
        // Removes the entry by equals() from the list currently shown, which may be a filtered
        // result, and from the full list, so clearing the search does not bring it back.
        folders.remove(folderInfo);
        if (unfilteredFolders != null)
            unfilteredFolders.remove(folderInfo);
        notifyDataSetChanged();
    }

    /**
     * The contents are copied into the existing list object, which becomes the full list that
     * filters search. Passing this adapter's own list empties it, because clear() runs before
     * addAll().
     */
    public void replaceFolders(List<FolderInfo> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        unfilteredFolders = this.folders;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false);
        return new FolderViewHolder(root);
    }

    /**
     * Empties only the shown list object. When that is the same object as unfilteredFolders, as
     * after replaceFolders and before any search result is published, the search source is emptied
     * too.
     */
    public void clearFolders() {
        this.folders.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live shown list, which is the search result while a search is active.
     */
    public List<FolderInfo> getFolders() {
        return folders;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults runs
     * on the UI thread.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<FolderInfo> templist = new ArrayList<FolderInfo>();

            // Before any replaceFolders call, the first search captures whatever list is shown at
            // that moment as the full list.
            if (unfilteredFolders == null)
                unfilteredFolders = folders;

            // Only a non-null constraint fills the results. An empty constraint matches every
            // folder, because contains("") is true.
            if (constraint != null) {
                if (unfilteredFolders != null && unfilteredFolders.size() > 0) {
                    for (FolderInfo folder : unfilteredFolders) {
                        // Matches case-insensitively on a substring of the name: the constraint
                        // "EA" matches "Beach".
                        if (folder.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                            templist.add(folder);
                    }
                }
                results.values = templist;
                results.count = templist.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes the result object itself, so later removals and clears act on
            // it while unfilteredFolders keeps the full list.
            folders = (List<FolderInfo>) results.values;
            notifyDataSetChanged();
        }

    };
}

/*
 * Shows rows of names, descriptions and icons in a RecyclerView, with a per-row exclude checkbox
 * in one mode. Its data arrays and checked flags are static, so each construction replaces what
 * every adapter instance shows and what ExcludeCheckListener writes to. The first constructor
 * takes whole arrays and a display mode. The second copies a slice, keeps mode at 0 so rows bind
 * their checkbox, and takes the callback that the checkbox listener casts to MainActivity.
 */
package app.fileutility.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.fileutility.R;

/**
 * FileListAdapter displays lists of user apps or user paths in a RecyclerView.
 * It binds app data to ViewHolder items and manages checkbox state for exclusion.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.AppViewHolder> {

    public Activity activity;
    /**
     * Static and shared: the latest constructor call wins for all instances, and getItemCount
     * reads its length.
     */
    public static String[] names;
    public static String[] packageNames;
    public static String[] descriptions;
    /**
     * The prioritized list as the user left it, filled by MainActivity.listSelectedData and shown
     * by LoadSaveFragment.
     */
    public static String[] savedLabels;
    public static String[] savedPackageNames;
    public static String[] savedSizeLabels;
    /**
     * Mode 1 hides the checkbox and shows the ellipse view, mode 2 hides the checkbox, and any
     * other value, including the default 0, binds the checkbox.
     */
    public int modeOne = 1, modeTwo = 2, mode;

    /**
     * One flag per shown row; true means the row is unchecked.
     */
    public static boolean[] checked;
    /**
     * Null when built with the first constructor; only the checkbox path reads it.
     */
    public AdapterCallback listener;

    /** Owner of the list; cast to MainActivity when a checkbox changes. */
    public interface AdapterCallback {
    }

    public FileListAdapter(Activity activity, String[] itemnames, String[] packageName,
                           String[] descriptionName, int mode) {
        this.activity = activity;
        names = itemnames;
        packageNames = packageName;
        descriptions = descriptionName;
        this.mode = mode;
    }

    public FileListAdapter(Activity activity, String[] itemnames, String[] packageName
            , String[] descriptionName, int userAppSubListStart,
                           int subListLen, boolean[] checked, AdapterCallback listener) {
        super();
        this.activity = activity;
        // Copies subListLen entries starting at userAppSubListStart from each source, e.g. start 3
        // and length 2 take source entries 3 and 4 into 0 and 1; each source must reach start plus
        // length or arraycopy throws.
        names = new String[subListLen];
        packageNames = new String[subListLen];
        descriptions = new String[subListLen];
        FileListAdapter.checked = new boolean[subListLen];
        this.listener = listener;
        System.arraycopy(itemnames, userAppSubListStart, names, 0, subListLen);
        System.arraycopy(packageName, userAppSubListStart, packageNames, 0, subListLen);
        System.arraycopy(descriptionName, userAppSubListStart, descriptions, 0, subListLen);
        System.arraycopy(checked, userAppSubListStart, FileListAdapter.checked, 0, subListLen);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View listViewItem;
        listViewItem = inflater.inflate(R.layout.row_item, parent, false);
        return new AppViewHolder(listViewItem);
    }


    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        // Uses the holder's current adapter position rather than the bound argument.
        int currentPosition = holder.getAdapterPosition();
        try {
            // Starts each row with the folder icon so a recycled row never keeps a previous app
            // icon; getApplicationIcon throws NameNotFoundException for a name that is no
            // installed package, which leaves the folder in place.
            holder.thumbView.setImageDrawable
                    (AppCompatResources.getDrawable(activity, R.drawable.ic_folder_icon_foreground));
            holder.thumbView.setBackgroundResource(R.drawable.ic_folder_icon_background);
            Drawable icon = activity.getPackageManager().getApplicationIcon(packageNames[currentPosition]);
            if (icon != null) {
                holder.thumbView.setBackgroundResource(R.color.white);
                holder.thumbView.setImageDrawable(icon);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Not an installed package: keep the folder icon.
        }

        holder.nameView.setText(names[currentPosition]);
        holder.descriptorView.setText(descriptions[currentPosition]);
        holder.nameView.setHorizontallyScrolling(true);

        if (mode == modeTwo) {
            holder.excludeCheck.setVisibility(View.GONE);
        }

        if (mode == modeOne) {
            holder.excludeCheck.setVisibility(View.GONE);
            holder.ellipseView.setVisibility(View.VISIBLE);
        }

        if (mode == modeOne || mode == modeTwo) {
            /* Don't do anything. */
        } else {
            // Inverted mapping: a false flag shows the box checked.
            if (!checked[currentPosition]) {
                holder.excludeCheck.setChecked(true);

            } else {
                holder.excludeCheck.setChecked(false);
            }
            // A new listener is set on each bind so a recycled row reports its current position.
            holder.excludeCheck.setOnClickListener(
                    new ExcludeCheckListener(this, holder, currentPosition)
            );
        }

    }


    public static class AppViewHolder extends RecyclerView.ViewHolder {
         public ImageView thumbView;
         public TextView nameView;
         public TextView descriptorView;
         public CheckBox excludeCheck;
         public View ellipseView;

         public AppViewHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.image_thumb);

            nameView = itemView.findViewById(R.id.app_list);
            descriptorView = itemView.findViewById(R.id.descriptor);
            excludeCheck = itemView.findViewById(R.id.exclude);
            nameView.setMovementMethod(new ScrollingMovementMethod());
            ellipseView = itemView.findViewById(R.id.ellipse);
        }
    }


    @Override
    public int getItemCount() {
        return names.length;
    }

}

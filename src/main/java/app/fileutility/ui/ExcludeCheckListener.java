/*
 * Reacts to a tap on one row's checkbox. It stores the new state in the adapter's shared checked
 * array, converts that row's size label to megabytes, and adds it to or subtracts it from
 * MainActivity.totalSize, clamping at zero. It then pushes the new total to the option fragment's
 * label and progress. It reads the label and selected arrays on MainActivity, so the row index
 * must line up with them.
 */
package app.fileutility.ui;

import android.util.Log;
import android.view.View;

import com.zebra.fileutility.MainActivity;

import java.util.Locale;
import java.util.Objects;

/**
 * ExcludeCheckListener updates the used storage space when a checkbox is toggled.
 */
public class ExcludeCheckListener implements View.OnClickListener{

    public final FileListAdapter adapter;
    public final int position;
    public final FileListAdapter.AppViewHolder holder;

    public ExcludeCheckListener(FileListAdapter adapter, FileListAdapter.AppViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Acts only while the checkbox reports a pressed state.
        if (holder.excludeCheck.isPressed()) {
            /* isChecked() returns the newer state of the checkbox. */
            boolean isUnChecked = !holder.excludeCheck.isChecked();
            // Stores true when the box is now unchecked, matching the adapter's bind rule that
            // shows a box checked when its entry is false.
            FileListAdapter.checked[position] = isUnChecked;
            // Recalculate the selected size from the size label of the toggled item.

            int index = position;
            boolean unchecked = isUnChecked;

            MainActivity ma = ((MainActivity) adapter.listener);

            Objects.requireNonNull(ma);
            // In filter mode 2 the index is offset past the user paths.
            if (FileListFragment.filterMode == 2) {
                // Example: with userPathLastIndex 4, row 2 maps to MainActivity entry 7.
                index = index + ma.userPathLastIndex + 1;
            }

            double tempMemory = 0;

            Log.d("CheckBox:", "onCheckBoxChanged:" + index + "isUnChecked:" + unchecked);

            // Labels are parsed to bytes: "512KB" gives 524288 and "12.5MB" gives 13107200; a
            // label with neither unit adds nothing.
            if (ma.appSizeLabels[index].contains("KB")) {
                double data = Double.parseDouble(ma.appSizeLabels[index].replace("KB", ""));
                tempMemory = data * 1024;
            } else if (ma.appSizeLabels[index].contains("MB")) {
                double data = Double.parseDouble(ma.appSizeLabels[index].replace("MB", ""));
                tempMemory = data * 1024 * 1024;
            }

            if (unchecked) {
                // Bytes go back to megabytes, so unchecking a "12.5MB" row lowers totalSize by
                // 12.5.
                ma.totalSize -= tempMemory / (1024.0 * 1024.0);

                ma.selected[index] = true;
                Log.d("CheckBox:", "isUnChecked:" + index + "isUnChecked:" + ma.totalSize);

            } else {
                ma.selected[index] = false;
                ma.totalSize += tempMemory / (1024.0 * 1024.0);
                Log.d("CheckBox:", "isChecked:" + index + "isUnChecked:" + ma.totalSize);
            }


            if (ma.totalSize < 0) {
                ma.totalSize = 0;

            }

            // Above 1000 MB the label switches to gigabytes, e.g. 1536 MB shows as "1.50GB"; the
            // progress call still gets megabytes.
            if(ma.totalSize>1000){
                double tempSizeGB = ma.totalSize/1024.0;
                Log.d("CheckBox:", "tempMemory GB :" + tempSizeGB);
                ma.optionFragment.updateUsedLabel(String.valueOf(String.format(Locale.ENGLISH, "%.2f", tempSizeGB)).concat("GB"));
            }else{
                Log.d("CheckBox:", "totalmemory MB:" + ma.totalSize);
                ma.optionFragment.updateUsedLabel(String.valueOf(String.format(Locale.ENGLISH, "%.2f", ma.totalSize)).concat("MB"));
            }



            ma.optionFragment.updateProgress(ma.totalSize);
        }
    }
}

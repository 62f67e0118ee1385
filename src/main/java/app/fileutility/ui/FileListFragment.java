/*
 * Shows the apps and files collected by the host MainActivity, with a storage-use bar and three
 * filter tabs. onCreateView copies the host's last-index values into static fields and fills the
 * usage bar and label. It then builds a FileListAdapter over the host's label, package and size
 * arrays and its shared selection. Each tab click rebuilds the adapter over a different index
 * range of the same arrays. updateProgress and updateUsedLabel use views that onCreateView looks
 * up, so they cannot run before it.
 */
package app.fileutility.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

import java.util.Locale;

public class FileListFragment extends Fragment implements View.OnClickListener {

    /**
     * Current filter, shared by every instance: 3 for all entries, 1 for apps and 2 for files, as
     * set in onCreateView and onClick.
     */
    public static int filterMode;
    public static int appsEndIndex;
    /**
     * Last index of all entries; the file entries take the indices after appsEndIndex up to and
     * including this one.
     */
    public static int allEndIndex;
    /**
     * Number of file entries: with appsEndIndex 4 and allEndIndex 9, files are indices 5 to 9, so
     * 9 - 4 gives 5.
     */
    public static int filesCount;
    public RecyclerView recyclerView;
    public FileListAdapter adapter;
    public ImageView arrowIcon;
    public TextView usedText;
    public ProgressBar progressBar;
    public TextView percentageText;
    public LinearLayout exceededLayout;
    public TextView buttonText;
    public String usedString;
    public RelativeLayout filterAppLayout;
    public RelativeLayout filterFilesLayout;
    public RelativeLayout filterAllLayout;
    public RelativeLayout proceedButton;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or the cast throws ClassCastException; a null host
        // fails at the first field read below.
        MainActivity mainActivityRef = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.activity_main,container,false);
        recyclerView = rootView.findViewById(R.id.list_item);
        arrowIcon = rootView.findViewById(R.id.arrow);
        usedText = rootView.findViewById(R.id.gb_used_of);
        progressBar = rootView.findViewById(R.id.progress_icon);
        percentageText = rootView.findViewById(R.id.progress_percentage);
        exceededLayout = rootView.findViewById(R.id.exceeded_limit);
        proceedButton = rootView.findViewById(R.id.proceed_button);
        buttonText = rootView.findViewById(R.id.button_text);
        filterAppLayout = rootView.findViewById(R.id.filter_app);
        filterFilesLayout = rootView.findViewById(R.id.filter_files);
        filterAllLayout = rootView.findViewById(R.id.filter_all);
        LinearLayout filterLayout = rootView.findViewById(R.id.filter_list);
        // The indices are read each time the view is created, and the view always starts on the
        // all filter.
        appsEndIndex = mainActivityRef.userPathLastIndex;
        allEndIndex = mainActivityRef.specialPathLastIndex;
        filesCount = allEndIndex - appsEndIndex;
        filterMode = 3;
        arrowIcon.setOnClickListener(this);
        filterAllLayout.setOnClickListener(this);
        filterFilesLayout.setOnClickListener(this);
        filterAppLayout.setOnClickListener(this);
        // Both calls use views found above, so they must come after the lookups; the label falls
        // back to totalSizeLabel when totalSizeText is null.
        updateProgress(mainActivityRef.totalSize);
        updateUsedLabel(mainActivityRef.totalSizeText==null?mainActivityRef.totalSizeLabel:mainActivityRef.totalSizeText);
        // With allEndIndex 9 the all list passes 0 and 10, reaching the last entry; the host's
        // selected object is passed so every filtered adapter shares one selection.
        adapter = new FileListAdapter(getActivity(),
                mainActivityRef.appLabels,
                mainActivityRef.packageNames,
                mainActivityRef.appSizeLabels,
                0,
                allEndIndex+1,
                mainActivityRef.selected,
                mainActivityRef);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecorator);
        recyclerView.setAdapter(adapter);


        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The null check stops a click that arrives after the fragment has lost its host from
        // calling into it.
        if(v.getId() == R.id.arrow && getActivity() != null){
            getActivity().onBackPressed();
        }
        // Each filter builds a new adapter over the same activity arrays and the same
        // selected list instead of narrowing the current adapter.
        if(v.getId() == R.id.filter_all){

            // Each branch highlights its own tab and resets the other two, so only one tab looks
            // enabled.
            filterMode = 3;
            filterAllLayout.setBackgroundResource(R.drawable.ic_filter_all_enabled);
            filterAppLayout.setBackgroundResource(R.drawable.ic_filter_app);
            filterFilesLayout.setBackgroundResource(R.drawable.ic_filter_files);
            adapter = new FileListAdapter(getActivity(),
                    ((MainActivity) getActivity()).appLabels,
                    ((MainActivity) getActivity()).packageNames,
                    ((MainActivity) getActivity()).appSizeLabels,
                    0,
                    allEndIndex+1,
                    ((MainActivity) getActivity()).selected,
                    (MainActivity) getActivity());
            recyclerView.setAdapter(adapter);
        }
        // Apps filter: with appsEndIndex 4 this passes 0 and 5, ending at the last app.
        if(v.getId() == R.id.filter_app){
            filterMode = 1;
            filterAppLayout.setBackgroundResource(R.drawable.ic_filter_apps_enabled);
            filterAllLayout.setBackgroundResource(R.drawable.ic_filter_all);
            filterFilesLayout.setBackgroundResource(R.drawable.ic_filter_files);
            adapter = new FileListAdapter(getActivity(),
                    ((MainActivity) getActivity()).appLabels,
                    ((MainActivity) getActivity()).packageNames,
                    ((MainActivity) getActivity()).appSizeLabels,
                    0,
                    appsEndIndex+1,
                    ((MainActivity) getActivity()).selected,
                    (MainActivity) getActivity());
            recyclerView.setAdapter(adapter);
        }
        // Files filter: with last indices 4 and 9 this passes 5 and 5, the first file index and
        // the file count.
        if(v.getId() == R.id.filter_files){
            filterMode = 2;
            filterFilesLayout.setBackgroundResource(R.drawable.ic_filter_files_enabled);
            filterAppLayout.setBackgroundResource(R.drawable.ic_filter_app);
            filterAllLayout.setBackgroundResource(R.drawable.ic_filter_all);
            adapter = new FileListAdapter(getActivity(),
                    ((MainActivity) getActivity()).appLabels,
                    ((MainActivity) getActivity()).packageNames,
                    ((MainActivity) getActivity()).appSizeLabels,
                    appsEndIndex + 1,
                    filesCount,
                    ((MainActivity) getActivity()).selected,
                    (MainActivity) getActivity());

            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Fills the gb_used string with the used amount and the backup limit with a GB suffix.
     * Locale.ENGLISH keeps the output the same under other device locales, and the result is also
     * kept in usedString.
     */
    public void updateUsedLabel(String usedSizeValue ) {
        String usedString = String.format(Locale.ENGLISH, getString(R.string.gb_used),
                usedSizeValue,
                MainActivity.systemBackupSize.concat("GB"));
        this.usedString = usedString;
        usedText.setText(usedString);
    }



    public void updateProgress(double totalSize) {
        // totalSize is divided by 1024 before it is compared with the limit in GB. With totalSize
        // 3072 and a limit of 4, the calculation is 3072 / 1024 / 4 * 100, which gives 75; the int
        // cast truncates, so 99.9 shows as 99.
        int progressValue = (int) ((totalSize / 1024.0 / MainActivity.getSystemBackupSizeGb()) * 100);
        // The cap holds the bar and label at 100 past the limit: 5120 against 4 gives 125, shown
        // as 100. A zero limit gives an infinite quotient, which casts to Integer.MAX_VALUE and is
        // capped here, or NaN when totalSize is zero too, which casts to 0.
        if (progressValue > 100)
            progressValue = 100;
        // Over the limit, the bar turns red, the exceeded notice shows, and the proceed button is
        // greyed and made unclickable. Exactly at the limit counts as within it.
        if (totalSize > MainActivity.getSystemBackupSizeGb() * 1024.0) {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(215, 0, 1)));
            exceededLayout.setVisibility(View.VISIBLE);
            buttonText.setTextColor(ColorStateList.valueOf(Color.rgb(146, 154, 169)));
            proceedButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(232, 235, 241)));
            proceedButton.setClickable(false);
        } else {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
            exceededLayout.setVisibility(View.GONE);
            buttonText.setTextColor(ColorStateList.valueOf(Color.rgb(255, 255, 255)));
            proceedButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(0, 115, 230)));
            proceedButton.setClickable(true);
        }
        percentageText.setText(progressValue + "%");
        progressBar.setProgress(progressValue);
    }
}

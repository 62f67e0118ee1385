/*
 * Shows storage use against the backup limit and a list built from FileListAdapter's static saved
 * arrays, with a back arrow. onCreateView works out the percentage and label from the host
 * MainActivity's totals, then builds a list with dividers. The host must be a MainActivity.
 */
package app.fileutility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

import java.util.Locale;

public class LoadSaveFragment extends Fragment implements View.OnClickListener {

    public ImageView mArrowIcon;
    public TextView mUsedText;
    public TextView mPercentageText;
    public ProgressBar mProgressBar;
    public FileListAdapter mAdapter;
    public RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_load_save_xml,container,false);
        MainActivity mainActivityRef = (MainActivity) getActivity();
        mArrowIcon = rootView.findViewById(R.id.arrow);
        mProgressBar = rootView.findViewById(R.id.progress_icon);
        mPercentageText = rootView.findViewById(R.id.progress_percentage);
        mUsedText = rootView.findViewById(R.id.gb_used_of);
        // Uses the same percentage as FileListFragment.updateProgress: 3072 / 1024 / 4 * 100 gives
        // 75. The value is capped at 100, but this screen applies no over-limit styling.
        int progressValue = (int) ((mainActivityRef.totalSize / 1024.0 / MainActivity.getSystemBackupSizeGb()) * 100);
        if (progressValue > 100)
            progressValue = 100;

        // Filled with Locale.ENGLISH from the host's totalSizeText and the backup limit with a GB
        // suffix.
        String usedString = String.format(Locale.ENGLISH, getString(R.string.gb_used),
                mainActivityRef.totalSizeText,
                MainActivity.systemBackupSize.concat("GB"));



        mUsedText.setText(usedString);
        mPercentageText.setText(progressValue + "%");
        mProgressBar.setProgress(progressValue);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecorator);


        // The list comes from FileListAdapter's static saved arrays, not the host's arrays, with 2
        // passed to the five-argument constructor. Whatever those arrays hold when the view is
        // created is what shows.
        mAdapter = new FileListAdapter(getActivity(),
                FileListAdapter.savedLabels,
                FileListAdapter.savedPackageNames,
                FileListAdapter.savedSizeLabels,
                2
        );
        mRecyclerView.setAdapter(mAdapter);
        mArrowIcon.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Pops one level when the back stack is not empty, and otherwise passes the press to the
        // host's back handling.
        if(v.getId() == R.id.arrow){
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount()!=0){
                getActivity().getSupportFragmentManager().popBackStack();
            }else{
                getActivity().onBackPressed();
            }
        }
    }
}

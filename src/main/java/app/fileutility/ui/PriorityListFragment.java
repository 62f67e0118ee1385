/*
 * Shows storage use, a list that can be reordered by dragging, and an information dialog.
 * onCreateView builds the usage text and a FileListAdapter from three string lists. It attaches an
 * ItemTouchHelper driven by PriorityTouchCallback, which reaches back into this fragment's
 * adapter. The information dialog is closed through PriorityInfoClickListener, and the back arrow
 * pops the fragment back stack.
 */
package app.fileutility.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PriorityListFragment extends Fragment implements View.OnClickListener{


    public ImageView arrowIcon;
    public TextView usedText;
    public TextView percentageText;
    public ProgressBar progressBar;
    public FileListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * These three lists are copied into new arrays when the view is created, so later changes to
     * them do not reach the adapter already built.
     */
    public List<String> firstItems = new ArrayList<String>();
    public List<String> secondItems = new ArrayList<String>();
    public List<String> thirdItems = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_load_priority_list,container,false);
        MainActivity mainActivityRef = (MainActivity) getActivity();
        arrowIcon = rootView.findViewById(R.id.arrow);
        usedText = rootView.findViewById(R.id.gb_used_of);
        RelativeLayout proceedButton = rootView.findViewById(R.id.proceed_button);
        progressBar = rootView.findViewById(R.id.progress_icon);
        percentageText = rootView.findViewById(R.id.progress_percentage);
        // Uses the same percentage as the other screens: 3072 / 1024 / 4 * 100 gives 75, capped at
        // 100.
        int progressValue = (int) ((mainActivityRef.totalSize / 1024.0 / MainActivity.getSystemBackupSizeGb()) * 100);
        if (progressValue > 100) {
            progressValue = 100;
        }
        String usedString = String.format(Locale.ENGLISH, getString(R.string.gb_used),
                mainActivityRef.totalSizeText,
                MainActivity.systemBackupSize.concat("GB"));

        usedText.setText(usedString);
        percentageText.setText(progressValue + "%");
        progressBar.setProgress(progressValue);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_item);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecorator);

        // The three arrays are passed in the same order of labels, packages and sizes as
        // elsewhere, with 1 as the last argument.
        adapter = new FileListAdapter(getActivity(), firstItems.toArray(new String[0]), secondItems.toArray(new String[0]) ,thirdItems.toArray(new String[0]),1 );
        recyclerView.setAdapter(adapter);
        // The callback reads this fragment's adapter field during a drag, so adapter must be
        // assigned first, as it is on the line above.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new PriorityTouchCallback(PriorityListFragment.this));

        // Attach the touch helper to the list, detaching it from any previous list first
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The dialog is shown each time the view is created, including when the fragment returns
        // from the back stack.
        Dialog dialog = new Dialog(getContext());
        // The content view must be set before findViewById, or the info button lookup below finds
        // nothing.
        dialog.setContentView(R.layout.priority_information_dialog);
        dialog.show();
        RelativeLayout infoButton = dialog.findViewById(R.id.priority_info_button);
        infoButton.setOnClickListener(new PriorityInfoClickListener(this,dialog));

        arrowIcon.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Uses the same back handling as LoadSaveFragment: pop one back-stack level, or fall back
        // to the host's back press.
        if(v.getId() == R.id.arrow){
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount()!=0){
                getActivity().getSupportFragmentManager().popBackStack();
            }else{
                getActivity().onBackPressed();
            }
        }
    }
}

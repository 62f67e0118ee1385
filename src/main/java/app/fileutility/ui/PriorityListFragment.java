package app.fileutility.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Priority list screen with the usage header, a list with a touch helper attached, and an
 * information dialog shown on open.
 */
public class PriorityListFragment extends b.l.b.m implements View.OnClickListener{


    public ImageView arrowIcon;
    public TextView usedText;
    public TextView percentageText;
    public ProgressBar progressBar;
    public FileListAdapter adapter;
    public RecyclerView recyclerView;
    public List<String> firstItems = new ArrayList<String>();
    public List<String> secondItems = new ArrayList<String>();
    public List<String> thirdItems = new ArrayList<String>();

    @Override
    public View Q(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_load_priority_list,container,false);
        MainActivity mainActivityRef = (MainActivity) i();
        arrowIcon = rootView.findViewById(R.id.arrow);
        usedText = rootView.findViewById(R.id.gb_used_of);
        RelativeLayout proceedButton = rootView.findViewById(R.id.proceed_button);
        progressBar = rootView.findViewById(R.id.progress_icon);
        percentageText = rootView.findViewById(R.id.progress_percentage);
        // Uses the same scale as the other screens, 1024 units of totalSize per GB. For example,
        // 5120 with a 4 GB limit gives 125, which is capped to 100.
        int progressValue = (int) ((mainActivityRef.totalSize / 1024.0 / MainActivity.getStorageLimitGb()) * 100);
        if (progressValue > 100) {
            progressValue = 100;
        }
        String usedString = String.format(Locale.ENGLISH, D(R.string.gb_used),
                mainActivityRef.totalSizeText,
                MainActivity.systemBackupSize.concat("GB"));

        usedText.setText(usedString);
        percentageText.setText(progressValue + "%");
        progressBar.setProgress(progressValue);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_item);

        LinearLayoutManager layoutManager = new LinearLayoutManager((MainActivity)i());
        recyclerView.setLayoutManager(layoutManager);

        b.p.c.l itemDecorator = new b.p.c.l(l(), 1);
        recyclerView.g(itemDecorator);

        // toArray copies the lists, so anything added to firstItems, secondItems or thirdItems
        // after this is not seen by the adapter.
        adapter = new FileListAdapter(i(), firstItems.toArray(new String[0]), secondItems.toArray(new String[0]) ,thirdItems.toArray(new String[0]),1 );
        recyclerView.setAdapter(adapter);
        b.p.c.o itemTouchHelper = new b.p.c.o(new PriorityTouchCallback(PriorityListFragment.this));

        // Attach the touch helper to the list, detaching it from any previous list first
        RecyclerView target = recyclerView;
        RecyclerView attached = itemTouchHelper.r;
        // Everything below runs only when the helper is not already on this list, so repeating it
        // for the same list changes nothing.
        if (attached != target) {
            if (attached != null) {
                // In this branch r still names the previous list. r must not be reassigned until
                // that list has dropped the helper, its touch listener A and its G entry.
                attached.f0(itemTouchHelper);
                RecyclerView previous = itemTouchHelper.r;
                RecyclerView.q touchListener = itemTouchHelper.A;
                previous.t.remove(touchListener);
                // Clears u only while it still points at the helper's listener, so a different
                // listener set on the old list is kept.
                if (previous.u == touchListener) {
                    previous.u = null;
                }
                List<RecyclerView.o> attachListeners = itemTouchHelper.r.G;
                if (attachListeners != null) {
                    attachListeners.remove(itemTouchHelper);
                }
                for (int index = itemTouchHelper.p.size() - 1; index >= 0; index--) {
                    b.p.c.o.f recoverAnimation = itemTouchHelper.p.get(0);
                    itemTouchHelper.m.a(recoverAnimation.e);
                }
                // Clears p and resets w, x, t, z and y so no gesture state from the old list
                // carries over to the new one.
                itemTouchHelper.p.clear();
                itemTouchHelper.w = null;
                itemTouchHelper.x = -1;
                VelocityTracker velocityTracker = itemTouchHelper.t;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    itemTouchHelper.t = null;
                }
                b.p.c.o.e_2 gestureListener = itemTouchHelper.z;
                if (gestureListener != null) {
                    gestureListener.a = false;
                    itemTouchHelper.z = null;
                }
                if (itemTouchHelper.y != null) {
                    itemTouchHelper.y = null;
                }
            }
            // Must come before the lines below, which read their context and resources through r.
            itemTouchHelper.r = target;
            if (target != null) {
                Resources resources = target.getResources();
                // getDimension returns pixels, so both thresholds scale with screen density.
                itemTouchHelper.f = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
                itemTouchHelper.g = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
                // Touch slop comes from the new list's context, matching the display it is on.
                itemTouchHelper.q = ViewConfiguration.get(itemTouchHelper.r.getContext()).getScaledTouchSlop();
                itemTouchHelper.r.g(itemTouchHelper);
                RecyclerView current = itemTouchHelper.r;
                RecyclerView.q touchListener = itemTouchHelper.A;
                current.t.add(touchListener);
                RecyclerView owner = itemTouchHelper.r;
                // G can still be null on a list, so it is created on first use.
                if (owner.G == null) {
                    owner.G = new ArrayList<>();
                }
                owner.G.add(itemTouchHelper);
                itemTouchHelper.z = itemTouchHelper.new e_2();
                itemTouchHelper.y = new b.h.j.h(itemTouchHelper.r.getContext(), itemTouchHelper.z);
            }
        }

        // A new dialog is built and shown every time this view is created.
        Dialog dialog = new Dialog(l());
        dialog.setContentView(R.layout.priority_information_dialog);
        dialog.show();
        RelativeLayout infoButton = dialog.findViewById(R.id.priority_info_button);
        infoButton.setOnClickListener(new PriorityInfoClickListener(this,dialog));

        arrowIcon.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.arrow){
            if(i().p().I()!=0){
                i().p().V();
            }else{
                i().onBackPressed();
            }
        }
    }
}

/*
 * Inflates the data collection screen, fills its scanner images and texts from resources, wires
 * the cancel button to finish the hosting activity, and starts a ScannerAnimationThread that
 * animates the scanner bar. The view fields stay public so that thread and other code can reach
 * them after onCreateView returns.
 */
package app.fileutility.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

/**
 * CollectDataFragment shows the data collection screen with a scanner animation,
 * a progress percentage label and a cancel button.
 */
public class CollectDataFragment extends Fragment {

    public RelativeLayout scannerBack, insideIcon, cancelButton;
    public TextView collectingText, percentageText, waitText;

    public View scannerBar;
    public Animation scanAnimation;

    /**
     * Static copy of MainActivity.appContext, refreshed on each onCreateView and handed to the
     * animation thread.
     */
    public static Context appContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_data, container, false);

        appContext = MainActivity.appContext;
        scannerBack = view.findViewById(R.id.scanner_back);
        scannerBack.setBackground(getActivity().getDrawable(R.drawable.ic_scanner_collectdata_background));

        insideIcon = view.findViewById(R.id.inside_icon);
        insideIcon.setBackground(getActivity().getDrawable(R.drawable.ic_scanner));

        collectingText = view.findViewById(R.id.collecting_data);
        collectingText.setText(getResources().getString(R.string.collectData));

        percentageText = view.findViewById(R.id.progressBar_percentage);

        waitText = view.findViewById(R.id.please_wait);
        waitText.setText(getResources().getString(R.string.description_text));

        cancelButton = view.findViewById(R.id.cancel_button);
        scannerBar = view.findViewById(R.id.scanner_bar);

        cancelButton.setOnClickListener(cancelClickListener);

        // Must run after scannerBar is assigned, because the thread posts the animation start to
        // that view.
        new ScannerAnimationThread(this, appContext).start();

        return view;
    }

    /**
     * Ends the whole hosting activity rather than popping this fragment.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
}

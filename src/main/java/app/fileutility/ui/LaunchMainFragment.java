/*
 * First introduction screen: inflates its layout and, when the get-started button is clicked, asks
 * the host activity to show its secondary fragment.
 */
package app.fileutility.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zebra.fileutility.LaunchFileUtilityScreens;
import com.zebra.fileutility.R;

public class LaunchMainFragment extends Fragment implements View.OnClickListener {

    public RelativeLayout getStartedButton;


    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.launch_activity_main,container,false);
        getStartedButton = rootView.findViewById(R.id.getStarted_1);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LaunchFileUtilityScreen 111","OnClick:");
                // The cast assumes the host is LaunchFileUtilityScreens; any other host throws
                // ClassCastException when the button is clicked.
                LaunchFileUtilityScreens activityHost = (LaunchFileUtilityScreens)getActivity();
                activityHost.showSecondaryFragment();
            }
        });


        return rootView;
    }

    @Override
    public void onClick(View v) {

    }


}

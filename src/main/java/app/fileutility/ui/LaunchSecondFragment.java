/*
 * Second introduction screen: inflates its layout and, when its get-started button is clicked,
 * asks the host activity to show its tertiary fragment.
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

public class LaunchSecondFragment extends Fragment {

    public RelativeLayout getStartedButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.launch_activity_main_second,container,false);
        getStartedButton = rootView.findViewById(R.id.getStarted_2);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LaunchFileUtilityScreen 111","OnClick:");
                // The host must be LaunchFileUtilityScreens; otherwise the cast throws
                // ClassCastException at click time.
                LaunchFileUtilityScreens activityHost = (LaunchFileUtilityScreens)getActivity();
                activityHost.showTertiaryFragment();
            }
        });

        return rootView;
    }

}

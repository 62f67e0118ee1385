/*
 * Last introduction screen: when its get-started button is clicked it starts MainActivity with no
 * transition animation.
 */
package app.fileutility.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

public class LaunchThirdFragment extends Fragment {

    public RelativeLayout getStartedButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.launch_activity_main_third,container,false);
        getStartedButton = rootView.findViewById(R.id.getStarted_3);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LaunchFileUtilityScreen 111","OnClick:");
                // Start a new activity
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // The intent targets MainActivity explicitly, and the host activity is not
                // finished here.
                startActivity(intent);
                // Passing 0 for both the enter and the exit animation switches screens with no
                // transition; it runs after startActivity so it applies to that launch.
                getActivity().overridePendingTransition( 0,  0);
            }
        });
        return rootView;
    }
}

/*
 * Builds the consent screen. It shows how much of the system backup size the current selection
 * uses, as text, a percentage and a progress ring, and offers two Yes/No spinners. Both spinners
 * report to the same listener, which stores the choices in static fields and shows a disclaimer
 * when the precondition answer is No. It enables the proceed button only once both spinners hold
 * an answer. The back arrow pops the fragment back stack or falls back to the activity's back
 * handling.
 */
package app.fileutility.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

import java.util.Locale;

/**
 * LoadConsentFragment displays the consent screen.
 * It shows storage usage and handles the user's assessment and precondition selections.
 */
public class LoadConsentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public ImageView arrowIcon;
    public ProgressBar progressIcon;
    public TextView percentageText, gbUsedText, buttonText;
    public RelativeLayout proceedButton;

   /**
    * Shared by both spinners; position 0 is the placeholder that keeps the proceed button
    * disabled.
    */
   public String[] options = {"Select", "Yes", "No"};
    public LinearLayout disclaimerLayout;

    /**
     * Static, so the last choices outlive this fragment instance and stay readable from other
     * classes.
     */
    public static  String coarseAssessment, preconditionChoice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_consent_screen, container, false);

        MainActivity mainActivity = (MainActivity)getActivity();
        arrowIcon = view.findViewById(R.id.arrow);
        progressIcon = view.findViewById(R.id.progress_icon);
        percentageText = view.findViewById(R.id.progress_percentage);
        gbUsedText = view.findViewById(R.id.gb_used_of);
        proceedButton = view.findViewById(R.id.proceed_button);
        buttonText = view.findViewById(R.id.button_text);

        // totalSize is in megabytes, so dividing by 1024 gives gigabytes before comparing with the
        // backup size; e.g. 1536 MB against 3 GB gives 50, and the int cast truncates.
        int percentage = (int)(((mainActivity.totalSize/1024)/MainActivity.getSystemBackupSizeGb()) *100);
      // Selections larger than the backup size would pass 100, so the display is capped.
      if(percentage>100){
          percentage = 100;
      }
        // Fills the gb_used format with the used-size text and the backup size plus "GB".
        String gbText = String.format(Locale.ENGLISH, getString(R.string.gb_used),
                mainActivity.totalSizeText,MainActivity.systemBackupSize.concat("GB"));
        gbUsedText.setText(gbText);
        percentageText.setText(percentage+"%");
        progressIcon.setProgress(percentage);
        arrowIcon.setOnClickListener(this);





        disclaimerLayout = view.findViewById(R.id.precondition_disclaimer);

        ScrollView scrollView = view.findViewById(R.id.consent_scroll);


        Spinner spinner = (Spinner) view.findViewById(R.id.coarse_asses_spin);
        spinner.setOnItemSelectedListener(this);

        // Creating adapter for spinner
        ArrayAdapter dataAdapter = new ArrayAdapter(getContext(),
                R.layout.support_simple_spinner_dropdown_item,options);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);


       Spinner spinner1 = (Spinner) view.findViewById(R.id.precondition_spin);
        spinner1.setOnItemSelectedListener(this);

        // Creating adapter for spinner
        ArrayAdapter dataAdapter1 = new ArrayAdapter(getContext(),
                R.layout.support_simple_spinner_dropdown_item,options);

        // Drop down layout style - list view with radio button
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner1.setAdapter(dataAdapter1);

        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow:
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {

                    getActivity().onBackPressed();

                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The parent id tells which spinner fired, since both share this listener.
        if(parent.getId()==R.id.coarse_asses_spin){
            coarseAssessment =  options[position];
        }else  if(parent.getId()==R.id.precondition_spin){
            preconditionChoice= options[position];
        }

        // The null check covers a call from the assessment spinner before the precondition spinner
        // has reported.
        if(preconditionChoice!=null && preconditionChoice.equalsIgnoreCase("No")){
            disclaimerLayout.setVisibility(View.VISIBLE);
        } else {
            disclaimerLayout.setVisibility(View.INVISIBLE);
        }


        // Enabled state: white text on a blue tint and clickable; otherwise grey text on a light
        // tint and not clickable.
        if(!coarseAssessment.equalsIgnoreCase("Select") && !preconditionChoice.equalsIgnoreCase("Select")){
            buttonText.setTextColor(ColorStateList.valueOf(Color.rgb(255, 255,255)));
            proceedButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(0, 115,230)));
            proceedButton.setClickable(true);
        }else{
            buttonText.setTextColor(ColorStateList.valueOf(Color.rgb(146, 154,169)));
            proceedButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(232, 235,241)));
            proceedButton.setClickable(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

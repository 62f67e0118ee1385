/*
 * Entry activity that picks one of several screens from system properties: a backup-progress
 * screen while a backup runs, a settle-down screen until the device is stabilized, or otherwise
 * the utility itself through initializeUtility. The utility screen hosts three fragments in one
 * container, swapped by the show methods and rebuilt on configuration changes. canFinish decides
 * whether onPause finishes the activity. retryHandler and deviceStabilized schedule a
 * StabilizationPoller each time the waiting screen resumes. initializeUtility falls back to a
 * non-standard screen when the installd service cannot be used.
 */
package com.zebra.fileutility;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInstalld;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fileutility.ui.FinishOnClickListener;
import app.fileutility.ui.LaunchMainFragment;
import app.fileutility.ui.LaunchSecondFragment;
import app.fileutility.ui.LaunchThirdFragment;
import app.fileutility.ui.StabilizationPoller;
import app.fileutility.ui.FinishOnCancelListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class LaunchFileUtilityScreens extends AppCompatActivity
{
    /**
     * The most recent transaction begun by a show method or by onConfigurationChanged.
     */
    public FragmentTransaction   fragmentTransaction;

    /**
     * False on the backup-progress, settle-down and non-standard screens, so leaving them finishes
     * the activity; set true once the utility screen loads.
     */
    public boolean               canFinish;

    public boolean               deviceStabilized;

    public RelativeLayout        backupLayout;

    public RelativeLayout        settleDownLayout;

    /**
     * Created only when the settle-down screen is shown; onResume uses it to schedule the
     * stabilization retry.
     */
    public Handler               retryHandler        = null;

    /**
     * One listener shared by the exit areas of the backup-progress and settle-down screens.
     */
    public View.OnClickListener  exitClickListener   = new FinishOnClickListener(this);

    /**
     * Shows the initial fragment
     */
    public void showPrimaryFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Replaced without addToBackStack, so the primary fragment is the base that back
        // navigation returns to.
        fragmentTransaction.replace(R.id.fragment, new LaunchMainFragment());

        // Commit the transaction
        fragmentTransaction.commit();

    }

    /**
     * Shows the secondary fragment and adds it to the back stack
     */
    public void showSecondaryFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, new LaunchSecondFragment());
        // Added to the back stack so the back key returns to the previous fragment.
        fragmentTransaction.addToBackStack(null);

        // Commit the transaction
        fragmentTransaction.commit();
    }

    /* Shows the tertiary fragment and adds it to the back stack */
    public void showTertiaryFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, new LaunchThirdFragment());
        fragmentTransaction.addToBackStack(null);

        // Commit the transaction
        fragmentTransaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The backup-progress, settle-down and non-standard screens have no fragment container.
        if (findViewById(R.id.fragment) == null)
        {
            return;
        }
        // Phones always return to the primary fragment after a configuration change.
        if (!getResources().getBoolean(R.bool.tablet))
        {
            showPrimaryFragment();
        }
        else
        {
            Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Tablets rebuild whichever fragment was showing: it is removed, the last back-stack
            // entry is popped and a new fragment of the same class is shown. A second or third
            // fragment is re-added to the back stack, so the stack depth stays the same.
            fragmentTransaction.remove(currFragment);
            fragmentTransaction.commit();

            getSupportFragmentManager().popBackStack();
            if (currFragment instanceof LaunchMainFragment)
            {
                showPrimaryFragment();
            }
            else if (currFragment instanceof LaunchSecondFragment)
            {
                showSecondaryFragment();
            }
            else if (currFragment instanceof LaunchThirdFragment)
            {
                showTertiaryFragment();
            }
            else
            {
                // original fragment will be shown
                showPrimaryFragment();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // While waiting for stabilization, each resume queues a StabilizationPoller to run 10
        // seconds later.
        if (!deviceStabilized && (retryHandler != null))
        {
            retryHandler.postDelayed(new StabilizationPoller(this), 10 * 1000);
        }
    }

    /**
     * Shows an alert listing the preconditions that are not met
     */
    public void showPreconditionsAlert()
    {
        /*
         * Preconditions: only one user, SD card not adoptable, block (full disk) encryption
         */
        List<String> precondition_not_met = new ArrayList<String>();
        UserManager userManager = (UserManager) getApplicationContext().getSystemService(Context.USER_SERVICE);
        int countOfUsers = userManager.getUserCount();
        if (countOfUsers > 1)
        {
            precondition_not_met.add("Device has Multi User");
        }

        if (MainActivity.isAdoptableStorageEnabled())
        {
            precondition_not_met.add("SD card is not Portable");
        }

        // An unset property reads as "-1", so only the exact value block passes; any other value
        // is reported as not met.
        String cryptoType = SystemProperties.get("ro.crypto.type", "-1");
        if (!(cryptoType.equals("block")))
        {
            precondition_not_met.add("Device is in FBE");
        }
        // With every precondition met, no dialog is shown.
        if (precondition_not_met.isEmpty())
        {
            return;
        }

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pre_condition_alert);
        TextView preConditionTxtView = (TextView) dialog.findViewById(R.id.notmet_precondition_list);
        int i = 1;
        // Numbers the items from 1, e.g. several users plus non-block encryption give "1. Device
        // has Multi User" and "2. Device is in FBE".
        for (String precondition : precondition_not_met)
        {
            preConditionTxtView.append(i + ". " + precondition + "\n");
            i++;
        }
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling by the back key or an outside touch is handed to FinishOnCancelListener.
        dialog.setOnCancelListener(new FinishOnCancelListener(this));

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (!getResources().getBoolean(R.bool.tablet))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        // If the Backup process is running inflate backup_progress screen
        String backupRunningCondition = SystemProperties.get("sys.backup_running", "0");
        // Only the value "1" shows the progress screen; an unset property reads as "0".
        if (backupRunningCondition.equals("1"))
        {
            canFinish = false;
            setContentView(R.layout.backup_progress);
            backupLayout = (RelativeLayout) findViewById(R.id.exit_back_progress_screen);
            backupLayout.setOnClickListener(exitClickListener);

            return;
        }
        // If the device is not stabilized then inflate device_settle down screen
        String deviceStabilizationCondition = SystemProperties.get("sys.device_stabilized", "0");
        // A value of exactly "0", including an unset property, selects the waiting screen; any
        // other value counts as stabilized.
        if (deviceStabilizationCondition.equals("0"))
        {
            Log.e("FileUtility_Debug", "Waiting state");
            // Handler used to retry once the activity resumes
            retryHandler = new Handler();
            canFinish = false;
            deviceStabilized = false;
            setContentView(R.layout.device_settle_down);
            settleDownLayout = (RelativeLayout) findViewById(R.id.exit_device_settle_screen);
            settleDownLayout.setOnClickListener(exitClickListener);
        }
        else
        {
            deviceStabilized = true;
            initializeUtility();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (!canFinish)
        {
            finish();
        }
    }

    /**
     * This function is the entry point to the Utility. It gets installd and, if
     * it is supported, loads the fragment layout, shows the preconditions alert
     * and shows the primary fragment on tablets or in portrait orientation.
     * Otherwise it shows the non standard screen.
     */
    public final void initializeUtility()
    {
        IInstalld installdInstance = null;
        // If installd is not registered, b is null and installdInstance stays null, so clearVars
        // throws and the catch below shows the non-standard screen.
        IBinder b = ServiceManager.getService("installd");
        if (b != null)
        {
            installdInstance = IInstalld.Stub.asInterface(b);
        }

        try
        {
            // Also acts as the platform check: a missing method raises NoSuchMethodError, caught
            // below together with any Exception.
            installdInstance.clearVars();
            canFinish = true;
            setContentView(R.layout.fragment_load_activity);
            showPreconditionsAlert();

            // In landscape on a phone, no fragment is committed here.
            if (getResources().getBoolean(R.bool.tablet) || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
            {
                showPrimaryFragment();
            }
        }
        catch( NoSuchMethodError | Exception e)
        {
            // show the screen for an unsupported platform
            canFinish = false;
            setContentView(R.layout.non_standard_main);
        }
    }

}

package prinelio.ortbmultimedia.stepper;

import android.support.v4.app.Fragment;

/**
 * Each step page reports through onNextButtonHandler whether the stepper may advance.
 */
public abstract class stepperFragment extends Fragment {
    // Handles the next button of the stepper.
    public abstract boolean onNextButtonHandler();
}

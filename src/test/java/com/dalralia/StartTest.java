/*
 * Checks that a fresh SignInActivity shows the StartupFragment with English preselected and both
 * role icons visible.
 */
package com.dalralia;

import android.widget.RadioButton;

import com.dalralia.activities.SignInActivity;
import com.dalralia.fragments.StartupFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsOnLanguageAndRoleChoice() throws Exception {
        SignInActivity activity = startSignIn();
        assertTrue(shown(activity, R.id.app_login_frame) instanceof StartupFragment);
        // English is the checked language before any choice is made.
        assertTrue(((RadioButton) activity.findViewById(R.id.rd_btn_eng)).isChecked());
        assertTrue(activity.findViewById(R.id.iv_consumer).isShown());
        assertTrue(activity.findViewById(R.id.iv_serviceProvider).isShown());
    }
}

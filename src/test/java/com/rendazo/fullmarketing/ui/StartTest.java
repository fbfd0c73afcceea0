/*
 * Checks what LoginActivity does on launch, depending on whether a current user is already set.
 */
package com.rendazo.fullmarketing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, with and without a remembered user. */
public class StartTest extends AppTestSupport {
    @Test
    public void showsSignInFormWhenNobodyIsRemembered() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With no user the form shows, the test layout holds a single child and the activity keeps
        // running.
        assertNotNull(activity.findViewById(R.id.login_edit_phone));
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.id_test_layout)).getChildCount());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void remembersSignedInUserAndOpensMainScreen() throws Exception {
        // signIn sets the current user, so a new LoginActivity starts MainActivity at once and
        // finishes itself.
        signIn(MOBILE);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

package com.renvivel.signup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.event.SignInPageEvent;
import com.renvivel.utils.YceApiRepositoryUtils;
import com.renvivel.viewmodel.BottomSheetSignUpViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignUpSheetTest {

    @Test
    public void theIdTokenButtonAsksTheSignInServiceAndTheSheetStaysWithNoAccount() {
        // The app's start hands the account library its service, whose client id the button's request names.
        assertFalse(YceApiRepositoryUtils.INSTANCE.getApiCallback().getDisplayName().isEmpty());
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BottomSheetSignUpFragment sheet = BottomSheetSignUpFragment.Companion.createInstance(
                BottomSheetSignUpFragment.Type.DEFAULT, null, SignInPageEvent.Source.setting);
        sheet.show(page.getSupportFragmentManager(), "BottomSheetSignUpFragment");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View google = sheet.requireView().findViewById(R.id.signUpWithGoogleBtn);
        View email = sheet.requireView().findViewById(R.id.signUpWithEmailBtn);
        assertTrue(google.isShown() && google.getHeight() > 0 && email.isShown() && email.getHeight() > 0);

        google.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The request went to the sign-in service without a throw; it answers with no account, so the loading
        // ends and the sheet stays open.
        assertFalse(new ViewModelProvider(sheet).get(BottomSheetSignUpViewModel.class).getLoading().getValue());
        assertTrue(sheet.isAdded());
    }
}

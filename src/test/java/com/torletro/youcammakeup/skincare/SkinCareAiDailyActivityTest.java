package com.torletro.youcammakeup.skincare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinCareAiDailyActivityTest {

    @Test
    public void theAgentsSkinDiaryOpensWithItsScoreRows() {
        // The intent the AI beauty agent builds (IntentLauncher.startSkinCareDaily).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinCareAiDailyActivity.class)
                .putExtra("SELECTED_SCORE", SkinCareAiDaily.Score.ALL.ordinal())
                .putExtra("IS_FROM_AI_AGENT", true);
        SkinCareAiDailyActivity activity = Robolectric.buildActivity(SkinCareAiDailyActivity.class, intent).setup().get();
        for (int id : SkinCareAiDaily.scoreStringIds) {
            assertNotNull(activity.findViewById(R.id.scorePanel).findViewById(id));
        }
        // From the agent, the diary has no bottom bar.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());
    }
}

/*
 * Shows an editable dialog pre-filled from a SkinScoreReport and a map of SkinFeatureResult
 * objects keyed by feature name, and writes the edited values back into those same objects when
 * saved. onCreate binds the twelve EditText fields in initViews, then fillViews copies in the skin
 * age, the overall score and ten feature uiScore values read under fixed string keys. The save
 * button is bound through LocalAds.bind with onSaveClicked as its handler. onSaveClicked parses
 * and range-checks the scores, stores them only if every check passes, and then dismisses. The
 * caller sees the edits by reading the objects it passed in, because they are changed in place.
 */
package app.skincare.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.dialog.BaseDialog;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanvaria.magicads.LocalAds;

import java.util.Map;

import skincare.SkinFeatureResult;
import skincare.SkinScoreReport;

import static java.util.Objects.requireNonNull;

public final class SkinScoreInputDialog extends BaseDialog {

    /**
     * Must hold all ten feature keys used in fillViews and onSaveClicked. A missing key makes
     * requireNonNull throw NullPointerException in either method.
     */
    @NonNull
    public final Map<String, SkinFeatureResult> scoreMap;

    /**
     * Shared with the caller and mutated in place: skinAge and overallScore are overwritten only
     * when a save passes validation.
     */
    @NonNull
    public final SkinScoreReport result;

    /**
     * Unlike the eleven score fields, age is never range-checked, so any integer the text parses
     * to is stored.
     */
    public EditText ageEditText;

    public EditText allEditText;

    public EditText spotEditText;

    public EditText wrinkleEditText;

    public EditText textureEditText;

    public EditText darkCircleEditText;

    public EditText eyeBagEditText;

    public EditText rednessEditText;

    public EditText oilinessEditText;

    public EditText moistureEditText;

    public EditText poreEditText;

    public EditText radianceEditText;


    public SkinScoreInputDialog(@NonNull Activity activity,
                                @NonNull Map<String, SkinFeatureResult> scoreMap,
                                @NonNull SkinScoreReport result) {
        super(activity, R.layout.dialog_skin_care_score_input);
        this.scoreMap = scoreMap;
        this.result = result;
    }

    /**
     * Called from onCreate after super.onCreate and before fillViews, which dereferences every
     * field assigned here.
     */
    private void initViews() {
        ageEditText = (EditText) findViewById(R.id.skinAgeEditText);
        allEditText = (EditText) findViewById(R.id.skinAllEditText);
        spotEditText = (EditText) findViewById(R.id.skinSpotEditText);
        wrinkleEditText = (EditText) findViewById(R.id.skinWrinkleEditText);
        textureEditText = (EditText) findViewById(R.id.skinTextureEditText);
        darkCircleEditText = (EditText) findViewById(R.id.skinDarkCircleEditText);
        eyeBagEditText = (EditText) findViewById(R.id.skinEyeBagEditText);
        rednessEditText = (EditText) findViewById(R.id.skinRednessEditText);
        oilinessEditText = (EditText) findViewById(R.id.skinOilinessEditText);
        poreEditText = (EditText) findViewById(R.id.skinPoreEditText);
        moistureEditText = (EditText) findViewById(R.id.skinMoistureEditText);
        radianceEditText = (EditText) findViewById(R.id.skinRadianceEditText);

        // The save button is the only path that writes values back; closing the dialog any other
        // way leaves result and scoreMap untouched.
        LocalAds.bind(findViewById(R.id.saveButton), this::onSaveClicked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        fillViews();

    }

    /**
     * Shows each number as plain decimal text through String.valueOf, so a uiScore of 85 appears
     * as "85". Each key is looked up again here rather than cached, so the map must not lose a key
     * between construction and onCreate.
     */
    public final void fillViews() {
        ageEditText.setText(String.valueOf(result.skinAge));
        allEditText.setText(String.valueOf(result.overallScore));
        spotEditText.setText(String.valueOf(requireNonNull(scoreMap.get("age_spot")).uiScore));
        wrinkleEditText.setText(String.valueOf(requireNonNull(scoreMap.get("wrinkle")).uiScore));
        textureEditText.setText(String.valueOf(requireNonNull(scoreMap.get("texture")).uiScore));
        darkCircleEditText.setText(String.valueOf(requireNonNull(scoreMap.get("dark_circle_v2")).uiScore));
        eyeBagEditText.setText(String.valueOf(requireNonNull(scoreMap.get("eye_bag")).uiScore));
        rednessEditText.setText(String.valueOf(requireNonNull(scoreMap.get("redness")).uiScore));
        oilinessEditText.setText(String.valueOf(requireNonNull(scoreMap.get("oiliness")).uiScore));
        poreEditText.setText(String.valueOf(requireNonNull(scoreMap.get("pore")).uiScore));
        moistureEditText.setText(String.valueOf(requireNonNull(scoreMap.get("moisture")).uiScore));
        radianceEditText.setText(String.valueOf(requireNonNull(scoreMap.get("radiance")).uiScore));
    }

    /**
     * Every field is checked before anything is stored, so each out-of-range field gets its own
     * error and nothing is written unless all pass. Empty or non-numeric score text is treated as
     * out of range, so a blank score field gets an error hint as well.
     */
    private void onSaveClicked(View view) {
        boolean isValid = true;
        // The bounds are inclusive: "0" and "100" pass, while "101" parses to 101 and fails the
        // upper check. Text such as "abc" becomes -1 and fails the lower check.
        int allScore = parseScore(allEditText);
        if (isOutOfRange(allScore)) {
            allEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int spotScore = parseScore(spotEditText);
        if (isOutOfRange(spotScore)) {
            spotEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int wrinkleScore = parseScore(wrinkleEditText);
        if (isOutOfRange(wrinkleScore)) {
            wrinkleEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int textureScore = parseScore(textureEditText);
        if (isOutOfRange(textureScore)) {
            textureEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int darkCircleScore = parseScore(darkCircleEditText);
        if (isOutOfRange(darkCircleScore)) {
            darkCircleEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int eyeBagScore = parseScore(eyeBagEditText);
        if (isOutOfRange(eyeBagScore)) {
            eyeBagEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int rednessScore = parseScore(rednessEditText);
        if (isOutOfRange(rednessScore)) {
            rednessEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int oilinessScore = parseScore(oilinessEditText);
        if (isOutOfRange(oilinessScore)) {
            oilinessEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int poreScore = parseScore(poreEditText);
        if (isOutOfRange(poreScore)) {
            poreEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int moistureScore = parseScore(moistureEditText);
        if (isOutOfRange(moistureScore)) {
            moistureEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        int radianceScore = parseScore(radianceEditText);
        if (isOutOfRange(radianceScore)) {
            radianceEditText.setError("Range is NOT in 0~100.");
            isValid = false;
        }

        if (!isValid) {
            return;
        }

        // Age goes straight through Integer.parseInt without parseScore or isOutOfRange. A
        // negative value or one above 100 is therefore accepted.
        result.skinAge = Integer.parseInt(ageEditText.getText().toString());
        result.overallScore = allScore;
        // Writing through the map changes the shared SkinFeatureResult object, so any other holder
        // of that object sees the new uiScore.
        requireNonNull(scoreMap.get("age_spot")).uiScore = spotScore;
        requireNonNull(scoreMap.get("wrinkle")).uiScore = wrinkleScore;
        requireNonNull(scoreMap.get("texture")).uiScore = textureScore;
        requireNonNull(scoreMap.get("dark_circle_v2")).uiScore = darkCircleScore;
        requireNonNull(scoreMap.get("eye_bag")).uiScore = eyeBagScore;
        requireNonNull(scoreMap.get("redness")).uiScore = rednessScore;
        requireNonNull(scoreMap.get("oiliness")).uiScore = oilinessScore;
        requireNonNull(scoreMap.get("pore")).uiScore = poreScore;
        requireNonNull(scoreMap.get("moisture")).uiScore = moistureScore;
        requireNonNull(scoreMap.get("radiance")).uiScore = radianceScore;
        // Reached only when all eleven checks pass. After any failure the dialog stays open, and
        // the error hints remain on the fields.
        dismiss();
    }

    /**
     * True outside the inclusive range 0..100. For example, -1 and 101 are out of range, while 0
     * and 100 are in range.
     */
    public static boolean isOutOfRange(int score) {
        return score < 0 || score > 100;
    }

    /**
     * -1 serves as the failure value because it lies below 0, so isOutOfRange always rejects it.
     * Integer.parseInt throws NumberFormatException for "", "12.5", " 12" with a leading space,
     * and values beyond the int range, and each of these returns -1.
     */
    private static int parseScore(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

/*
 * Shows a five-page image tutorial on first launch, then forwards the launching intent to a fixed
 * splash activity class. onCreate reads a "completed" flag from private preferences and either
 * forwards at once or builds a TutorialFrame holding an image, a skip button, dot indicators and
 * previous/next buttons. showPage loads each page's asset image, updates the controls and stores
 * the page number, so progress survives a restart. completeTutorial saves the flag before
 * forwarding, and the leaving flag stops input once forwarding has begun.
 */
package com.ralmevik.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public final class FirstRunTutorialActivity extends Activity implements View.OnClickListener {
  private static final String PREFS = "daily_aims_tutorial_v1";
  private static final int PALE = 0xfffdebf0;
  private static final int PINK = 0xfff06c89;
  private static final int DARK = 0xffac3d50;
  private static final int GRAY = 0xffb7adb1;

  private SharedPreferences preferences;
  private ImageView image;
  private LinearLayout indicators;
  private Button previous;
  private Button next;
  /**
   * Index of the page on screen, 0 to 4; only showPage changes it, and only after its image has
   * loaded.
   */
  private int page;
  /**
   * Set when forwarding starts; after that, clicks, back presses and further forwarding calls do
   * nothing.
   */
  private boolean leaving;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
    // Returning users never see the tutorial; forwarding here happens before setContentView, so
    // nothing is drawn.
    if (preferences.getBoolean("completed", false)) {
      continueOriginalLaunch();
      return;
    }
    // Children must be added in this order, because TutorialFrame places them by index (0 image, 1
    // skip, 2 indicators, 3 previous, 4 next) and measures none of them unless exactly five exist.
    TutorialFrame frame = new TutorialFrame(this);
    frame.setBackgroundColor(PALE);
    frame.setFitsSystemWindows(true);
    getWindow().getDecorView().setBackgroundColor(PALE);
    image = new ImageView(this);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    frame.addView(image);
    Button skip = makeButton("Skip", 1001, false);
    styleSkip(skip);
    frame.addView(skip);
    indicators = new LinearLayout(this);
    indicators.setOrientation(LinearLayout.HORIZONTAL);
    indicators.setGravity(Gravity.CENTER);
    frame.addView(indicators);
    previous = makeButton("Previous", 1002, false);
    frame.addView(previous);
    next = makeButton("Next", 1003, true);
    frame.addView(next);
    setContentView(frame);
    // A page saved in the instance state wins over the stored preference, and either is clamped to
    // 0..4, so a stored 7 becomes 4 and -1 becomes 0.
    page = Math.max(0, Math.min(4, savedInstanceState != null ? savedInstanceState.getInt("page", preferences.getInt("page", 0)) : preferences.getInt("page", 0)));
    showPage(page);
  }

  /**
   * Converts dp to whole pixels; for example, 24 dp at density 2.75 gives 66 px.
   */
  private int dp(int value) {
    float density = getResources().getDisplayMetrics().density;
    return Math.round(value * density);
  }

  private GradientDrawable rounded(int fill, int stroke) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(fill);
    drawable.setCornerRadius(dp(24));
    drawable.setStroke(dp(1), stroke);
    return drawable;
  }

  private Button makeButton(String text, int id, boolean primary) {
    Button button = new Button(this);
    button.setId(id);
    button.setText(text);
    button.setAllCaps(false);
    button.setGravity(Gravity.CENTER);
    button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    button.setTextColor(primary ? Color.WHITE : DARK);
    button.setTextSize(15);
    button.setSingleLine(true);
    button.setPadding(dp(4), 0, dp(4), 0);
    button.setMinWidth(0);
    button.setMinimumWidth(0);
    button.setMinHeight(0);
    button.setMinimumHeight(0);
    StateListDrawable drawable = new StateListDrawable();
    // StateListDrawable uses the first entry that matches, so the empty state set is added last as
    // the fallback for the normal state.
    drawable.addState(new int[] { android.R.attr.state_pressed }, rounded(primary ? DARK : 0xfff7d8e2, DARK));
    drawable.addState(new int[] { android.R.attr.state_focused }, rounded(primary ? DARK : 0xfff7d8e2, DARK));
    drawable.addState(new int[0], rounded(primary ? PINK : PALE, PINK));
    button.setBackground(drawable);
    button.setOnClickListener(this);
    return button;
  }

  private void showPage(int value) {
    // Pages map to one-based asset names, so page 0 loads tutorial_1.jpg.
    String path = "daily_aims_tutorial/tutorial_" + (value + 1) + ".jpg";
    Bitmap bitmap;
    try {
      InputStream input = getAssets().open(path);
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the asset at its own pixel size; the FIT_CENTER ImageView does all the scaling.
        options.inScaled = false;
        bitmap = BitmapFactory.decodeStream(input, null, options);
      } finally {
        input.close();
      }
      // decodeStream returns null on undecodable data instead of throwing, so this sends that case
      // into the same close-and-finish path.
      if (bitmap == null) throw new IOException("Cannot decode " + path);
    } catch (IOException error) {
      Log.e("RalmeVikTutorial", "Cannot load tutorial image", error);
      Toast.makeText(this, "Unable to load the tutorial. Please reopen the app.", Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    // page is assigned only after a good decode, so a failure leaves the old value in place.
    page = value;
    image.setImageBitmap(bitmap);
    String[] labels = {
        "Face Beauty Makeup Camera. Your everyday beauty studio.",
        "Create Your Perfect Look.",
        "Perfect Every Detail.",
        "Discover Your Hair Style.",
        "Your Look, Live in Real Time."
    };
    image.setContentDescription("Tutorial " + (page + 1) + " of 5. " + labels[page]);
    previous.setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
    next.setText(page == 4 ? "Get Started" : "Next");
    // The dots are rebuilt on every call: the current one is a 22 dp wide pill, the others are 8
    // dp circles.
    indicators.removeAllViews();
    indicators.setContentDescription("Page " + (page + 1) + " of 5");
    for (int i = 0; i < 5; i++) {
      View dot = new View(this);
      GradientDrawable dotDrawable = new GradientDrawable();
      dotDrawable.setColor(i == page ? PINK : GRAY);
      dotDrawable.setCornerRadius(dp(4));
      dot.setBackground(dotDrawable);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(i == page ? 22 : 8), dp(8));
      params.leftMargin = dp(6);
      params.rightMargin = dp(6);
      indicators.addView(dot, params);
    }
    // commit writes synchronously and returns false on failure; a failure is only logged and the
    // page still changes.
    if (!preferences.edit().putInt("page", page).commit()) {
      Log.w("RalmeVikTutorial", "Tutorial page preference could not be saved");
    }
  }

  @Override
  public void onClick(View view) {
    if (leaving) return;
    int id = view.getId();
    if (id == 1001) {
      completeTutorial();
    } else if (id == 1002 && page > 0) {
      showPage(page - 1);
    } else if (id == 1003) {
      if (page < 4) {
        showPage(page + 1);
      } else {
        completeTutorial();
      }
    }
  }

  private void completeTutorial() {
    // The flag and the removal of the saved page go out in one commit; forwarding happens only if
    // it succeeds, otherwise the user stays on the last page and can retry.
    if (preferences.edit().putBoolean("completed", true).remove("page").commit()) {
      continueOriginalLaunch();
    } else {
      Toast.makeText(this, "Unable to save progress. Please try again.", Toast.LENGTH_SHORT).show();
    }
  }

  private void continueOriginalLaunch() {
    if (leaving) return;
    leaving = true;
    // The copy keeps the launch intent's action, data and extras; only the target component is
    // replaced.
    Intent original = new Intent(getIntent());
    original.setClassName(this, "com.torletro.youcammakeup.activity.SplashActivity");
    startActivity(original);
    finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // onCreate reads this value before the stored preference.
    outState.putInt("page", page);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Storing the new intent means that a later forward passes on the newest launch data.
    setIntent(intent);
    if (preferences.getBoolean("completed", false)) {
      continueOriginalLaunch();
    }
  }

  @Override
  public void onBackPressed() {
    if (leaving) return;
    // Back steps through earlier pages; only on the first page does the default back behaviour
    // run.
    if (page > 0) {
      showPage(page - 1);
    } else {
      super.onBackPressed();
    }
  }

  private void styleSkip(Button skip) {
    skip.setText("Skip");
    skip.setContentDescription("Skip");
    skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    skip.setTypeface(Typeface.create(Typeface.DEFAULT, 500, false));
    skip.setTextColor(PINK);
    skip.setBackground(null);
    skip.setStateListAnimator(null);
    skip.setElevation(0);
    skip.setPadding(0, 0, 0, 0);
    skip.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    // Draws a right-pointing chevron into a bitmap padded by one stroke width on each side, so the
    // round caps stay inside it; at density 2, stroke is 4 and the bitmap is 20 by 32 px.
    int stroke = dp(2);
    int arrowWidth = dp(6);
    int arrowHeight = dp(12);
    int width = arrowWidth + stroke + stroke;
    int height = arrowHeight + stroke + stroke;
    Bitmap arrow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(PINK);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeWidth(dp(2));
    Path path = new Path();
    path.moveTo(stroke, stroke);
    path.lineTo(stroke + arrowWidth, stroke + arrowHeight * 0.5f);
    path.lineTo(stroke, stroke + arrowHeight);
    new Canvas(arrow).drawPath(path, paint);
    BitmapDrawable drawable = new BitmapDrawable(getResources(), arrow);
    // setCompoundDrawables draws nothing unless the drawable has explicit bounds.
    drawable.setBounds(0, 0, width, height);
    skip.setCompoundDrawables(null, null, drawable, null);
    skip.setCompoundDrawablePadding(dp(5));
  }
}

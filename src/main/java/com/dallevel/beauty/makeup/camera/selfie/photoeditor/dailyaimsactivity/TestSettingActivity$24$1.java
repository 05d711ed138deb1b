package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.DialogInterface;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.TestConfigHelper;
import com.pf.common.utility.Toaster;

class TestSettingActivity$24$1 implements DialogInterface.OnClickListener {

  final View view;
  final TestSettingActivity$24 outer;

  TestSettingActivity$24$1(TestSettingActivity$24 outer, View view) {
    this.outer = outer;
    this.view = view;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which){
    // markChanged already enables Apply; the extra call changes nothing.
    outer.activity.markChanged(view);
    outer.activity.applyButton.setEnabled(true);
    // Index 0 is the "Disabled" entry.
    if (which == 0) {
      TestConfigHelper.getInstance().setCameraPreviewSize(0, 0);
    } else if (which > 0) {
      final String[] s = outer.previewSizes.get(which).split("x");
      TestConfigHelper.getInstance().setCameraPreviewSize(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
    }
    // A negative index keeps the previous selection.
    outer.selectedPreviewIndex = ((which < 0) ? outer.selectedPreviewIndex : which);
    Toaster.showRes(R.string.test_setting_camera_preview_size_hint);
    dialogInterface.dismiss();
  }
}

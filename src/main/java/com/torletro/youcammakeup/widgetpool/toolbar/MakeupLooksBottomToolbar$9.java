/*
 * Callback for when the beautifier finishes applying a look: it starts loading the look's data,
 * copies the edit state with DataEditCopier, refreshes the Stylist, publishes the state to
 * StatusManager and stores it on the toolbar, then runs the base callback. The look data arrives
 * through an Rx subscription observed on the Android main thread; null data is dropped, and
 * otherwise the conversion and hand-off to the toolbar are posted through Globals.post.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.debug.DebugTrace;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.DataEditCopier;
import com.pf.common.rx.ErrorHandler;
import com.pf.ymk.model.YMKPrimitiveData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

class MakeupLooksBottomToolbar$9
  extends MakeupLooksBottomToolbar.BeautifierCallback
{
  /**
   * Fixed at construction, so this callback always works on the state and look it was created for.
   */
  final MakeupLooksBottomToolbar toolbar;
  final MakeupState editState;
  final String lookId;

  MakeupLooksBottomToolbar$9(MakeupLooksBottomToolbar paramMakeupLooksBottomToolbar, MakeupState paramEditState, String paramString)
  {
    paramMakeupLooksBottomToolbar.super();
    this.toolbar = paramMakeupLooksBottomToolbar;
    this.editState = paramEditState;
    this.lookId = paramString;
  }
  
  @Override
  public void onSuccess(BeautifierTaskInfo paramBeautifierTaskInfo)
  {
    DebugTrace.Scope scope = DebugTrace.begin("MakeupLooksBottomToolbar", "applyLook(style)::onSuccess");
    // Only subscribes and does not wait, so the following steps and super.onSuccess do not depend
    // on the look data.
    loadLookData();
    DataEditCopier.copy(this.editState);
    Stylist.getInstance().refreshState();
    StatusManager.getInstance().setEditState(this.editState);
    this.toolbar.appliedEditState = this.editState;
    super.onSuccess(paramBeautifierTaskInfo);
    scope.close();
  }
  
  // Loads the look's data and hands it to the toolbar once it arrives on the main thread.
  private void loadLookData()
  {
    // The Disposable from subscribe goes to access$3600, and load errors go to
    // ErrorHandler.DEFAULT.
    MakeupLooksBottomToolbar.access$3600(this.toolbar, PanelDataCenter.getLook(this.lookId).observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<YMKPrimitiveData.LookData>) lookData -> onLookDataReady(lookData), ErrorHandler.DEFAULT));
  }
  
  private void onLookDataReady(YMKPrimitiveData.LookData paramLookData)
    throws Exception
  {
    if (paramLookData == null) {
      return;
    }
    // Conversion with PanelDataCenter.convertLook is deferred through Globals.post instead of
    // running inside the subscriber.
    Globals.post(() -> applyLookData(paramLookData));
  }
  
  private void applyLookData(YMKPrimitiveData.LookData paramLookData)
  {
    MakeupLooksBottomToolbar.access$3700(this.toolbar, PanelDataCenter.convertLook(paramLookData));
  }
}

/*
 * Resolves data binding objects for the app's layouts through two lookups built once, when the
 * classes load. INTERNAL_LAYOUT_ID_LOOKUP first turns a layout resource id into a local index from
 * 1 to 39, and that index picks a switch case. The root view's tag must then equal that layout's
 * "layout/<name>_0" string before the matching binding class is built. TagLookup.sKeys maps the
 * other way, from such a tag string back to the resource id, and serves getLayoutId. Layouts
 * missing from these tables yield null or 0, which leaves them to the mappers returned by
 * collectDependencies, and the two tables and the switch must list the same layouts.
 */
package com.torletro.youcammakeup;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.BlenderSwipeBarBindingImpl;
import app.databinding.BodyTunerEditBinding;
import app.databinding.BodyTunerPanelBinding;
import app.databinding.BodyTunerViewBindingImpl;
import app.databinding.CardImageBindingImpl;
import app.databinding.ColorItemBinding;
import app.databinding.CountdownDigitBinding;
import app.databinding.CountdownTimerBindingImpl;
import app.databinding.DiscountBannerBinding;
import app.databinding.DiscountBannerBindingImpl;
import app.databinding.EditorToolbarBinding;
import app.databinding.EffectEditorBinding;
import app.databinding.ToolPanelBinding;
import app.databinding.FlutterContainerBindingImpl;
import app.databinding.ItemLauncherFeaturedBindingImpl;
import app.databinding.LauncherBinding;
import app.databinding.LauncherCardItemBinding;
import app.databinding.LauncherEventsBinding;
import app.databinding.LauncherItemBindingImpl;
import app.databinding.LauncherLookItemBinding;
import app.databinding.LauncherMainBinding;
import app.databinding.ListPanelBinding;
import app.databinding.PageMultiLayerBindingImpl;
import app.databinding.PanelContainerBinding;
import app.databinding.PanelMultiLayerBrushBindingImpl;
import app.databinding.TutorialOverlayBinding;
import app.databinding.ReshapePanelBindingImpl;
import app.databinding.SearchPanelBinding;
import app.databinding.SelectableItemBindingImpl;
import app.databinding.SmartBrushPanelBinding;
import app.databinding.SocialKitItemBinding;
import app.databinding.StateItemBinding;
import app.databinding.ToolItemBindingImpl;
import app.databinding.TryBeforeBuyBinding;
import app.databinding.VideoCardBindingImpl;
import app.databinding.VideoExportPanelBinding;
import app.databinding.VideoIntroDialogBinding;

/**
 * Holds no instance state: every call reads only the static tables, so one instance can serve any
 * number of calls.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps each R.layout id to a dense index used by the switch in both getDataBinder methods;
   * SparseIntArray returns 0 for a missing key, which is why 0 is never used as an index and
   * callers test for a value above 0. It is sized 39 to fit the 39 entries put below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(39);

  static {
    // Indexes run from 1 to 39 with no gaps, and each must match a case label below; renumbering
    // one entry without its case sends that layout to the wrong binding or to none.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_magic_avatar, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.animated_effect_main, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.beard_bottom_bar, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.blender_swipe_bar, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.body_tuner_main, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_launcher_video_intro, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_model_download, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_photo_animation_export, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.valsavel_panel, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.feature_item, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bipa_state_list_dialog, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_bc_portrait, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_bc_square, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_discount_countdown_banner, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_discount_countdown_button, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_discount_countdown_super_high_sale_banner, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_featured, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_look, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_retouch, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_social_kit, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_launcher_top_button, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_state, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_toolar_tool, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.launcher_camera_new_layout2, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.launcher_fragment2, 25);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_body_tuner_view, 26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_multi_layer, 27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.panel_beautifier_slider_smile, 28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.panel_body_tuner_protect, 29);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.panel_multi_layer_brush, 30);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.panel_regrouping_tutorial, 31);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.panel_single_layer, 32);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.panel_single_layer_body_tuner, 33);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reshape_panel_regrouping, 34);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.taller_panel_main, 35);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_bottom_option, 36);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_countdown_clock_digit, 37);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_minerix_event, 38);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_simple_clock, 39);
  }

  /**
   * Returns the mappers of other modules, so layouts they own, which this class answers with null
   * or 0, can still be resolved through them.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three mappers added; each call builds a new list holding new mapper
    // objects.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    // The data binding library's own base adapter mapper, listed beside the two module mappers.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.torletro.beautycircle.DataBinderMapperImpl());
    result.add(new com.renvivel.billing.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for one inflated root view. For example, R.layout.item_state looks up as
   * 22, and if the view's tag is "layout/item_state_0" a StateItemBinding is returned; any other
   * non-null tag throws IllegalArgumentException naming item_state and the tag received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown layout ids come back as 0 and skip the whole block, so the method returns null
    // instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong here, so views from other
      // modules' layouts never reach the null-tag check.
      final Object tag = view.getTag();
      // A known layout whose root carries no tag cannot be matched to a binding, so this fails
      // hard instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The lookup holds only the values 1 to 39, each has a case, and every case either returns
      // or throws, so a known layout never falls through to the final return.
      switch(localizedLayoutId) {
        case  1: {
          // The constant's equals is used, so a tag that is not a String, or that differs in any
          // character, fails the check and reaches the throw below.
          if("layout/activity_magic_avatar_0".equals(tag)) {
            return new FlutterContainerBindingImpl(component, view);
          }
          // The message names the layout and echoes the tag received, which shows at once when a
          // view inflated from one layout is being bound as another.
          throw new IllegalArgumentException("The tag for activity_magic_avatar is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/animated_effect_main_0".equals(tag)) {
            return new EffectEditorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for animated_effect_main is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/beard_bottom_bar_0".equals(tag)) {
            return new app.databinding.BeardPanelBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for beard_bottom_bar is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/blender_swipe_bar_0".equals(tag)) {
            return new BlenderSwipeBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for blender_swipe_bar is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/body_tuner_main_0".equals(tag)) {
            return new BodyTunerEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for body_tuner_main is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/dialog_launcher_video_intro_0".equals(tag)) {
            return new VideoIntroDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_launcher_video_intro is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/dialog_model_download_0".equals(tag)) {
            return new app.databinding.DownloadDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_model_download is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/dialog_photo_animation_export_0".equals(tag)) {
            return new VideoExportPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_photo_animation_export is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/valsavel_panel_0".equals(tag)) {
            return new ToolPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for valsavel_panel is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/feature_item_0".equals(tag)) {
            return new ColorItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for feature_item is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/fragment_bipa_state_list_dialog_0".equals(tag)) {
            return new SearchPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bipa_state_list_dialog is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/item_launcher_bc_portrait_0".equals(tag)) {
            return new CardImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_bc_portrait is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/item_launcher_bc_square_0".equals(tag)) {
            return new VideoCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_bc_square is invalid. Received: " + tag);
        }
        case  14: {
          if("layout/item_launcher_discount_countdown_banner_0".equals(tag)) {
            return new DiscountBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_discount_countdown_banner is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/item_launcher_discount_countdown_button_0".equals(tag)) {
            return new LauncherItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_discount_countdown_button is invalid. Received: " + tag);
        }
        case  16: {
          if("layout/item_launcher_discount_countdown_super_high_sale_banner_0".equals(tag)) {
            return new DiscountBannerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_discount_countdown_super_high_sale_banner is invalid. Received: " + tag);
        }
        case  17: {
          if("layout/item_launcher_featured_0".equals(tag)) {
            return new ItemLauncherFeaturedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_featured is invalid. Received: " + tag);
        }
        case  18: {
          if("layout/item_launcher_look_0".equals(tag)) {
            return new LauncherLookItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_look is invalid. Received: " + tag);
        }
        case  19: {
          if("layout/item_launcher_retouch_0".equals(tag)) {
            return new LauncherCardItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_retouch is invalid. Received: " + tag);
        }
        case  20: {
          if("layout/item_launcher_social_kit_0".equals(tag)) {
            return new SocialKitItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_social_kit is invalid. Received: " + tag);
        }
        case  21: {
          if("layout/item_launcher_top_button_0".equals(tag)) {
            return new SelectableItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_launcher_top_button is invalid. Received: " + tag);
        }
        case  22: {
          if("layout/item_state_0".equals(tag)) {
            return new StateItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_state is invalid. Received: " + tag);
        }
        case  23: {
          if("layout/item_toolar_tool_0".equals(tag)) {
            return new ToolItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_toolar_tool is invalid. Received: " + tag);
        }
        case  24: {
          if("layout/launcher_camera_new_layout2_0".equals(tag)) {
            return new LauncherBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for launcher_camera_new_layout2 is invalid. Received: " + tag);
        }
        case  25: {
          if("layout/launcher_fragment2_0".equals(tag)) {
            return new LauncherMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for launcher_fragment2 is invalid. Received: " + tag);
        }
        case  26: {
          if("layout/page_body_tuner_view_0".equals(tag)) {
            return new BodyTunerViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for page_body_tuner_view is invalid. Received: " + tag);
        }
        case  27: {
          if("layout/page_multi_layer_0".equals(tag)) {
            return new PageMultiLayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for page_multi_layer is invalid. Received: " + tag);
        }
        case  28: {
          if("layout/panel_beautifier_slider_smile_0".equals(tag)) {
            return new ListPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for panel_beautifier_slider_smile is invalid. Received: " + tag);
        }
        case  29: {
          if("layout/panel_body_tuner_protect_0".equals(tag)) {
            return new SmartBrushPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for panel_body_tuner_protect is invalid. Received: " + tag);
        }
        case  30: {
          if("layout/panel_multi_layer_brush_0".equals(tag)) {
            return new PanelMultiLayerBrushBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for panel_multi_layer_brush is invalid. Received: " + tag);
        }
        case  31: {
          if("layout/panel_regrouping_tutorial_0".equals(tag)) {
            return new TutorialOverlayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for panel_regrouping_tutorial is invalid. Received: " + tag);
        }
        case  32: {
          if("layout/panel_single_layer_0".equals(tag)) {
            return new PanelContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for panel_single_layer is invalid. Received: " + tag);
        }
        case  33: {
          if("layout/panel_single_layer_body_tuner_0".equals(tag)) {
            return new BodyTunerPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for panel_single_layer_body_tuner is invalid. Received: " + tag);
        }
        case  34: {
          if("layout/reshape_panel_regrouping_0".equals(tag)) {
            return new ReshapePanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reshape_panel_regrouping is invalid. Received: " + tag);
        }
        case  35: {
          if("layout/taller_panel_main_0".equals(tag)) {
            return new TryBeforeBuyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for taller_panel_main is invalid. Received: " + tag);
        }
        case  36: {
          if("layout/toolbar_bottom_option_0".equals(tag)) {
            // This binding's constructor takes a View array, so the lone root view is wrapped in a
            // one-element array; the array overload below handles the same layout when several
            // root views are passed.
            return new EditorToolbarBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for toolbar_bottom_option is invalid. Received: " + tag);
        }
        case  37: {
          if("layout/view_countdown_clock_digit_0".equals(tag)) {
            return new CountdownDigitBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_countdown_clock_digit is invalid. Received: " + tag);
        }
        case  38: {
          if("layout/view_minerix_event_0".equals(tag)) {
            return new LauncherEventsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_minerix_event is invalid. Received: " + tag);
        }
        case  39: {
          if("layout/view_simple_clock_0".equals(tag)) {
            return new CountdownTimerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_simple_clock is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are missing from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Builds a binding from several root views; only toolbar_bottom_option (index 36) is handled
   * here, and every other layout, known or not, returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view method; unknown ids skip straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the remaining views are passed through to the
      // binding unexamined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With only one case, any index other than 36 leaves the switch without a return or throw
      // and reaches the null below, even for layouts that the single-view method handles.
      switch(localizedLayoutId) {
        case  36: {
          if("layout/toolbar_bottom_option_0".equals(tag)) {
            return new EditorToolbarBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for toolbar_bottom_option is invalid. Received: " + tag);
        }
      }
    }
    // Covers unknown layouts and known layouts other than index 36.
    return null;
  }

  /**
   * Turns a root view tag back into its R.layout id, the reverse of the check in getDataBinder.
   * For example, "layout/page_multi_layer_0" gives R.layout.page_multi_layer, while
   * "layout/page_multi_layer_1" or any other string not in sKeys gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // 0 serves as the not-found value here because Android resource ids are never 0, so callers
    // can tell a miss from a real layout.
    if (tag == null) {
      return 0;
    }
    // Unboxing a null Integer would throw NullPointerException, so a miss is turned into 0 before
    // the int is returned.
    Integer tmpVal = TagLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Kept in a nested class so the tag map is built only when getLayoutId first touches it, not
   * when the outer class loads.
   */
  public static class TagLookup {
    /**
     * Keys are root tags in the form "layout/<layout name>_0" and values are R.layout ids; the map
     * covers the same 39 layouts as INTERNAL_LAYOUT_ID_LOOKUP, and each key must match the string
     * tested in that layout's switch case.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(39);

    static {
      // If a layout is renamed here but not in its switch case, or the other way round,
      // getLayoutId and getDataBinder disagree about the same view.
      sKeys.put("layout/activity_magic_avatar_0", R.layout.activity_magic_avatar);
      sKeys.put("layout/animated_effect_main_0", R.layout.animated_effect_main);
      sKeys.put("layout/beard_bottom_bar_0", R.layout.beard_bottom_bar);
      sKeys.put("layout/blender_swipe_bar_0", R.layout.blender_swipe_bar);
      sKeys.put("layout/body_tuner_main_0", R.layout.body_tuner_main);
      sKeys.put("layout/dialog_launcher_video_intro_0", R.layout.dialog_launcher_video_intro);
      sKeys.put("layout/dialog_model_download_0", R.layout.dialog_model_download);
      sKeys.put("layout/dialog_photo_animation_export_0", R.layout.dialog_photo_animation_export);
      sKeys.put("layout/valsavel_panel_0", R.layout.valsavel_panel);
      sKeys.put("layout/feature_item_0", R.layout.feature_item);
      sKeys.put("layout/fragment_bipa_state_list_dialog_0", R.layout.fragment_bipa_state_list_dialog);
      sKeys.put("layout/item_launcher_bc_portrait_0", R.layout.item_launcher_bc_portrait);
      sKeys.put("layout/item_launcher_bc_square_0", R.layout.item_launcher_bc_square);
      sKeys.put("layout/item_launcher_discount_countdown_banner_0", R.layout.item_launcher_discount_countdown_banner);
      sKeys.put("layout/item_launcher_discount_countdown_button_0", R.layout.item_launcher_discount_countdown_button);
      sKeys.put("layout/item_launcher_discount_countdown_super_high_sale_banner_0", R.layout.item_launcher_discount_countdown_super_high_sale_banner);
      sKeys.put("layout/item_launcher_featured_0", R.layout.item_launcher_featured);
      sKeys.put("layout/item_launcher_look_0", R.layout.item_launcher_look);
      sKeys.put("layout/item_launcher_retouch_0", R.layout.item_launcher_retouch);
      sKeys.put("layout/item_launcher_social_kit_0", R.layout.item_launcher_social_kit);
      sKeys.put("layout/item_launcher_top_button_0", R.layout.item_launcher_top_button);
      sKeys.put("layout/item_state_0", R.layout.item_state);
      sKeys.put("layout/item_toolar_tool_0", R.layout.item_toolar_tool);
      sKeys.put("layout/launcher_camera_new_layout2_0", R.layout.launcher_camera_new_layout2);
      sKeys.put("layout/launcher_fragment2_0", R.layout.launcher_fragment2);
      sKeys.put("layout/page_body_tuner_view_0", R.layout.page_body_tuner_view);
      sKeys.put("layout/page_multi_layer_0", R.layout.page_multi_layer);
      sKeys.put("layout/panel_beautifier_slider_smile_0", R.layout.panel_beautifier_slider_smile);
      sKeys.put("layout/panel_body_tuner_protect_0", R.layout.panel_body_tuner_protect);
      sKeys.put("layout/panel_multi_layer_brush_0", R.layout.panel_multi_layer_brush);
      sKeys.put("layout/panel_regrouping_tutorial_0", R.layout.panel_regrouping_tutorial);
      sKeys.put("layout/panel_single_layer_0", R.layout.panel_single_layer);
      sKeys.put("layout/panel_single_layer_body_tuner_0", R.layout.panel_single_layer_body_tuner);
      sKeys.put("layout/reshape_panel_regrouping_0", R.layout.reshape_panel_regrouping);
      sKeys.put("layout/taller_panel_main_0", R.layout.taller_panel_main);
      sKeys.put("layout/toolbar_bottom_option_0", R.layout.toolbar_bottom_option);
      sKeys.put("layout/view_countdown_clock_digit_0", R.layout.view_countdown_clock_digit);
      sKeys.put("layout/view_minerix_event_0", R.layout.view_minerix_event);
      sKeys.put("layout/view_simple_clock_0", R.layout.view_simple_clock);
    }
  }
}

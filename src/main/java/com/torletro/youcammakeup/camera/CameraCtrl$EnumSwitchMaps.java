package com.torletro.youcammakeup.camera;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.template.FunStickerTemplate;

/**
 * Lookup tables from enum ordinal to a dense case number used by switch statements. An entry left
 * at 0 matches no case.
 */
public class CameraCtrl$EnumSwitchMaps {
   /**
    * Sized from values() at class load, so every ordinal of the running enum has a slot even if
    * constants were added.
    */
   public static final int[] $SwitchMap$com$pf$ymk$template$FunStickerTemplate$ActionHint = new int[FunStickerTemplate.ActionHint.values().length];
   public static final int[] $SwitchMap$com$pf$ymk$model$BeautyMode;
   public static final int[] $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$LiveCategory;
   public static final int[] $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory;

   static {
      // Each assignment has its own try so that a constant missing at run time only leaves its
      // slot at 0. The other entries are still filled.
      try {
         $SwitchMap$com$pf$ymk$template$FunStickerTemplate$ActionHint[FunStickerTemplate.ActionHint.MOUTH_OPEN.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$template$FunStickerTemplate$ActionHint[FunStickerTemplate.ActionHint.BLINK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // Arrays are created before their entries are filled. The order matters only within this
      // static block.
      $SwitchMap$com$pf$ymk$model$BeautyMode = new int[BeautyMode.values().length];

      // Case numbers 1 to 39 follow the order of these assignments, not the enum's own ordinals.
      // Adding a mode means appending a new number here and a matching case in the switch.
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.TEETH_WHITENER.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_RESHAPE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SIZE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_RESHAPE_LEFT.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_RESHAPE_RIGHT.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.HEAD_SIZE.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.CHIN_RESHAPE.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.CHIN_RESHAPE_LEFT.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.CHIN_RESHAPE_RIGHT.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SIZE_LEFT.ordinal()] = 10;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SIZE_RIGHT.ordinal()] = 11;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_HEIGHT.ordinal()] = 12;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_HEIGHT_UPPER.ordinal()] = 13;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_HEIGHT_LOWER.ordinal()] = 14;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_WIDTH.ordinal()] = 15;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_CHEEKBONE.ordinal()] = 16;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.CHIN_LENGTH.ordinal()] = 17;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_JAW.ordinal()] = 18;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_SIZE.ordinal()] = 19;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_LENGTH.ordinal()] = 20;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_BRIDGE.ordinal()] = 21;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_TIP.ordinal()] = 22;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_WIDTH.ordinal()] = 23;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_WING.ordinal()] = 24;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_SIZE.ordinal()] = 25;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_WIDTH.ordinal()] = 26;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_PEAK.ordinal()] = 27;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_HEIGHT.ordinal()] = 28;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_WIDTH.ordinal()] = 29;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_DISTANCE.ordinal()] = 30;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SLANT.ordinal()] = 31;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_MIDDLE.ordinal()] = 32;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_SHORTEN.ordinal()] = 33;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_LESSEN.ordinal()] = 34;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_LESSEN_LEFT.ordinal()] = 35;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_LESSEN_RIGHT.ordinal()] = 36;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_TEMPLE.ordinal()] = 37;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_TEMPLE_LEFT.ordinal()] = 38;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_TEMPLE_RIGHT.ordinal()] = 39;
      } catch (NoSuchFieldError e) {
      }

      // Only HAIR_COLOR gets a case. Every other live category maps to 0 and falls to the switch's
      // default branch.
      $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$LiveCategory = new int[LiveCategoryCtrl.LiveCategory.values().length];

      try {
         $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$LiveCategory[LiveCategoryCtrl.LiveCategory.HAIR_COLOR.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      // Six tab categories are numbered 1 to 6 here. Any tab not listed reads 0.
      $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory = new int[LiveCategoryCtrl.TabCategory.values().length];

      try {
         $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.HAIR.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.EFFECTS.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.FAVORITE_LOOKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.RETOUCH.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.LOOKS.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.MAKEUP.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }

   }
}

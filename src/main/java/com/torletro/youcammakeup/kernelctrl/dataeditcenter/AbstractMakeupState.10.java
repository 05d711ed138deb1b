package com.torletro.youcammakeup.kernelctrl.dataeditcenter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.background.BackgroundPanel;
import dao.ColorDao;
import app.multilayer.DatabaseHelper;
import com.torletro.youcammakeup.clflurry.TryoutEvents.TryoutEventProvider;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectUsageType;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.jniproxy.UISmileMode;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.google.common.collect.Lists;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKFeatures.EventFeature;
import com.pf.ymk.model.YMKPrimitiveData.Effect.Position;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.template.TemplateInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractMakeupState {
    public boolean enabled;
    public boolean modified;
    public String label = "";
    /**
     * The default intensity and strength both start from the default preset's intensity.
     */
    public int defaultIntensity = defaultStrength = LookApplyHelper.toIntensity(LookApplyHelper.Preset.getDefault());
    public PatternState patternState;
    public ColorState colorState;
    public MakeupLayer currentLayer;
    public ShadeState shadeState;
    public int strength;
    public int width;
    public int height;
    public int size;
    public int angle;
    public int distance;
    public int curvature;
    public float scaleX;
    public float scaleY;
    public float offsetX;
    public float offsetY;
    public int brightness;
    public int contrast;
    public int saturation;
    public int warmth;
    public EffectLayer effectLayer;
    public int toneLevel;
    public int smoothLevel;
    public FaceShapeLayer faceShapeLayer;
    public EyeWearState eyeWearState;
    public HairBandState hairBandState;
    public NecklaceState necklaceState;
    public CropLayer cropLayer;
    public TintState tintState;
    public StyleState styleState;
    public EffectState effectState;
    public AiHairStyleSetting aiHairStyleSetting;
    public AiPhotoRepairSetting aiPhotoRepairSetting;
    public AiClothingSetting aiClothingSetting;
    public AiTransferSetting aiTransferSetting;
    public AiExpressionSetting aiExpressionSetting;
    public AiExpansionSetting aiExpansionSetting;
    public AiRetakeSetting aiRetakeSetting;
    public int mode;

    public static final class BackgroundState extends MakeupLayer {
        @NonNull
        public final BackgroundInfo background;
        @NonNull
        public final String key;
        public String tag;
        /**
         * -1 means no order has been assigned.
         */
        public int order= -1;
        public BackgroundState(@NonNull BackgroundInfo background) {
            this.background = Objects.requireNonNull(background);
            // Without an explicit key, the panel's default mask name is used.
            this.key = BackgroundPanel.getDefaultMaskName();
        }

        /**
         * The key is not null-checked here, unlike the background.
         */
        public BackgroundState(@NonNull BackgroundInfo backgroundInfo, @NonNull String key) {
            this.background = Objects.requireNonNull(backgroundInfo);
            this.key = key;
        }

        /**
         * The copy shares the same BackgroundInfo instance and also keeps order. The tag is not
         * copied.
         */
        public BackgroundState(@NonNull BackgroundState other) {
            super(other);
            background = other.background;
            key = other.key;
            this.order= other.order;
        }

        @NonNull
        public BackgroundInfo getBackground() {
            return this.background;
        }

        @NonNull
        public String getKey() {
            return this.key;
        }

        /**
         * Compares the usage type against PURCHASE by identity.
         */
        public boolean isPurchase() {
            return this.background.usageType == BackgroundUsageType.PURCHASE;
        }

        /**
         * A background state is always valid and never reports a change, so its availability does
         * not depend on the channel.
         */
        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean hasChanged() {
            return false;
        }

        /**
         * Two background states match when both the background guid and the key are equal. Order
         * and tag are ignored.
         */
        @Override
        public boolean isSameAs(MakeupLayer o) {
            if (o instanceof BackgroundState) {
                BackgroundState other = (BackgroundState) o;
                return isSameBackground(other);
            }
            return false;
        }

        public final boolean isSameBackground(@NonNull BackgroundState other) {
            return TextUtils.equals(background.guid, other.background.guid) && TextUtils.equals(key, other.key);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            return isValid();
        }
    }

    public static class FaceShapeLayer extends MakeupLayer {
        public int smileLevel;
        public UISmileMode smileMode;
        public boolean enabled;

        public FaceShapeLayer(int smileLevel, UISmileMode smileMode) {
            this(smileLevel, smileMode, true);
        }

        public FaceShapeLayer(int smileLevel, UISmileMode smileMode, boolean enabled) {
            this.smileLevel = smileLevel;
            this.smileMode = smileMode;
            this.enabled = enabled;
        }
    }

    public static class PanelItemState extends MakeupLayer {

        public PanelItemState(SkuMetadata metadata, String guid, MakeupColor initialColor, float initialStrength) {
            super(metadata, guid, initialColor, initialStrength);
        }

        public PanelItemState(SkuMetadata metadata, String guid, String name, String lutName, Iterable<MakeupColor> colors, float initialStrength) {
            super(metadata, guid, name, lutName, colors, initialStrength);
        }

        @Override
        public boolean isPaid() {
            // An item without a guid counts as neither paid nor free. Both methods return false
            // for it, so isFree is not simply the opposite of isPaid.
            if (TextUtils.isEmpty(getGuid())) {
                return false;
            }

            // Also false when the pattern cannot be found in the panel data.
            ItemInfo itemInfo = PanelDataCenter.findPattern(getGuid());
            return itemInfo != null && itemInfo.getPurchaseInfo().isPaid();
        }

        public boolean isFree() {
            if (TextUtils.isEmpty(getGuid())) {
                return false;
            }

            ItemInfo itemInfo = PanelDataCenter.findPattern(getGuid());
            return itemInfo != null && itemInfo.getPurchaseInfo().isFree();
        }
    }

    public static class BaseEffect extends PanelItemState implements TryoutEventProvider {
        public final EventFeature feature;
        public Mask mask;
        /**
         * A null mask leaves the field at its default of null. The base state gets no initial
         * color and zero strength.
         */
        public BaseEffect(EventFeature feature, SkuMetadata metadata, String guid, Mask mask) {
            super(metadata, guid, null, 0);
            this.feature = feature;
            if (mask != null) {
                this.mask = mask;
            }
        }

        /**
         * Does nothing for an item without a guid. That keeps events for empty selections from
         * being recorded.
         */
        public final void applyTo(YMKApplyBaseEvent event) {
            if (TextUtils.isEmpty(getGuid())) {
                return;
            }

            event.setFeature(feature);
            event.setPatternGuid(getGuid());
            event.setSkuGuid(getMetadata().getSkuGuid());
            event.setItemGuid(getGuid());
            event.setColorCode(getTemplateNames());
            // The feature is set only for the length of this recording, so the event object can be
            // reused with no feature attached.
            event.recordUsedFeature();

            // Clear the feature again once it has been recorded.
            event.setFeature(null);
        }

        /**
         * Unlike applyTo, this builds the event even when the guid is empty. The ids are then
         * simply empty.
         */
        @Override
        public final YMKTryoutEvent createTryoutEvent() {
            YMKTryoutEvent event = new YMKTryoutEvent(feature, YMKTryoutEvent.Page.FEATURE_ROOM, MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY);

            event.setPatternGuid(getGuid());
            event.setSkuGuid(getMetadata().getSkuGuid());
            event.setItemGuid(getGuid());
            event.setColorCode(getTemplateNames());

            return event;
        }

        public final Mask getMask() {
            return this.mask;
        }

        public Position getPosition() {
            return Position.UNDEFINED;
        }

        public final void setMask(Mask mask) {
            this.mask = mask;
        }

        /**
         * Returns the file paths of the mask's templates, joined by
         * YMKApplyBaseEvent.joinCommaSuffixes. Returns null when there is no mask, when the mask
         * has no guid, or when the query returns null. This runs a database query on every call.
         */
        public final String getTemplateNames() {
            String maskGuid = getMask() != null ? getMask().getGuid() : null;
            List<TemplateInfo> templateInfos = maskGuid != null ? ColorDao.queryTemplates(
                    DatabaseHelper.getDatabase(),
                    maskGuid) : null;
            if (templateInfos != null) {
                String[] templateNames = new String[templateInfos.size()];
                for (int i = 0; i < templateInfos.size(); i++) {
                    templateNames[i] = templateInfos.get(i).getFilePath();
                }
                return YMKApplyBaseEvent.joinCommaSuffixes(templateNames);
            }
            return null;
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(getGuid());
        }

        @Override
        public boolean isDisplayable() {
            return true;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            // Available only if the guid is set and the panel data has both an entry and color
            // sets for this channel.
            return isValid() && PanelDataCenter.hasValidEntry(getGuid(), channelId) && PanelDataCenter.hasColorSets(getGuid(), channelId);
        }
    }

    @Gsonlizable
    public static final class ShimmerParams {
        private final int color;
        private final int intensity;
        private final int density;
        private final int granularity;

        public ShimmerParams(int color, int intensity, int density, int granularity) {
            this.color = color;
            this.intensity = intensity;
            this.density = density;
            this.granularity = granularity;
        }

        public int getColor() {
            return this.color;
        }

        public int getDensity() {
            return this.density;
        }

        public int getGranularity() {
            return this.granularity;
        }

        public int getIntensity() {
            return this.intensity;
        }

        public UIShimmer toUIShimmer() {
            return new UIShimmer(color, intensity, density, granularity);
        }
    }

    public static final class LevelState extends MakeupLayer {
        public final int level;
        public LevelState(int level) {
            // Starts with the empty SKU, no guid and a blank color.
            super(SkuManager.EMPTY_METADATA, null, new MakeupColor(0), 0);
            this.level = level;
        }

        public int getLevel() {
            return this.level;
        }

        @Override
        public boolean isValid() {
            // A level of zero or below counts as unset, so the layer is neither valid nor
            // available.
            return this.level > 0;
        }

        public LevelState(LevelState other) {
            super(other);
            this.level = other.level;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            return isValid();
        }
    }


    public static class CropLayer extends BaseEffect {
        public boolean left;
        public boolean right;
        public boolean flipped;
        public boolean mirrored;
        public UITransform leftTransform;
        public UITransform rightTransform;

        /**
         * The transforms are copied on the way in, so later changes to the caller's objects do not
         * reach this layer. The setters below keep the reference they are given, without copying.
         */
        public CropLayer(SkuMetadata metadata, String guid, UITransform leftTransform, UITransform rightTransform, boolean flipped, boolean mirrored, boolean left, boolean right) {
            super(EventFeature.Earrings, metadata, guid, null);
            this.leftTransform = UITransform.copyOf(leftTransform);
            this.rightTransform = UITransform.copyOf(rightTransform);
            this.flipped = flipped;
            this.mirrored = mirrored;
            this.left = left;
            this.right = right;
        }
        @Override
        public Position getPosition() {
            // Neither side nor left alone both map as written. Only right is reported for the case
            // where left is false, even when right is false too.
            return this.left&&this.right ? Position.BOTH : this.left ? Position.LEFT : Position.RIGHT;
        }

        public boolean isLeft() {
            return this.left;
        }

        public boolean isRight() {
            return this.right;
        }

        public boolean isFlipped() {
            return this.flipped;
        }

        public boolean isMirrored() {
            return this.mirrored;
        }

        public UITransform getLeftTransform() {
            return this.leftTransform;
        }

        public UITransform getRightTransform() {
            return this.rightTransform;
        }

        public void setLeft(boolean visible) {
            this.left = visible;
        }

        public void setRight(boolean visible) {
            this.right = visible;
        }

        public void setLeftTransform(UITransform transform) {
            this.leftTransform = transform;
        }

        public void setRightTransform(UITransform transform) {
            this.rightTransform = transform;
        }

        /**
         * Rebuilt from the other layer's getters rather than through the base copy constructor, so
         * only these fields and the mask carry over.
         */
        public CropLayer(CropLayer other) {
            super(EventFeature.Earrings, other.getMetadata(), other.getGuid(), other.getMask());
            this.leftTransform = UITransform.copyOf(other.getLeftTransform());
            this.rightTransform = UITransform.copyOf(other.getRightTransform());
            this.flipped = other.isFlipped();
            this.mirrored = other.isMirrored();
            this.left = other.isLeft();
            this.right = other.isRight();
        }
    }

    public static class HatSetting extends BaseEffect {
        public UITransform transform;
        public boolean enabled;

        public HatSetting(SkuMetadata metadata, String guid, UITransform transform, boolean enabled) {
            super(EventFeature.Hat, metadata, guid, null);
            this.transform = UITransform.copyOf(transform);
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public UITransform getTransform() {
            return this.transform;
        }

        public void setTransform(UITransform transform) {
            this.transform = transform;
        }

        /**
         * Copy that holds its own transform, with metadata, guid and mask carried over.
         */
        public HatSetting(HatSetting other) {
            super(EventFeature.Hat, other.getMetadata(), other.getGuid(), other.getMask());
            this.transform = UITransform.copyOf(other.getTransform());
            this.enabled = other.isEnabled();
        }
    }

    public static class EyeWearState extends BaseEffect {
        public UITransform transform;
        public boolean visible;

        public EyeWearState(SkuMetadata metadata, String guid, UITransform transform, boolean initialVisibility) {
            super(EventFeature.EyeWear, metadata, guid, null);
            this.transform = UITransform.copyOf(transform);
            this.visible = initialVisibility;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public UITransform getTransform() {
            return this.transform;
        }

        public void setTransform(UITransform transform) {
            this.transform = transform;
        }

        /**
         * Copy that holds its own transform, with metadata, guid and mask carried over.
         */
        public EyeWearState(EyeWearState other) {
            super(EventFeature.EyeWear, other.getMetadata(), other.getGuid(), other.getMask());
            this.transform = UITransform.copyOf(other.getTransform());
            this.visible = other.isVisible();
        }
    }


    public static class HairBandState extends BaseEffect {
        public UITransform transform;
        public boolean visible;

        public HairBandState(SkuMetadata metadata, String guid, UITransform transform, boolean initialVisibility) {
            super(EventFeature.HairBand, metadata, guid, null);
            this.transform = UITransform.copyOf(transform);
            this.visible = initialVisibility;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public UITransform getTransform() {
            return this.transform;
        }

        public void setTransform(UITransform transform) {
            this.transform = transform;
        }

        /**
         * Copy that holds its own transform, with metadata, guid and mask carried over.
         */
        public HairBandState(HairBandState other) {
            super(EventFeature.HairBand, other.getMetadata(), other.getGuid(), other.getMask());
            this.transform = UITransform.copyOf(other.getTransform());
            this.visible = other.isVisible();
        }
    }


    public static class NecklaceState extends BaseEffect {
        public UITransform transform;
        public boolean visible;

        public NecklaceState(SkuMetadata metadata, String guid, UITransform transform, boolean initialVisibility) {
            super(EventFeature.Necklace, metadata, guid, null);
            this.transform = UITransform.copyOf(transform);
            this.visible = initialVisibility;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public UITransform getTransform() {
            return this.transform;
        }

        public void setTransform(UITransform transform) {
            this.transform = transform;
        }

        /**
         * Copy that holds its own transform, with metadata, guid and mask carried over.
         */
        public NecklaceState(NecklaceState other) {
            super(EventFeature.Necklace, other.getMetadata(), other.getGuid(), other.getMask());
            this.transform = UITransform.copyOf(other.getTransform());
            this.visible = other.isVisible();
        }
    }


    public static class NamedFlag {
        public String name;
        public boolean flag;

        public NamedFlag(String name, boolean flag) {
            this.name = name;
            this.flag = flag;
        }
    }


    public static class AiAgingSetting implements Serializable {
        public String aiAgingTemplate;
        public String aiAgingGenerateType;
        public String aiAgingFaceCount;

        /**
         * A null map leaves all three fields null.
         */
        public AiAgingSetting(@Nullable Map<String, Object> map) {
            if(null==map){
                return;
            }
            this.aiAgingTemplate = (String) map.get("ai_aging_template");
            this.aiAgingGenerateType = (String) map.get("ai_aging_generate_type");
            this.aiAgingFaceCount = (String) map.get("ai_aging_face_count");

        }


    }


    public static class AiSceneSetting implements Serializable{
        public String guid;
        public String category;

        /**
         * Unlike AiAgingSetting, a null map throws here.
         */
        public AiSceneSetting(Map<String, Object> map) {
            this.guid = (String) map.get("ai_style_guid");
            this.category = (String) map.get("ai_style_category");
        }

    }

    public static class AiRetakeSetting implements Serializable{
        public boolean isFreeFeature = false;
    }

    public static class AiExpansionSetting implements Serializable{
        public boolean isFreeFeature = false;
    }

    public static class AiExpressionSetting implements Serializable {
        /**
         * A missing grid_use defaults to "no". isFreeFeature is stored as given, so it may be
         * null.
         */
        public AiExpressionSetting(Map<String, Object> map, Boolean isFreeFeature) {
            this.guid = (String) map.get("expression_guid");
            this.gridUse = (String) map.get("grid_use");
            if (gridUse == null) gridUse = "no";
            this.isFreeFeature = isFreeFeature;
        }
        public String guid;
        public String gridUse;
        public Boolean isFreeFeature;
    }

    public static class AiTransferSetting implements Serializable {
        public AiTransferSetting(Map<String, Object> map) {
            // The look type is read from the key spelled "ai_tranfer_look_type". It does not
            // follow the "ai_transfer_" prefix of the other keys.
            this.lookType = (String) map.get("ai_tranfer_look_type");
            this.switchOriginalPhoto = (String) map.get("ai_transfer_switch_original_photo");
            // These three values are turned into strings with String.valueOf, so numbers are
            // accepted too. A key that is present with a null value becomes the text "null". An
            // absent key leaves the field null.
            if(map.containsKey("ai_transfer_face_count")){
                this.faceCount =  String.valueOf(map.get("ai_transfer_face_count"));
            }
            if(map.containsKey("ai_transfer_face_select")){
                this.faceSelect = String.valueOf(map.get("ai_transfer_face_select"));
            }
            if(map.containsKey("ai_transfer_face_edit")){
                this.faceEdit = String.valueOf(map.get("ai_transfer_face_edit"));
            }
            if(map.containsKey("multiple_face_edit")){
                // The cast throws if the value is not a Boolean, and unboxing throws if the value
                // is null. An absent key leaves the field false.
                this.multipleFaceEdit = (Boolean) map.get("multiple_face_edit");
            }
        }

        public String lookType;
        public String switchOriginalPhoto;
        public String faceCount;
        public String faceSelect;
        public String faceEdit;
        public boolean multipleFaceEdit;
    }

    public static class AiClothingSetting implements Serializable {
        /**
         * Every value is cast to String, so a value of another type throws ClassCastException.
         */
        public AiClothingSetting(Map<String, Object> map) {
            this.clothesUse = (String) map.get("clothes_use");
            this.clothesStyleGuid = (String) map.get("clothes_style_guid");
            this.clothesApplicationPart = (String) map.get("clothes_application_part");
            this.clothesStyleGuid = (String) map.get("clothes_style_guid");
            this.clothesFabricGuid = (String) map.get("clothes_fabric_guid");
            this.clothesCategory = (String) map.get("clothes_category");
            this.clothesSubcategory = (String) map.get("clothes_subcategory");
            this.clothesCategoryId = (String) map.get("clothes_category_id");
        }

        public String clothesUse;
        public String clothesStyleGuid;
        public String clothesApplicationPart;
        public String clothesFabricGuid;
        public String clothesCategory;
        public String clothesSubcategory;
        public String clothesCategoryId;
    }

    public static class AiPhotoRepairSetting implements Serializable {
        public AiPhotoRepairSetting(Map<String, Object> map) {
            this.photoEnhance = (String) map.get("photo_repair_ui_photo_enhance");
            this.aiLighting = (String) map.get("photo_repair_ui_ai_lighting");
            this.aiColorize = (String) map.get("photo_repair_ui_ai_colorize");
            this.colorCorrection = (String) map.get("photo_repair_ui_color_correction");
            this.scratchRemoval = (String) map.get("photo_repair_ui_scratch_removal");
        }

        public String photoEnhance;
        public String aiLighting;
        public String aiColorize;
        public String colorCorrection;
        public String scratchRemoval;
    }

    public static class AiHairStyleSetting implements Serializable {
        public AiHairStyleSetting(Map<String, Object> map) {
            this.hairStyle = (String) map.get("ai_hairstyle_item_guid");
            this.gridUse = (String) map.get("grid_use");
            this.gridNum = (String) map.get("grid_num");
            this.variationChange = (String) map.get("variation_change");
            this.category = (String) map.get("ai_hairstyle_category");
            this.subcategory = (String) map.get("ai_hairstyle_subcategory");
        }

        public String hairStyle;
        public String gridUse;
        public String gridNum;
        public String variationChange;
        public String category;
        public String subcategory;
    }

    public static class PeltaRelColorUtil {

        /**
         * Builds a new color that copies every field of c and sets only the hair-dye mode name. c
         * itself is left unchanged.
         */
        public static MakeupColor applyPeltaRelMode(MakeupColor c, UIPeltaRelMode peltaRelMode) {
            String peltaRelModeStr = PeltaRelColorUtil.peltaRelModeName(peltaRelMode);
            return new MakeupColor(c.getColor(),
                    c.getIntensity(),
                    c.getShimmerColor(),
                    c.getShimmerIntensity(),
                    c.getShimmerDensity(),
                    c.getShimmerGranularity(),
                    c.getTexture(),
                    c.getColorCode(),
                    c.getPatternName(), peltaRelModeStr);
        }

        public static String peltaRelModeName(UIPeltaRelMode peltaRelMode) {
            // Only salon mode has a name; every other mode, null included, maps to the empty
            // string.
            return UIPeltaRelMode.HAIR_DYE_SALON_MODE == peltaRelMode ? "salon" : "";
        }

        /**
         * Keeps each old color's hair-dye mode only when both lists have the same nonempty size
         * and the same names. When either list is empty or the sizes differ, newColors is returned
         * itself, not a copy.
         */
        public static List<MakeupColor> mergeColors(List<MakeupColor> oldColors, List<MakeupColor> newColors) {
            if (CollectionUtils.isEmpty(oldColors) || CollectionUtils.isEmpty(newColors) || oldColors.size() != newColors.size()) {
                return newColors;
            }

            List<String> oldColorNames = Lists.transform(oldColors, MakeupColor::getName);
            List<String> newColorNames = Lists.transform(newColors, MakeupColor::getName);
            // containsAll only checks that every new name occurs among the old names. It ignores
            // order and duplicates, so ["a","a"] against old ["a","b"] still passes this check.
            boolean findMatchingNames = oldColorNames.containsAll(newColorNames);
            // The first names are compared without regard to case, but containsAll above is case
            // sensitive. So "Red" against "red" fails the whole match, even though this check
            // alone would accept it. A null first name in the old list would throw here.
            boolean matchedFirstName = findMatchingNames && oldColorNames.get(0).equalsIgnoreCase(newColorNames.get(0));

            List<MakeupColor> resultColor = new ArrayList<>();
            if (matchedFirstName) {
                // Modes are copied by position, not by name. New color i takes the mode of old
                // color i, so a reordered list that keeps the same first name pairs colors by
                // index.
                for (int i = 0; i < newColors.size(); i++) {
                    UIPeltaRelMode peltaRelMode = oldColors.get(i).getPeltaRelMode();
                    resultColor.add(PeltaRelColorUtil.applyPeltaRelMode(newColors.get(i), peltaRelMode));
                }
            } else {
                // When the names do not line up, the new colors are kept unchanged, so any old
                // salon mode is dropped.
                resultColor.addAll(newColors);
            }

            return resultColor;
        }
    }

    public static final class EffectState extends MakeupLayer {
        @NonNull
        public final EffectPackInfo effect;
        @NonNull
        public final EffectPackItemInfo effectItem;

        /**
         * The copy shares the same pack and item instances. Only the strength is carried over on
         * top of them; no other layer data from the base is copied.
         */
        public EffectState(@NonNull EffectState other) {
            effect = other.effect;
            effectItem = other.effectItem;
            setStrength(other.getStrength());
        }

        public EffectState(@NonNull EffectPackInfo effectPackInfo, @NonNull EffectPackItemInfo effectItemInfo) {
            effect = Objects.requireNonNull(effectPackInfo);
            effectItem = Objects.requireNonNull(effectItemInfo);
        }

        @NonNull
        public EffectPackInfo getEffect() {
            return this.effect;
        }

        @NonNull
        public EffectPackItemInfo getEffectItem() {
            return this.effectItem;
        }

        public boolean isPurchase() {
            return this.effect.usageType == EffectUsageType.PURCHASE;
        }

        /**
         * Matches on both the pack guid and the item guid. TextUtils.equals treats two null guids
         * as equal.
         */
        public final boolean isSameEffect(@NonNull EffectState other) {
            return TextUtils.equals(effect.guid, other.effect.guid) && TextUtils.equals(effectItem.guid, other.effectItem.guid);
        }

        /**
         * Stricter than isSameAs, since the strength must also match exactly. Float.compare makes
         * NaN equal to NaN and keeps 0.0 and -0.0 apart.
         */
        public boolean equalsState(MakeupLayer o) {
            return o instanceof EffectState && isSameEffect((EffectState) o) && Float.compare(getStrength(), ((EffectState) o).getStrength()) == 0;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean hasChanged() {
            return false;
        }

        @Override
        public boolean isSameAs(MakeupLayer o) {
            if (o instanceof EffectState) {
                EffectState other = (EffectState) o;
                return isSameEffect(other);
            }
            return false;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            return isValid();
        }
    }

}

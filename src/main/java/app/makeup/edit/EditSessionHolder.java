package app.makeup.edit;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;

/**
 * Edit settings are copied on both get and set. The effect setting is copied only on set; its
 * getter returns the live instance.
 */
public class EditSessionHolder {
    public BeautifySetting editSettings = null;
    public MakeupState effectSetting = new MakeupState();
    public boolean enabled;

    public BeautifySetting getEditSettings() {
        return this.editSettings == null ? null : new BeautifySetting(this.editSettings);
    }

    public MakeupState getEffectSetting() {
        return this.effectSetting;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Null clears the setting; anything else is stored as a copy.
     */
    public void setEditSettings(BeautifySetting editSettings) {
        if (editSettings != null) {
            this.editSettings = new BeautifySetting(editSettings);
        } else {
            this.editSettings = null;
        }
    }

    /**
     * Unlike setEditSettings, there is no null branch here.
     */
    public void setEffectSetting(MakeupState effectSetting) {
        this.effectSetting = new MakeupState(effectSetting);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // The names the image state's readers use: the makeup state is the effect setting, the
    // beautify setting the edit settings, and auto mode the enabled flag.
    public MakeupState getMakeupState() {
        return getEffectSetting();
    }

    public void setMakeupState(MakeupState makeupState) {
        setEffectSetting(makeupState);
    }

    public BeautifySetting getBeautifySetting() {
        return getEditSettings();
    }

    /** The face (its alignment points) the held state was made on; null until a room sets it. */
    public UIFaceAlignmentData faceData;

    public UIFaceAlignmentData getFaceData() {
        return faceData;
    }

    public void setFaceData(UIFaceAlignmentData faceData) {
        this.faceData = faceData;
    }
}

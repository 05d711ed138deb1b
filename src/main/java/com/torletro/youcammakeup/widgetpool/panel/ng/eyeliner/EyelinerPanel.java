package com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.colorpicker.EditingSessionPanel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;

/**
 * The eyeliner panel that the makeup menu opens for BeautyMode.EYE_LINES (MakeupMenuBottomToolbar's panel
 * class). A plain editing-session panel: the base runs the session, the tool bar and the compare
 * button; it has no controls of its own.
 */
public class EyelinerPanel extends EditingSessionPanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_beautify_switch, container, false);
    }
}

/*
 * Data types for a skin check and skin analysis flow. SkinAnalysisParameters selects a live mode
 * and which overlays to show. A SkinCareResultListener receives a SkinCareCheckResult, which holds
 * capture-quality values and a face-detected flag, and a SkinAnalysisReport, which holds scores,
 * ages, report codes and validity flags. Every nested class is Serializable with serialVersionUID
 * 1 and exposes public mutable fields, so they share no state beyond what callers pass around.
 */
package com.pf.makeupcam.camera;

import java.io.Serializable;

public class SkinCare {
    /**
     * Callback pair whose two methods are independent; nothing here fixes their call order or the
     * thread they run on.
     */
    public static interface SkinCareResultListener{
        void onCheckResult(final SkinCareCheckResult result);

        void onAnalysisReport(final SkinAnalysisReport report);
    }

    // not thread safe
    public static class SkinCareCheckResult implements Serializable{
        /**
         * An explicit UID stops Java serialization from deriving one from the class shape.
         */
        private static final long serialVersionUID = 1L;
        public int m_face_area_quality; 
        public int m_face_frontal_quality;
        public int m_lighting_quality;
        public int m_naked_eye_quality;  
        public boolean m_is_face_detected;
        
        public SkinCareCheckResult(){}
        /**
         * Copies each field one by one, giving the caller an independent snapshot; a null copy
         * throws NullPointerException.
         */
        public SkinCareCheckResult(SkinCareCheckResult copy){
            m_face_area_quality = copy.m_face_area_quality;
            m_face_frontal_quality = copy.m_face_frontal_quality;
            m_lighting_quality = copy.m_lighting_quality;
            m_naked_eye_quality = copy.m_naked_eye_quality;
            m_is_face_detected = copy.m_is_face_detected;
        }
    }
    
    // not thread safe
    public static class SkinAnalysisParameters implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * All flags default to false, so a fresh instance requests no live mode and no overlays.
         */
        public boolean is_live_mode = false;
        public boolean is_show_wrinkle = false;
        public boolean is_show_spot = false;
        public boolean is_show_texture = false;
        public boolean is_show_dark_circle = false;
        
        /**
         * Entry point for chained setup; for example, create().setLiveMode(true).setShowSpot(true)
         * yields live mode with only the spot flag set.
         */
        public static SkinAnalysisParameters create(){
            return new SkinAnalysisParameters();
        }
        /**
         * Each setter writes its field and returns this, which is what makes the chaining work.
         */
        public SkinAnalysisParameters setLiveMode(boolean is_live_mode){
            this.is_live_mode = is_live_mode;
            return this;
        }
        public SkinAnalysisParameters setShowWrinkle(boolean is_show_wrinkle){
            this.is_show_wrinkle = is_show_wrinkle;
            return this;
        }
        public SkinAnalysisParameters setShowSpot(boolean is_show_spot){
            this.is_show_spot = is_show_spot;
            return this;
        }
        public SkinAnalysisParameters setShowTexture(boolean is_show_texture){
            this.is_show_texture = is_show_texture;
            return this;
        }
        public SkinAnalysisParameters setShowDarkCircle(boolean is_show_dark_circle){
            this.is_show_dark_circle = is_show_dark_circle;
            return this;
        }
    }
    
    // not thread safe
    public static class SkinAnalysisReport implements Serializable{
        private static final long serialVersionUID = 1L;
        public double report_time;
        
        /**
         * Each float category score pairs with an is_*_score_valid flag and an int *_report field
         * further down.
         */
        public int total_score;
        public float wrinkle_score;
        public float spot_score;
        public float texture_score;
        public float dark_circle_score;
        public float faceme_age;
        public int skin_age;
        public int predicted_age;
        
        public int wrinkle_report;
        public int spot_report;
        public int texture_report;
        public int dark_circle_report;
        
        public boolean is_need_update_live_texture;
        public boolean is_need_update_wrinkle_texture;
        public boolean is_wrinkle_score_valid;
        public boolean is_spot_score_valid;
        public boolean is_texture_score_valid;
        public boolean is_dark_circle_score_valid;
                
        public int report_id;
    }
}

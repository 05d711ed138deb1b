package com.torletro.clgpuimage;

public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {

    public static class ShaderSources {
        public static String getPassThroughVertexShader() {
            return passThroughVertexShader;
        }
        public static String passThroughVertexShader =
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "varying vec2 texture_coordinate;" +
            "void main()" +
            "{" +
                "    gl_Position = position;" +
                "    texture_coordinate = inputTextureCoordinate;" +
            "}";

        // Averages the pixel with its neighbours along one direction; alpha carries the squared green value
        public static String getBlurFragmentShader() {
            return blurFragmentShader;
        }
        public static String blurFragmentShader =
            "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n#else\nprecision mediump float;" +
            "\n#endif\n" +

            "varying vec2 texture_coordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform vec2 sampling_offset_start;" +
            "uniform vec2 sampling_step;" +
            "void main()" +
            "{" +
            "    vec4 center = texture2D(inputImageTexture, texture_coordinate);" +
            "    center.a = center.g * center.g;" +
            "    vec4 average_info = center;" +
            "    const int one_side_sampling_number = 2;" +
            "    vec2 sampling_offset = sampling_offset_start;" +
            "    for (int i = 0; i < one_side_sampling_number; i++)" +
            "    {" +
            "        vec4 surround_0 = texture2D(inputImageTexture, texture_coordinate + sampling_offset);" +
            "        surround_0.a = surround_0.g * surround_0.g;" +
            "        vec4 surround_1 = texture2D(inputImageTexture, texture_coordinate - sampling_offset);" +
            "        surround_1.a = surround_1.g * surround_1.g;" +
            "        average_info += surround_0 + surround_1;" +
            "        sampling_offset += sampling_step;" +
            "    }" +
            "    average_info /= float(2 * one_side_sampling_number + 1);" +
            "    gl_FragColor = average_info;" +
            "}";


        public static String getHairVertexShader() {
            return hairVertexShader;
        }
        public static String hairVertexShader =
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "attribute vec4 input_hair_texture_coordinate;" +
            "attribute vec4 input_skin_mask_texture_coordinate;" +
            "varying vec2 texture_coordinate;" +
            "varying vec2 hair_texture_coordinate;" +
            "varying vec2 skin_mask_coordinate;" +
            "uniform float center_x;" +
            "uniform float center_y;" +
            "uniform float background_image_width;" +
            "uniform float background_image_height;" +
            "uniform float hair_width;" +
            "uniform float hair_height;" +
            "varying vec2 rotated_coordinate;" +
            "uniform vec4 skin_mask_roi;" +
            "uniform vec2 skin_region_roi_width_height_resized_ratio;" +
            "uniform vec2 skin_region_roi_rect_rotated_cos_sin;" +
            "void main()" +
            "{" +
            "    gl_Position = position;" +
            "    texture_coordinate = inputTextureCoordinate;" +

            "    hair_texture_coordinate.x = (input_hair_texture_coordinate.x - center_x) * background_image_width / hair_width + 0.5;" +
            "    hair_texture_coordinate.y = (input_hair_texture_coordinate.y - center_y) * background_image_height / hair_height + 0.5;" +

            // rotate the resized skin region coordinate and map it into the skin mask ROI
            "    vec2 skin_mask_texture_coordinate = input_skin_mask_texture_coordinate.xy;" +
            "    vec2 resized_skin_region_coordinate = skin_mask_texture_coordinate.xy * skin_region_roi_width_height_resized_ratio;" +
            "    rotated_coordinate.x = dot(resized_skin_region_coordinate, vec2(skin_region_roi_rect_rotated_cos_sin.x, -skin_region_roi_rect_rotated_cos_sin.y));" +
            "    rotated_coordinate.y = dot(resized_skin_region_coordinate, skin_region_roi_rect_rotated_cos_sin.yx);" +
            "    skin_mask_coordinate.xy = (skin_mask_texture_coordinate.xy - skin_mask_roi.xy) / (skin_mask_roi.zw - skin_mask_roi.xy);" +
            "}";


        public static String getSkinBlendFragmentShader() {
            return skinBlendFragmentShader;
        }
        public static String skinBlendFragmentShader =
            "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n#else\nprecision mediump float;" +
            "\n#endif\n" +

            "varying vec2 texture_coordinate;" +
            "varying vec2 hair_texture_coordinate;" +

            "uniform sampler2D rootImageTexture;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D hairTexture;" +
            "uniform vec2 sampling_offset_start;" +
            "uniform vec2 sampling_step;" +
            "uniform float smooth_strength;" +
            "uniform float color_strength;" +
            "uniform float fade_strength;" +
            "uniform sampler2D mapping_table_texture;" +
            "varying vec2 skin_mask_coordinate;" +
            "varying vec2 rotated_coordinate;" +
            // forehead neck face mask
            "uniform sampler2D forehead_neck_mask;" +
            "uniform sampler2D skin_mask;" +
            "uniform float skin_mask_forehead_face_boundary;" +

            "void main()" +
            "{" +
            "    vec4 average_info = texture2D(inputImageTexture, texture_coordinate);" +

            "    float forehead_neck_prob = texture2D(forehead_neck_mask, vec2(skin_mask_coordinate.x, skin_mask_coordinate.y)).a;" +
            "    float skin_prob = texture2D(skin_mask, vec2(skin_mask_coordinate.x, skin_mask_coordinate.y)).a;" +
            "    float to_forehead_distance = skin_mask_forehead_face_boundary - rotated_coordinate.y;" +

            "    const int one_side_sampling_number = 2;" +
            "    vec2 sampling_offset = sampling_offset_start;" +
            "    for (int i = 0; i < one_side_sampling_number; i++)" +
            "    {" +
            "        vec4 surround_0 = texture2D(inputImageTexture, texture_coordinate + sampling_offset);" +
            "        vec4 surround_1 = texture2D(inputImageTexture, texture_coordinate - sampling_offset);" +
            "        average_info += surround_0 + surround_1;" +
            "        sampling_offset += sampling_step;" +
            "    }" +
            "    average_info /= float(2 * one_side_sampling_number + 1);" +

            // smooth
            "    const float RANGE_ADJUST = 100.0;" +
            "    const float RANGE_ADJUST_SQUARE = RANGE_ADJUST * RANGE_ADJUST;" +
            "    float mean = RANGE_ADJUST * average_info.g;" +
            "    float sqaure_mean = RANGE_ADJUST_SQUARE * average_info.a; " +
                 // avoid the precision problem
            "    float variance = max(0.0001, sqaure_mean - mean * mean);" +
            "    float epsilon = RANGE_ADJUST * smooth_strength;" +
            "    float src_weight = variance / (variance + (epsilon * epsilon));" +
            "    const float base_src_weight = 0.2;" +
            // src_weight can be in [0, 1], map to  [base_src_weight, 1]
            "    src_weight = src_weight + base_src_weight - src_weight * base_src_weight;" +
            // darker pixels (green below 0.4) keep more of the source
            "    src_weight = 1.0 - ((1.0 - src_weight) * min(1.0, average_info.g * 2.5));" +
            "    float base_dst_weight = 0.5 * forehead_neck_prob;" +

            "   vec4 root_source = texture2D(rootImageTexture, texture_coordinate);" +

            "    average_info = mix(average_info, root_source, src_weight);" +
            "    vec3 blend_source = average_info.rgb;" +

            "    vec3 effect_source = average_info.rgb;" +
            "";
    }

    public static class EmptyCharHolder {
        public static final char[] emptyChars = new char[]{};
    }
}

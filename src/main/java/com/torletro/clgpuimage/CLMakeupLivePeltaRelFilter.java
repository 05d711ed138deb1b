/*
 * Recolors hair in a camera frame on the GPU. The fragment shader blends the input image toward up
 * to two target colors through lookup-curve textures, gated by a hair mask and several per-frame
 * analysis maps. PeltaRelData carries one frame's analysis results, colors and byte tables.
 * updatePeltaRelData turns that data into uniforms and texture uploads while holding lock, and
 * onDrawArraysPre binds those textures to units 1 to 7 under the same lock. onInit has to run
 * first, because it looks up every location and creates the seven texture ids that the update
 * writes into; onDestroy deletes them and resets the ids to -1.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Owns the hair dye program, its seven auxiliary textures and the hair coordinate buffer. Its GL
 * calls, including the uploads in updatePeltaRelData, need the thread whose GL context is current.
 */
public class CLMakeupLivePeltaRelFilter extends BaseGpuFilter {
  /**
   * Passes the frame coordinate through and maps the separate hair attribute into the mask's own
   * space with x' = (x - center_x) * background_image_width / hair_width + 0.5. This puts the
   * region's center at 0.5 and its edges at 0 and 1. With center_x 0.3125, width 640 and
   * hair_width 200, an input x of 0.46875 maps to 1.0. It also precomputes neighbor coordinates:
   * pixel_step offsets toward +y and diagonally for the erosion samples, and one jump_pixel_step
   * in four directions, in both the frame and the mask.
   */
  private final static String VERTEX_SHADER =
      "attribute vec4 position;"
      + "attribute vec4 inputTextureCoordinate;"
      + "attribute vec4 input_hair_texture_coordinate;"
      + "uniform float center_x;"
      + "uniform float center_y;"
      + "uniform float background_image_width;"
      + "uniform float background_image_height;"
      + "uniform float hair_width;"
      + "uniform float hair_height;"
      + "uniform vec2 pixel_step;"
      + "uniform vec2 jump_pixel_step;"
      + "varying vec2 textureCoordinate;"
      + "varying vec2 hair_texture_coordinate;"
      + "varying vec2 hair_texture_coordinate_left_bottom;"
      + "varying vec2 hair_texture_coordinate_half_bottom;"
      + "varying vec2 hair_texture_coordinate_bottom;"
      + "varying vec2 hair_texture_coordinate_right_bottom;"
      + "varying vec2 hair_texture_coordinate_jump_top;"
      + "varying vec2 hair_texture_coordinate_jump_bottom;"
      + "varying vec2 hair_texture_coordinate_jump_left;"
      + "varying vec2 hair_texture_coordinate_jump_right;"
      + "varying vec2 texture_coordinate_jump_top;"
      + "varying vec2 texture_coordinate_jump_bottom;"
      + "varying vec2 texture_coordinate_jump_left;"
      + "varying vec2 texture_coordinate_jump_right;"
      + "void main(){"
      + "    gl_Position = position;"
      + "    textureCoordinate = inputTextureCoordinate.xy;"
      + "    hair_texture_coordinate.x = (input_hair_texture_coordinate.x - center_x) * background_image_width / hair_width + 0.5;"
      + "    hair_texture_coordinate.y = (input_hair_texture_coordinate.y - center_y) * background_image_height / hair_height + 0.5;"
      + "    "
      + "    hair_texture_coordinate_left_bottom = vec2(hair_texture_coordinate.x - pixel_step.x,"
      + "                                          hair_texture_coordinate.y + pixel_step.y);"
      + "    hair_texture_coordinate_half_bottom = vec2(hair_texture_coordinate.x,"
      + "                                         hair_texture_coordinate.y + pixel_step.y * 0.5);"
      + "    hair_texture_coordinate_bottom = vec2(hair_texture_coordinate.x,"
      + "                                               hair_texture_coordinate.y + pixel_step.y);"
      + "    hair_texture_coordinate_right_bottom = vec2(hair_texture_coordinate.x + pixel_step.x,"
      + "                                             hair_texture_coordinate.y + pixel_step.y);"
      + "    "
      + "    texture_coordinate_jump_top = vec2(textureCoordinate.x, textureCoordinate.y - jump_pixel_step.y);"
      + "    texture_coordinate_jump_bottom = vec2(textureCoordinate.x, textureCoordinate.y + jump_pixel_step.y);"
      + "    texture_coordinate_jump_left = vec2(textureCoordinate.x - jump_pixel_step.x, textureCoordinate.y);"
      + "    texture_coordinate_jump_right = vec2(textureCoordinate.x + jump_pixel_step.x, textureCoordinate.y);"
      + "   "
      + "    hair_texture_coordinate_jump_top = vec2(hair_texture_coordinate.x, hair_texture_coordinate.y - jump_pixel_step.y);"
      + "    hair_texture_coordinate_jump_bottom = vec2(hair_texture_coordinate.x, hair_texture_coordinate.y + jump_pixel_step.y);"
      + "    hair_texture_coordinate_jump_left = vec2(hair_texture_coordinate.x - jump_pixel_step.x, hair_texture_coordinate.y);"
      + "    hair_texture_coordinate_jump_right = vec2(hair_texture_coordinate.x + jump_pixel_step.x, hair_texture_coordinate.y);"
      + "}";
  
  /**
   * Fragments whose mask coordinate falls outside the 0..1 square copy the source pixel. Inside
   * it, the shader builds two candidates, dst[0] and dst[1], from rows of gammaTexture and
   * shineTexture, fades each into the source by eroded hair alpha times alpha_adjuster[i], and
   * then blends them by weight[0] and weight[1]. Only target_color_count 1 (weights 1 and 0) or 2
   * (split by smoothed luminance in mode 1, otherwise by ombre position) gives nonzero weights.
   * Other counts leave both weights at 0, which gives black there unless mode 2 applies. Mode 2
   * replaces the result with a luminance and chroma blend toward hair_full_color_texture.
   */
  private static final String FRAGMENT_SHADER = "\n"
      + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
      + "precision highp float;\n"
      + "#else\n"
      + "precision mediump float;\n"
      + "#endif\n"
      + "varying vec2 textureCoordinate;"
      + "varying vec2 hair_texture_coordinate;"
      + "varying vec2 hair_texture_coordinate_left_bottom;"
      + "varying vec2 hair_texture_coordinate_half_bottom;"
      + "varying vec2 hair_texture_coordinate_bottom;"
      + "varying vec2 hair_texture_coordinate_right_bottom;"
      + "varying vec2 hair_texture_coordinate_jump_top;"
      + "varying vec2 hair_texture_coordinate_jump_bottom;"
      + "varying vec2 hair_texture_coordinate_jump_left;"
      + "varying vec2 hair_texture_coordinate_jump_right;"
      + "varying vec2 texture_coordinate_jump_top;"
      + "varying vec2 texture_coordinate_jump_bottom;"
      + "varying vec2 texture_coordinate_jump_left;"
      + "varying vec2 texture_coordinate_jump_right;"
      + "uniform sampler2D inputImageTexture;"
      + "uniform sampler2D hairTexture;"
      + "uniform sampler2D hairPostProcessed;"
      + "uniform sampler2D hairAverageGray;"
      + "uniform sampler2D hairLocalSmoothedY;"
      + "uniform sampler2D gammaTexture;"
      + "uniform sampler2D shineTexture;"
      + "uniform sampler2D hair_full_color_texture;"
      + "uniform float median_gray;"
      + "uniform float quantile_25_gray;"
      + "uniform int target_color_count;"
      + "uniform vec3 target_color[4];"
      + "uniform float alpha_adjuster[4];"
      + "uniform float shine_ratio[4];"
      + "uniform float shine_alpha_jump_step_x;"
      + "uniform float shine_alpha_jump_step_y;"
      + "uniform int kernel_radius;"
      + "uniform float salon_mode_only_boundary_improvement;"
      + "uniform vec2 mask_center;"
      + "uniform vec2 hair_top;"
      + "uniform vec2 hair_bottom;"
      + "uniform float hair_ombre_y;"
      + "uniform float hair_ombre_range;"
      + "uniform float hair_ombre_mapping_range;"
      + "uniform int algorithm_index;"
      + "uniform int use_ymk_algorithm;"
      + "uniform int multi_color_hair_dye_mode;"
      + "uniform float hair_purepigments_ratio_value;"
      + "uniform float hair_purepigments_silkness;"
      + "uniform float target_h[4];"
      + "uniform float target_s[4];"
      + "uniform float target_l[4];"
      + "uniform float skin_h;"
      + "uniform float skin_l;"
      + "const float flt_epsilon = 0.001;"
      + "void main(){"
      + "    vec3 source = texture2D(inputImageTexture, textureCoordinate).rgb;"
      + "    vec3 source_top = texture2D(inputImageTexture, texture_coordinate_jump_top).rgb;"
      + "    vec3 source_bottom = texture2D(inputImageTexture, texture_coordinate_jump_bottom).rgb;"
      + "    vec3 source_left = texture2D(inputImageTexture, texture_coordinate_jump_left).rgb;"
      + "    vec3 source_right = texture2D(inputImageTexture, texture_coordinate_jump_right).rgb;"
      + "    "
      + "    float ombre_line;"
      + "    ombre_line = hair_ombre_y;"
      + "    if (any(greaterThan(abs(hair_texture_coordinate - vec2(0.5)), vec2(0.5))))"
      + "    {"
      + "        gl_FragColor = vec4(source, 1.0);"
      + "    }"
      + "    else"
      + "    {"
      + "        int max_target_color_count = 4;"
      + "        float split_coordinate;"
      + "        float hair_height = hair_bottom.y - hair_top.y;"
      + "        float hair_width = hair_bottom.x - hair_top.x;"
      + "        split_coordinate = (hair_texture_coordinate.y - ombre_line) * (hair_ombre_mapping_range / hair_height);"
      + "        "
      + "        float alpha = texture2D(hairTexture, hair_texture_coordinate).r;"
      + "        float _alpha_top = texture2D(hairTexture, hair_texture_coordinate_jump_top).r;"
      + "        float _alpha_bottom = texture2D(hairTexture, hair_texture_coordinate_jump_bottom).r;"
      + "        float _alpha_left = texture2D(hairTexture, hair_texture_coordinate_jump_left).r;"
      + "        float _alpha_right = texture2D(hairTexture, hair_texture_coordinate_jump_right).r;"
      + "        "
      + "        float alpha_shine = alpha;"
      + "        for (int window_y = 0 - kernel_radius; window_y <= kernel_radius; window_y++)"
      + "        {"
      + "            for (int window_x = 0 - kernel_radius; window_x <= kernel_radius; window_x++)"
      + "            {"
      + "                float window_hair_texture_coordinate_x = min(max(hair_texture_coordinate.x + float(window_x) * shine_alpha_jump_step_x, 0.0), 1.0);"
      + "                float window_hair_texture_coordinate_y = min(max(hair_texture_coordinate.y + float(window_y) * shine_alpha_jump_step_y, 0.0), 1.0);"
      + "                vec2 window_hair_texture_coordinate = vec2(window_hair_texture_coordinate_x, window_hair_texture_coordinate_y);"
      + "                alpha_shine = min(alpha_shine, texture2D(hairTexture, window_hair_texture_coordinate).r);"
      + "            }"
      + "        }"
      + "        "
      + "        float gray = (5.0 * (source.r + source.g + source.b) + source.g) / 16.0;"
      + "        "
      + "        if (multi_color_hair_dye_mode == 1)"
      + "        {"
      + "            float diff = max(max(max(abs(alpha - _alpha_top), abs(alpha - _alpha_bottom)), abs(alpha - _alpha_right)), abs(alpha- _alpha_left));"
      + "            source = mix(source, (source * alpha + source_top * _alpha_top + source_bottom * _alpha_bottom + source_left * _alpha_left + source_right * _alpha_right) / (alpha + _alpha_top + _alpha_bottom + _alpha_left + _alpha_right + flt_epsilon), alpha * hair_purepigments_silkness * pow((1.0 - diff), 2.0));"
      + "        }"
      + "        "
      + "        float smoothed_y = texture2D(hairLocalSmoothedY, hair_texture_coordinate).r;"
      + "        "
      + "        float erode_ratio_pixel_diff = abs(median_gray - gray);"
      + "        float erode_confidence = 0.25 + min(max(erode_ratio_pixel_diff - 0.03, 0.0), 0.05) / 0.1;"
      + "        "
      + "        float threshold_gray = median_gray;"
      + "        float switched_gray[2];"
      + "        float blend_range[2];"
      + "        "
      + "        switched_gray[0] = hair_purepigments_ratio_value;"
      + "        switched_gray[1] = median_gray;"
      + "        blend_range[0] = 0.1;"
      + "        blend_range[1] = 0.0;"
      + "        float weight[2];"
      + "        weight[0] = 0.0;"
      + "        weight[1] = 0.0;"
      + "        if (target_color_count == 1)"
      + "        {"
      + "            weight[0] = 1.0;"
      + "        }"
      + "        else if (target_color_count == 2)"
      + "        {"
      + "            if (multi_color_hair_dye_mode == 1)"
      + "            {"
      + "                weight[0] = smoothstep(switched_gray[0] - blend_range[0], switched_gray[0] + blend_range[0], smoothed_y);"
      + "                weight[1] = 1.0 - weight[0];"
      + "            }"
      + "            else"
      + "            {"
      + "                weight[0] = 1.0 - clamp((split_coordinate * (hair_ombre_mapping_range/hair_ombre_range) + 1.0 / float(target_color_count)),"
      + "                                        (1.0 - hair_ombre_mapping_range)/2.0, 1.0 - (1.0 - hair_ombre_mapping_range)/2.0);"
      + "                weight[1] = 1.0 - weight[0];"
      + "            }"
      + "        }"
      + "        float radius = max(min(mask_center.x, 1.0 - mask_center.x), 0.01);"
      + "        float left_boundary = mask_center.x - radius;"
      + "        float right_boundary = mask_center.x + radius;"
      + "        float distance_to_center = abs(hair_texture_coordinate.x - mask_center.x);"
      + "        float erode_ratio_horizontal = smoothstep(0.0, 0.8 * radius, radius - distance_to_center);"
      + "        float erode_ratio_vertical = smoothstep(0.0, 0.5, 1.0 - hair_texture_coordinate.y) * 0.5;"
      + "        float erode_ratio = erode_ratio_horizontal * erode_ratio_vertical;"
      + ""
      + "        float bound_gradient_alpha = texture2D(hairPostProcessed, hair_texture_coordinate).r;"
      + "        float out_bound_gradient_value = texture2D(hairPostProcessed, hair_texture_coordinate).g;"
      + "        float average_source_gray = texture2D(hairPostProcessed, hair_texture_coordinate).b;"
      + "        vec4 average_target_gray = texture2D(hairAverageGray, hair_texture_coordinate).rgba;"
      + ""
      + "        float target_gray_1 = 0.299 * target_color[0].r + 0.587 * target_color[0].g + 0.114 * target_color[0].b;"
      + "        float target_gray_2 = 0.299 * target_color[1].r + 0.587 * target_color[1].g + 0.114 * target_color[1].b;"
      + "        float target_gray = target_gray_1 * weight[0] + target_gray_2 * weight[1];"
      + "        float target_gray_ratio = min(max(target_gray - 0.35, 0.0), 0.05) / 0.05;"
      + "        erode_confidence = mix(erode_confidence, 1.0, target_gray_ratio);"
      + "        vec2 new_coordinate_left_bottom = mix(hair_texture_coordinate, hair_texture_coordinate_left_bottom, erode_confidence);"
      + "        vec2 new_coordinate_half_bottom = mix(hair_texture_coordinate, hair_texture_coordinate_half_bottom, erode_confidence);"
      + "        vec2 new_coordinate_bottom = mix(hair_texture_coordinate, hair_texture_coordinate_bottom, erode_confidence);"
      + "        vec2 new_coordinate_right_bottom = mix(hair_texture_coordinate, hair_texture_coordinate_right_bottom, erode_confidence);"
      + ""
      + "        float alpha_left_bottom = texture2D(hairTexture, new_coordinate_left_bottom).r;"
      + "        float alpha_half_bottom = texture2D(hairTexture, new_coordinate_half_bottom).r;"
      + "        float alpha_bottom = texture2D(hairTexture, new_coordinate_bottom).r;"
      + "        float alpha_right_bottom = texture2D(hairTexture, new_coordinate_right_bottom).r;"
      + "        float erode_alpha = min(min(min(alpha, alpha_left_bottom), min(alpha_bottom, alpha_right_bottom)), alpha_half_bottom);"
      + "        float adaptive_erode_alpha = mix(alpha, erode_alpha, erode_ratio);"
      + "        float gamma_alpha;"
      + "        float white_ratio = min(1.0, max(0.0, (gray - median_gray) / max(1.0 - median_gray, 0.001)));"
      + ""
      + "        float gamma;"
      + "        vec3 dst[4];"
      + "        dst[0] = vec3(0.0, 0.0, 0.0);"
      + "        dst[1] = vec3(0.0, 0.0, 0.0);"
      + "        dst[2] = vec3(0.0, 0.0, 0.0);"
      + "        dst[3] = vec3(0.0, 0.0, 0.0);"
      + ""
      + "        for (int i = 0; i < 2; i++)"
      + "        {"
      + "            float texture_pos = (float(i)*(1.0/float(2 * max_target_color_count)) + float(i+1)*(1.0/float(2 * max_target_color_count)))/2.0;"
      + "            gamma = texture2D(gammaTexture, vec2(gray, texture_pos)).a;"
      + "            float target_median_gray = texture2D(gammaTexture, vec2(median_gray, texture_pos)).a;"
      + "            float texture_pos_dark = 0.5 + (float(i)*(1.0/float(2 * max_target_color_count)) + float(i+1)*(1.0/float(2 * max_target_color_count)))/2.0;"
      + "            float gamma_dark = texture2D(gammaTexture, vec2(gray, texture_pos_dark)).a;"
      + "            float weight_to_dark = 1.0 - max(min((average_source_gray - quantile_25_gray) / (median_gray - quantile_25_gray + flt_epsilon), 1.0), 0.0);"
      + ""
      + "            float diff_source_target = abs(target_median_gray - median_gray);"
      + "            weight_to_dark = weight_to_dark * (min(max((0.471 - diff_source_target) / 0.392, 0.0), 1.0));"
      + "            weight_to_dark = weight_to_dark * (min(max((0.784 - target_median_gray) / 0.392, 0.0), 1.0));"
      + ""
      + "            gamma = mix(gamma, gamma_dark, weight_to_dark);"
      + ""
      + "            if (use_ymk_algorithm != 0 || salon_mode_only_boundary_improvement > 0.5)"
      + "            {"
      + "                gamma_alpha = bound_gradient_alpha;"
      + "            }"
      + "            else"
      + "            {"
      + "                gamma_alpha = adaptive_erode_alpha;"
      + "            }"
      + ""
      + "            if (use_ymk_algorithm != 0)"
      + "            {"
      + "                float gamma_alpha_reduce_weight;"
      + "                gamma_alpha_reduce_weight = smoothstep(0.2 * hair_width, 0.5 * hair_width + flt_epsilon, hair_texture_coordinate.y - hair_top.y);"
      + "                float dist_h = min(min(abs(target_h[i] - skin_h), abs((target_h[i] + 6.0) - skin_h)), abs((target_h[i] - 6.0) - skin_h));"
      + "                gamma_alpha_reduce_weight = gamma_alpha_reduce_weight * 0.85 * (1.0 - min(dist_h / 0.75, 1.0) * min(max(1.0 - (0.6 - target_s[i]) / 0.3, 0.2), 1.0));"
      + "                gamma_alpha_reduce_weight = gamma_alpha_reduce_weight * (1.0 - max(min((target_l[i] - skin_l - 0.25) * 5.0, 1.0), 0.0));"
      + "                gamma_alpha = mix(gamma_alpha, alpha, gamma_alpha_reduce_weight);"
      + "            }"
      
      + "            gamma = mix(gray, gamma, gamma_alpha * alpha_adjuster[i]);"
      + ""
      + "            if (use_ymk_algorithm != 0 && target_median_gray > median_gray)"
      + "            {"
      + "                float compress_ratio = 0.5;"
      + "                float target_gray_bound;"
      + "                if (i == 0)"
      + "                    target_gray_bound = mix(median_gray, average_target_gray.r, alpha_adjuster[i]);"
      + "                else if (i == 1)"
      + "                    target_gray_bound = mix(median_gray, average_target_gray.g, alpha_adjuster[i]);"
      + "                else if (i == 2)"
      + "                    target_gray_bound = mix(median_gray, average_target_gray.b, alpha_adjuster[i]);"
      + "                else"
      + "                    target_gray_bound = mix(median_gray, average_target_gray.a, alpha_adjuster[i]);"
      + "                if (gamma > target_gray_bound)"
      + "                {"
      + "                    float gamma_boundary = mix(gamma, max(gray, target_gray_bound), compress_ratio);"
      + "                    float boundary_weight = alpha - out_bound_gradient_value;"
      + "                    gamma = mix(gamma, gamma_boundary, boundary_weight);"
      + "                }"
      + "            }"
      + ""
      + "            float alpha_reduce_weight = smoothstep(0.2 * hair_width, 0.66 * hair_width + flt_epsilon, hair_texture_coordinate.y - hair_top.y) * 0.5 + 0.25;"
      + "            alpha_reduce_weight = alpha_reduce_weight * min(target_s[i] * 2.0, 1.0);"
      + "            if (use_ymk_algorithm == 0)"
      + "                alpha_reduce_weight = 0.0;"
      + "            float reduced_erode_alpha = mix(adaptive_erode_alpha, min(adaptive_erode_alpha, gamma_alpha), alpha_reduce_weight);"
      + "            dst[i] = texture2D(gammaTexture, vec2(gamma, texture_pos)).rgb;"
      + "            vec3 shine_rgb; "
      + "            shine_rgb = texture2D(shineTexture, vec2(gamma, texture_pos)).rgb;"
      + "            float enhance_ratio = shine_ratio[i] * white_ratio * alpha;"
      + "            dst[i] = mix(dst[i], shine_rgb, enhance_ratio);"
      + "            dst[i] = mix(source, dst[i], alpha_adjuster[i] * reduced_erode_alpha);"
      + ""
      + "            vec3 shine_y;"
      + ""
      + "            shine_y = vec3(texture2D(shineTexture, vec2(dst[i].r, texture_pos)).a,"
      + "                            texture2D(shineTexture, vec2(dst[i].g, texture_pos)).a,"
      + "                            texture2D(shineTexture, vec2(dst[i].b, texture_pos)).a);"
      + "            float adjust_scale;"
      + "            float mapped_gray;"
      + "            if (multi_color_hair_dye_mode == -1 || multi_color_hair_dye_mode == 0)"
      + "            {"
      + "                dst[i] = mix(dst[i], shine_y, alpha_shine);"
      + "            }"
      + "            else if (multi_color_hair_dye_mode == 1)"
      + "            {"
      + "                if (target_color_count == 2)"
      + "                {"
      + "                    dst[i] = mix(dst[i], shine_y, alpha_shine);"
      + "                }"
      + "                else"
      + "                {"
      + "                    if (gray < threshold_gray)"
      + "                    {"
      + "                        mapped_gray = (gray - threshold_gray) * 0.5 / (threshold_gray);"
      + "                        adjust_scale = 1.0 / (1.0 + exp(-5.0 * mapped_gray));"
      + "                        adjust_scale = adjust_scale * threshold_gray / 0.5;"
      + "                        dst[i] = mix(dst[i], shine_y*(1.0 - (gray - adjust_scale)), alpha_shine);"
      + "                    }"
      + "                    else"
      + "                    {"
      + "                        mapped_gray = (gray - threshold_gray) * 0.5 / (1.0 - threshold_gray);"
      + "                        adjust_scale = 1.0 / (1.0 + exp(-5.0 * mapped_gray));"
      + "                        adjust_scale = (adjust_scale - 0.5) * (1.0 - threshold_gray) / 0.5;"
      + "                        dst[i] = mix(dst[i], shine_y*(1.0 + adjust_scale), alpha_shine);"
      + "                    }"
      + "                }"
      + "            }"
      + "        }"
      + ""
      + "        gl_FragColor = vec4(dst[0] * weight[0] + dst[1] * weight[1], 1.0);"
      + ""
      + "        if (multi_color_hair_dye_mode == 2)"
      + "        {"
      + "            vec2 hair_full_color_coordinate = (hair_texture_coordinate - hair_top) / max(vec2(0.001), (hair_bottom - hair_top));"
      + "            vec3 background = texture2D(hair_full_color_texture, hair_full_color_coordinate).rgb;"
      + "            "
      + "            float s_l = (source.r + source.g + source.b) / 3.0;"
      + "            vec3 s_c = source.rgb - vec3(s_l);"

      + "            float b_l = (background.r + background.g + background.b) / 3.0;"
      + "            vec3 b_c = background.rgb - vec3(b_l);"
      + "            "
      + "            float gamma = texture2D(gammaTexture, vec2(s_l, 0.0)).a;"
      + "            gamma = mix(s_l, gamma, alpha);"
      + "            "
      + "            float res_l = mix(gamma, b_l, alpha / 5.0);"
      + "            vec3 res_c = mix(s_c, b_c, 2.0 * alpha / 3.0);"
      + "            "
      + "            vec3 result = vec3(res_l) + res_c.rgb;"
      + "            gl_FragColor = vec4(result, 1.0);"
      + "            return;"
      + "        }"
      + "    }"
      + " }";
  /**
   * Four (u, v) pairs in the order (0,0), (1,0), (0,1), (1,1), eight floats in all.
   * rotateTextureCoords permutes these pairs, and updatePeltaRelData writes the result into
   * textureCoordBuffer for input_hair_texture_coordinate.
   */
  public static final float TEXTURE_COORDINATES[] = {
                                                      0.0f, 0.0f,
                                                      1.0f, 0.0f,
                                                      0.0f, 1.0f, 
                                                      1.0f, 1.0f};

  // Accessors used by the uniform uploads queued on the draw thread.
  public static int getTargetColorLocation(CLMakeupLivePeltaRelFilter makeup)
  {
    return makeup.targetColorLocation;
  }
  public static int getAlphaAdjusterLocation(CLMakeupLivePeltaRelFilter makeup)
  {
    return makeup.alphaAdjusterLocation;
  }
  public static int getShineRatioLocation(CLMakeupLivePeltaRelFilter makeup)
  {
    return makeup.shineRatioLocation;
  }
  public static int getTargetHLocation(CLMakeupLivePeltaRelFilter makeup)
  {
    return makeup.targetHLocation;
  }
  public static int getTargetSLocation(CLMakeupLivePeltaRelFilter makeup)
  {
    return makeup.targetSLocation;
  }
  public static int getTargetLLocation(CLMakeupLivePeltaRelFilter makeup)
  {
    return makeup.targetLLocation;
  }
  /**
   * Uniform locations filled by onInit from glGetUniformLocation, which returns -1 for a name that
   * is not an active uniform of the linked program.
   */
  public int centerXLocation;
  public int centerYLocation;
  public int backgroundImageWidthLocation;
  public int backgroundImageHeightLocation;
  public int hairWidthLocation;
  public int hairHeightLocation;
  public int medianGrayLocation;
  public int quantile25GrayLocation;
  /**
   * Locations of the four-entry uniform arrays; they are written only by the runOnDraw tasks in
   * updatePeltaRelData, which read them through the static accessors.
   */
  public int targetColorLocation;
  public int alphaAdjusterLocation;
  public int shineRatioLocation;
  public int shineAlphaJumpStepXLocation;
  public int shineAlphaJumpStepYLocation;
  public int kernelRadiusLocation;
  public int salonModeBoundaryLocation;
  public int pixelStepLocation;
  public int jumpPixelStepLocation;
  public int maskCenterLocation;
  public int hairTopLocation;
  public int hairBottomLocation;
  public int hairOmbreYLocation;
  public int hairOmbreRangeLocation;
  public int targetColorCountLocation;
  public int hairOmbreMappingRangeLocation;
  /**
   * updatePeltaRelData sets these with width and height swapped when m_rotation is 90 or 270.
   */
  public int frameWidthLocation;
  public int frameHeightLocation;
  public int algorithmIndexLocation;
  public int useYmkAlgorithmLocation;
  public int multiColorPeltaRelModeLocation;
  public int hairPurepigmentsRatioLocation;
  public int hairPurepigmentsSilknessLocation;
  public int targetHLocation;
  public int targetSLocation;
  public int targetLLocation;
  public int skinHLocation;
  public int skinLLocation;
  public int hairFullColorTextureLocation;

  /**
   * Sampler locations; onDrawArraysPre sets each one to the index of the texture unit its texture
   * is bound to, not to the texture id.
   */
  public int hairTextureLocation;
  public int hairPostProcessedLocation;
  public int gammaTextureLocation;
  public int hairLocalSmoothedYLocation;
  public int shineTextureLocation;
  /**
   * Texture names from onInit; -1 means not yet created or already deleted, and onDrawArraysPre
   * skips binding any texture whose id is -1.
   */
  public int hairTextureId = -1;
  public int hairPostProcessedTextureId = -1;
  public int hairAverageGrayTextureId = -1;
  public int gammaTextureId = -1;
  public int localSmoothedYTextureId = -1;
  public int shineTextureId = -1;
  public int hairFullColorTextureId = -1;
  /**
   * This must match PeltaRelData.m_max_target_color_count, because the gamma and shine tables and
   * their sub-image uploads are sized from it.
   */
  public int lutRows = 4;
  /**
   * Monitor held by updatePeltaRelData for its whole body and by onDrawArraysPre while binding. It
   * is public, so other code can synchronize on the same object.
   */
  public Object lock = new Object();
  public int hairAverageGrayLocation;

  /**
   * Base orientation for rotateTextureCoords; a frame whose m_rotation equals this value keeps the
   * coordinates in their original order.
   */
  public int rotation = 90;
  
  public int hairTextureCoordLocation;
  /**
   * Feeds input_hair_texture_coordinate; it holds zeros until the first updatePeltaRelData writes
   * rotated coordinates into it.
   */
  public FloatBuffer textureCoordBuffer;
  /**
   * Size of the storage currently allocated for the hair mask texture. When the next mask has the
   * same size, updatePeltaRelData rewrites it with glTexSubImage2D instead of reallocating, and
   * the starting value 0 forces glTexImage2D on the first upload.
   */
  public int cachedSegmentMapWidth  = 0;
  public int cachedSegmentMapHeight = 0;
  /**
   * Size last allocated for the smoothed luminance texture; it is 4 x 4 after a null map.
   */
  public int cachedSmoothedYMapWidth  = 0;
  public int cachedSmoothedYMapHeight = 0;

  public CLMakeupLivePeltaRelFilter()
  {
    super(VERTEX_SHADER, FRAGMENT_SHADER);
    // TEXTURE_COORDINATES.length * 4 bytes, which is 32 bytes for eight floats. The buffer is
    // direct because glVertexAttribPointer reads client memory at draw time, and native order lets
    // GL read the floats as the CPU wrote them.
    textureCoordBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
  }

  /**
   * Points input_hair_texture_coordinate at textureCoordBuffer and binds each live auxiliary
   * texture to a fixed unit: 1 mask, 2 gamma, 3 smoothed luminance, 4 shine, 5 average target
   * gray, 6 post-processed mask, 7 full-color image. Unit 0 is not touched here.
   */
  @Override
  public void onDrawArraysPre()
  {
    // This lock is shared with updatePeltaRelData. Texture ids and the coordinate buffer are then
    // never read while an update is replacing them.
    synchronized (lock)
    {
      // Two floats per vertex with stride 0, so the pairs are tightly packed. The buffer must be
      // at position 0 when this runs, which updatePeltaRelData restores after each write.
      GLES20.glVertexAttribPointer(hairTextureCoordLocation,2,GLES20.GL_FLOAT,false,0,textureCoordBuffer);
      GLES20.glEnableVertexAttribArray(hairTextureCoordLocation);
      
      if (hairTextureId != -1)
      {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hairTextureId);
        // The integer given to the sampler has to match the GL_TEXTUREn unit activated just above,
        // or the shader samples the wrong texture.
        GLES20.glUniform1i(hairTextureLocation, 1);
      }

      if (gammaTextureId != -1)
      {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gammaTextureId);
        GLES20.glUniform1i(gammaTextureLocation, 2);
      }

      if (localSmoothedYTextureId != -1)
      {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, localSmoothedYTextureId);
        GLES20.glUniform1i(hairLocalSmoothedYLocation, 3);
      }

      if (shineTextureId != -1)
      {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shineTextureId);
        GLES20.glUniform1i(shineTextureLocation, 4);
      }

      if (hairPostProcessedTextureId != -1)
      {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hairPostProcessedTextureId);
        GLES20.glUniform1i(hairPostProcessedLocation, 6);
      }
      
      if (hairAverageGrayTextureId != -1)
      {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hairAverageGrayTextureId);
        GLES20.glUniform1i(hairAverageGrayLocation, 5);
      }
      // Unit 7 feeds only the multi_color_hair_dye_mode 2 branch of the shader.
      if (hairFullColorTextureId != -1)
      {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hairFullColorTextureId);
        GLES20.glUniform1i(hairFullColorTextureLocation, 7);
      }
    }
  }

  /**
   * Runs super.onInit before any getProgram() lookup. It then caches the attribute and uniform
   * locations, creates seven auxiliary textures with linear filtering and edge clamping, and sets
   * algorithm_index to 0.
   */
  @Override
  public void onInit()
  {
    super.onInit();

    // An attribute location, not a uniform; onDrawArraysPre feeds it from textureCoordBuffer on
    // every bind.
    hairTextureCoordLocation = GLES20.glGetAttribLocation(getProgram(), "input_hair_texture_coordinate");

    hairTextureLocation = GLES20.glGetUniformLocation(getProgram(), "hairTexture");
    hairPostProcessedLocation = GLES20.glGetUniformLocation(getProgram(), "hairPostProcessed");
    hairAverageGrayLocation = GLES20.glGetUniformLocation(getProgram(), "hairAverageGray");
    gammaTextureLocation = GLES20.glGetUniformLocation(getProgram(), "gammaTexture");
    hairLocalSmoothedYLocation = GLES20.glGetUniformLocation(getProgram(), "hairLocalSmoothedY");
    shineTextureLocation = GLES20.glGetUniformLocation(getProgram(), "shineTexture");

    centerXLocation = GLES20.glGetUniformLocation(getProgram(), "center_x");
    centerYLocation = GLES20.glGetUniformLocation(getProgram(), "center_y");
    backgroundImageWidthLocation = GLES20.glGetUniformLocation(getProgram(), "background_image_width");
    backgroundImageHeightLocation = GLES20.glGetUniformLocation(getProgram(), "background_image_height");
    hairWidthLocation = GLES20.glGetUniformLocation(getProgram(), "hair_width");
    hairHeightLocation = GLES20.glGetUniformLocation(getProgram(), "hair_height");
    medianGrayLocation = GLES20.glGetUniformLocation(getProgram(), "median_gray");
    quantile25GrayLocation = GLES20.glGetUniformLocation(getProgram(), "quantile_25_gray");

    targetColorLocation = GLES20.glGetUniformLocation(getProgram(), "target_color");
    alphaAdjusterLocation = GLES20.glGetUniformLocation(getProgram(), "alpha_adjuster");
    shineRatioLocation = GLES20.glGetUniformLocation(getProgram(), "shine_ratio");
    shineAlphaJumpStepXLocation = GLES20.glGetUniformLocation(getProgram(), "shine_alpha_jump_step_x");
    shineAlphaJumpStepYLocation = GLES20.glGetUniformLocation(getProgram(), "shine_alpha_jump_step_y");

    kernelRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "kernel_radius");
    salonModeBoundaryLocation = GLES20.glGetUniformLocation(getProgram(), "salon_mode_only_boundary_improvement");

    pixelStepLocation = GLES20.glGetUniformLocation(getProgram(), "pixel_step");
    jumpPixelStepLocation = GLES20.glGetUniformLocation(getProgram(), "jump_pixel_step");
    maskCenterLocation = GLES20.glGetUniformLocation(getProgram(), "mask_center");
    hairTopLocation = GLES20.glGetUniformLocation(getProgram(), "hair_top");
    hairBottomLocation = GLES20.glGetUniformLocation(getProgram(), "hair_bottom");
    hairOmbreYLocation = GLES20.glGetUniformLocation(getProgram(), "hair_ombre_y");
    hairOmbreRangeLocation = GLES20.glGetUniformLocation(getProgram(), "hair_ombre_range");
    targetColorCountLocation = GLES20.glGetUniformLocation(getProgram(), "target_color_count");
    hairOmbreMappingRangeLocation = GLES20.glGetUniformLocation(getProgram(), "hair_ombre_mapping_range");
    frameWidthLocation = GLES20.glGetUniformLocation(getProgram(), "frame_width");
    frameHeightLocation = GLES20.glGetUniformLocation(getProgram(), "frame_height");
    useYmkAlgorithmLocation = GLES20.glGetUniformLocation(getProgram(), "use_ymk_algorithm");
    hairPurepigmentsRatioLocation = GLES20.glGetUniformLocation(getProgram(), "hair_purepigments_ratio_value");
    hairPurepigmentsSilknessLocation = GLES20.glGetUniformLocation(getProgram(), "hair_purepigments_silkness");
    multiColorPeltaRelModeLocation = GLES20.glGetUniformLocation(getProgram(), "multi_color_hair_dye_mode");
    targetHLocation = GLES20.glGetUniformLocation(getProgram(), "target_h");
    targetSLocation = GLES20.glGetUniformLocation(getProgram(), "target_s");
    targetLLocation = GLES20.glGetUniformLocation(getProgram(), "target_l");
    skinHLocation = GLES20.glGetUniformLocation(getProgram(), "skin_h");
    skinLLocation = GLES20.glGetUniformLocation(getProgram(), "skin_l");
    hairFullColorTextureLocation = GLES20.glGetUniformLocation(getProgram(), "hair_full_color_texture");

    {
      // Seven names from a single call; the order below fixes which id each field receives.
      // CLAMP_TO_EDGE keeps linear lookups at u or v of 0 or 1 from blending with the opposite
      // edge.
      int[] textures = new int[7];
      GLES20.glGenTextures(textures.length, textures, 0);

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      // No storage is allocated yet; updatePeltaRelData allocates the mask texture with
      // glTexImage2D on its first upload.
      hairTextureId = textures[0];

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      // Height 2*lutRows gives the normal and dark curve rows the shader expects. lutRows must
      // stay equal to PeltaRelData.m_max_target_color_count so the byte tables fit.
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 2*lutRows, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      gammaTextureId = textures[1];

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[2]);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      localSmoothedYTextureId = textures[2];

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[3]);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      // Storage is allocated here with null data because updatePeltaRelData fills this texture and
      // the gamma texture only with glTexSubImage2D, which needs existing storage at least 256
      // wide and lutRows or 2*lutRows tall.
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, lutRows, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      shineTextureId = textures[3];

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[4]);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      hairAverageGrayTextureId = textures[4];
      
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[5]);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      hairPostProcessedTextureId = textures[5];

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[6]);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      hairFullColorTextureId = textures[6];
    }

    algorithmIndexLocation = GLES20.glGetUniformLocation(getProgram(), "algorithm_index");
    setAlgorithmIndex(0);

  }

  @Override
  public void onInitialized()
  {
    super.onInitialized();
  }

  @Override
  public void runPendingOnDrawTasks()
  {
    super.runPendingOnDrawTasks();
  }

  /**
   * Runs the base cleanup, then deletes the seven auxiliary textures one at a time. Each id is set
   * to -1 afterwards, so a later onDrawArraysPre binds none of them.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    GLES20.glDeleteTextures(1, new int[] {
        hairTextureId
    }, 0);

    hairTextureId = -1;

    GLES20.glDeleteTextures(1, new int[] {
        hairPostProcessedTextureId
    }, 0);

    hairPostProcessedTextureId = -1;
    
    GLES20.glDeleteTextures(1, new int[] {
        hairAverageGrayTextureId
    }, 0);
    
    hairAverageGrayTextureId = -1;

    GLES20.glDeleteTextures(1, new int[] {
        gammaTextureId
    }, 0);

    gammaTextureId = -1;

    GLES20.glDeleteTextures(1, new int[] {
        localSmoothedYTextureId
    }, 0);

    localSmoothedYTextureId = -1;

    GLES20.glDeleteTextures(1, new int[] {
        shineTextureId
    }, 0);

    shineTextureId = -1;

    GLES20.glDeleteTextures(1,  new int[] {
        hairFullColorTextureId
    }, 0);

    hairFullColorTextureId = -1;
  }

  /**
   * Holder for one frame's analysis output and the dye settings. The color, gray, alpha adjuster,
   * shine ratio and pure pigments ratio integers are on a 0..255 scale, and updatePeltaRelData
   * divides them by 255.
   */
  public static class PeltaRelData
  {
    /**
     * Length of every per-color array. The shader declares target_color, alpha_adjuster,
     * shine_ratio, target_h, target_s and target_l with 4 entries, and updatePeltaRelData uploads
     * exactly this many.
     */
    public final static int            m_max_target_color_count     = 4;
    public int[]                       m_target_color_r             = new int[m_max_target_color_count];
    public int[]                       m_target_color_g             = new int[m_max_target_color_count];
    public int[]                       m_target_color_b             = new int[m_max_target_color_count];
    public int[]                       m_alpha_adjuster             = new int[m_max_target_color_count];
    public int[]                       m_shine_ratio                = new int[m_max_target_color_count];
    /**
     * The shader compares m_target_h with m_skin_h on a circular scale of period 6. m_target_s and
     * m_target_l change the result only when m_use_ymk_algorithm is non-zero.
     */
    public float[]                     m_target_h                   = new float[m_max_target_color_count];
    public float[]                     m_target_s                   = new float[m_max_target_color_count];
    public float[]                     m_target_l                   = new float[m_max_target_color_count];
    /**
     * 256 * 4 * 2 RGBA texels, or 8192 bytes, laid out row by row as 256 columns by 8 rows to
     * match the glTexSubImage2D upload.
     */
    public byte[]                      m_gamma_table                = new byte[256 * m_max_target_color_count * 2 * 4];
    public byte[]                      m_misc_tables                = new byte[256 * 4];
    /**
     * 256 * 4 RGBA texels, or 4096 bytes: 256 columns by 4 rows, one row per target slot.
     */
    public byte[]                      m_shine_table                = new byte[256 * m_max_target_color_count * 4];
    public boolean                     m_is_enabled                 = false;
    /**
     * Frame orientation in degrees. It is compared with the filter's base rotation to reorder the
     * hair coordinates, and a value of 90 or 270 swaps the frame width and height uniforms.
     */
    public int                         m_rotation                   = 90;
    public boolean                     m_is_flip                    = false;
    /**
     * Size of the analyzed frame in pixels. It divides the ROI to get center_x and center_y, so a
     * zero size makes those floats Infinity or NaN.
     */
    public int                         m_analyzing_frame_width;
    public int                         m_analyzing_frame_height;
    /**
     * One byte per mask pixel, m_segment_map_width by m_segment_map_height. The post-processed map
     * uses four bytes per pixel, and the shader reads its r, g and b into bound_gradient_alpha,
     * out_bound_gradient_value and average_source_gray.
     */
    public byte[]                      m_segment_map_data;
    public byte[]                      m_post_processed_map_data;
    public byte[]                      m_average_target_gray_map_data;
    public byte[]                      m_local_smoothed_y_map_data;
    int                                m_segment_map_width;
    int                                m_segment_map_height;
    int                                m_average_target_gray_map_width;
    int                                m_average_target_gray_map_height;
    /**
     * Hair region in analyzed-frame pixels; its center and size feed center_x, center_y,
     * hair_width and hair_height.
     */
    public int                         m_roi_x;
    public int                         m_roi_y;
    public int                         m_roi_width;
    public int                         m_roi_height;
    /**
     * The shader's erosion confidence is 0.25 plus the gray difference from the median beyond
     * 0.03, capped at 0.05, divided by 0.1. A difference of 0.05 gives 0.45, and 0.08 or more
     * gives 0.75. Target grays from 0.35 to 0.40 raise it toward 1, which moves the erosion
     * samples to their full pixel_step offset.
     */
    public int                         m_median_gray;
    public int                         m_quantile_25_gray;
    public boolean                     m_salon_mode_only_boundary_improvement;
    public int                         m_target_color_count;
    /**
     * Normalized mask coordinates. hair_top and hair_bottom bound the region for the ombre split,
     * the ymk fades and the mode 2 image lookup.
     */
    public float                       m_mask_center_x;
    public float                       m_mask_center_y;
    public float                       m_hair_top_x;
    public float                       m_hair_top_y;
    public float                       m_hair_bottom_x;
    public float                       m_hair_bottom_y;
    /**
     * hair_ombre_y is the split line in mask coordinates. For two colors, hair_ombre_mapping_range
     * also bounds weight[0] to between (1 - range) / 2 and 1 - (1 - range) / 2, so a range of 0.6
     * gives 0.2..0.8.
     */
    public float                       m_hair_ombre_y;
    public float                       m_hair_ombre_range;
    public float                       m_hair_ombre_mapping_range;
    public int                         m_use_ymk_algorithm;
    /**
     * Modes -1 and 0 apply shine the same way. Mode 1 adds edge-aware smoothing and, with two
     * colors, a split by smoothed luminance. Mode 2 replaces the result with the full-color image
     * blend.
     */
    public int                         m_multi_color_hair_dye_mode;
    /**
     * Scaled to 0..1. In mode 1 with two colors it is the smoothed luminance at which weight[0]
     * crosses 0.5, blending over 0.1 on either side.
     */
    public int                         m_hair_purepigments_ratio_value;
    /**
     * Scales how strongly mode 1 replaces a pixel with the mask-weighted average of itself and its
     * four jump neighbors.
     */
    public float                       m_hair_purepigments_silkness;
    public float                       m_skin_h;
    public float                       m_skin_l;
    
    /**
     * Returns at once when the size is unchanged, keeping the existing arrays and their contents.
     * Otherwise it replaces all four arrays with new zeroed ones. For example, 160 x 120 gives
     * 19200 bytes for each single-channel map and 76800 for the post-processed map. A first call
     * with 0 x 0 returns early and leaves the arrays null.
     */
    public void AllocByteArray(int p_width, int p_height)
    {
      if((m_segment_map_width==p_width)&&(m_segment_map_height==p_height))
        return;
      
      m_segment_map_width  = p_width;
      m_segment_map_height = p_height;
      m_segment_map_data   = new byte[m_segment_map_width*m_segment_map_height];
      m_post_processed_map_data = new byte[m_segment_map_width*m_segment_map_height*4];
      m_average_target_gray_map_data = new byte[m_segment_map_width*m_segment_map_height];
      m_local_smoothed_y_map_data = new byte[m_segment_map_width*m_segment_map_height];
    }
    
    /**
     * Copies every field of p_other into this instance. Map arrays of matching length are
     * overwritten in place with System.arraycopy, and other lengths are replaced by a clone, so
     * the contents are copied rather than p_other's array objects adopted.
     */
    public void Copy(PeltaRelData p_other)
    {
      m_is_enabled = p_other.m_is_enabled;
      m_rotation   = p_other.m_rotation;
      m_is_flip    = p_other.m_is_flip;
      
      m_analyzing_frame_width  = p_other.m_analyzing_frame_width;
      m_analyzing_frame_height = p_other.m_analyzing_frame_height;
      
      // A null map in p_other leaves this instance's map untouched rather than clearing it.
      if(p_other.m_segment_map_data!=null)
      {
        if((m_segment_map_data!=null)&&(p_other.m_segment_map_data.length==m_segment_map_data.length))
          System.arraycopy(p_other.m_segment_map_data, 0, m_segment_map_data, 0, m_segment_map_data.length);
        else
          m_segment_map_data = p_other.m_segment_map_data.clone();
      }
      
      if(p_other.m_post_processed_map_data!=null)
      {
        if((m_post_processed_map_data!=null)&&(p_other.m_post_processed_map_data.length==m_post_processed_map_data.length))
          System.arraycopy(p_other.m_post_processed_map_data, 0, m_post_processed_map_data, 0, m_post_processed_map_data.length);
        else
          m_post_processed_map_data = p_other.m_post_processed_map_data.clone();
      }
      
      if(p_other.m_average_target_gray_map_data!=null)
      {
        if((m_average_target_gray_map_data!=null)&&(p_other.m_average_target_gray_map_data.length==m_average_target_gray_map_data.length))
          System.arraycopy(p_other.m_average_target_gray_map_data, 0, m_average_target_gray_map_data, 0, m_average_target_gray_map_data.length);
        else
          m_average_target_gray_map_data = p_other.m_average_target_gray_map_data.clone();
      }

      if(p_other.m_local_smoothed_y_map_data!=null)
      {
        if((m_local_smoothed_y_map_data!=null)&&(p_other.m_local_smoothed_y_map_data.length==m_local_smoothed_y_map_data.length))
          System.arraycopy(p_other.m_local_smoothed_y_map_data, 0, m_local_smoothed_y_map_data, 0, m_local_smoothed_y_map_data.length);
        else
          m_local_smoothed_y_map_data = p_other.m_local_smoothed_y_map_data.clone();
      }
      
      m_segment_map_width  = p_other.m_segment_map_width;
      m_segment_map_height = p_other.m_segment_map_height;
      
      m_average_target_gray_map_width = p_other.m_average_target_gray_map_width;
      m_average_target_gray_map_height = p_other.m_average_target_gray_map_height;
      
      m_roi_x      = p_other.m_roi_x;
      m_roi_y      = p_other.m_roi_y;
      m_roi_width  = p_other.m_roi_width;
      m_roi_height = p_other.m_roi_height;
      m_median_gray = p_other.m_median_gray;
      m_quantile_25_gray = p_other.m_quantile_25_gray;

      System.arraycopy(p_other.m_target_color_r, 0, m_target_color_r, 0, m_target_color_r.length);
      System.arraycopy(p_other.m_target_color_g, 0, m_target_color_g, 0, m_target_color_g.length);
      System.arraycopy(p_other.m_target_color_b, 0, m_target_color_b, 0, m_target_color_b.length);
      System.arraycopy(p_other.m_alpha_adjuster, 0, m_alpha_adjuster, 0, m_alpha_adjuster.length);
      System.arraycopy(p_other.m_shine_ratio, 0, m_shine_ratio, 0, m_shine_ratio.length);
      
      m_salon_mode_only_boundary_improvement = p_other.m_salon_mode_only_boundary_improvement;

      m_mask_center_x              = p_other.m_mask_center_x;
      m_mask_center_y              = p_other.m_mask_center_y;
      m_hair_top_x                 = p_other.m_hair_top_x;
      m_hair_top_y                 = p_other.m_hair_top_y;
      m_hair_bottom_x              = p_other.m_hair_bottom_x;
      m_hair_bottom_y              = p_other.m_hair_bottom_y;
      m_hair_ombre_y               = p_other.m_hair_ombre_y;
      m_hair_ombre_range           = p_other.m_hair_ombre_range;
      m_target_color_count         = p_other.m_target_color_count;
      m_hair_ombre_mapping_range   = p_other.m_hair_ombre_mapping_range;
      m_use_ymk_algorithm          = p_other.m_use_ymk_algorithm;
      m_hair_purepigments_ratio_value = p_other.m_hair_purepigments_ratio_value;
      m_hair_purepigments_silkness = p_other.m_hair_purepigments_silkness;
      m_multi_color_hair_dye_mode  = p_other.m_multi_color_hair_dye_mode;

      System.arraycopy(p_other.m_target_h, 0, m_target_h, 0, m_target_h.length);
      System.arraycopy(p_other.m_target_s, 0, m_target_s, 0, m_target_s.length);
      System.arraycopy(p_other.m_target_l, 0, m_target_l, 0, m_target_l.length);
      
      m_skin_h                     = p_other.m_skin_h;
      m_skin_l                     = p_other.m_skin_l;
      
      System.arraycopy(p_other.m_gamma_table, 0, m_gamma_table, 0, m_gamma_table.length);
      
      System.arraycopy(p_other.m_misc_tables, 0, m_misc_tables, 0, m_misc_tables.length);
      System.arraycopy(p_other.m_shine_table, 0, m_shine_table, 0, m_shine_table.length);
    }
  }

  // Reorders the quad's texture coordinates for the given rotation relative to the filter's base rotation.
  public float[] rotateTextureCoords(float[] texture_coords, int rotation)
  {
    // Each case permutes whole (u, v) pairs and returns a new array, leaving the input unchanged.
    // With base rotation 90, a frame rotation of 0 takes the first case, 270 the second, 180 the
    // third, and 90 or any unmatched value such as 45 keeps the original order. texture_coords
    // needs at least eight entries.
    float[] new_texture_coords;

    if (rotation == (this.rotation + 270) % 360)
    {
      // Vertex order 2, 0, 3, 1; applied to TEXTURE_COORDINATES this gives (0,1), (0,0), (1,1),
      // (1,0).
      new_texture_coords = new float[] {
          texture_coords[4], texture_coords[5],
          texture_coords[0], texture_coords[1],
          texture_coords[6], texture_coords[7], 
          texture_coords[2], texture_coords[3]
          };
    } 
    else if (rotation == (this.rotation + 180) % 360)
    {
      // Vertex order 3, 2, 1, 0, reversing both axes: (1,1), (0,1), (1,0), (0,0).
      new_texture_coords = new float[] {
          texture_coords[6], texture_coords[7],
          texture_coords[4], texture_coords[5],
          texture_coords[2], texture_coords[3], 
          texture_coords[0], texture_coords[1]
          };
    } 
    else if (rotation == (this.rotation + 90) % 360)
    {
      // Vertex order 1, 3, 0, 2: (1,0), (1,1), (0,0), (0,1).
      new_texture_coords = new float[] {
          texture_coords[2], texture_coords[3],
          texture_coords[6], texture_coords[7],
          texture_coords[0], texture_coords[1], 
          texture_coords[4], texture_coords[5]
          };
    } 
    else
    {
      // Same order as the input, still in a new array.
      new_texture_coords = new float[] {
          texture_coords[0], texture_coords[1],
          texture_coords[2], texture_coords[3],
          texture_coords[4], texture_coords[5], 
          texture_coords[6], texture_coords[7]
          };
    }

    return new_texture_coords;
  }

  /**
   * Uses the location cached in onInit; before onInit runs, algorithmIndexLocation holds its
   * default value 0.
   */
  public void setAlgorithmIndex(int algorithm_index)
  {
    this.setInteger(algorithmIndexLocation, algorithm_index);
  }

  /**
   * Changes only the base used by later rotateTextureCoords calls; textureCoordBuffer keeps its
   * content until the next updatePeltaRelData.
   */
  public void setRotation(int rotation)
  {
    this.rotation = rotation;
  }

  /**
   * Turns one PeltaRelData into shader state. Scalar uniforms go through setFloat, setInteger and
   * setFloatVec2, and the per-color arrays go through queued runOnDraw tasks. The maps and tables
   * are uploaded right away with GL calls, so this needs the GL context current, and onInit must
   * already have created the texture ids.
   */
  public void updatePeltaRelData(final PeltaRelData hair_dye_data)
  {
    synchronized (lock)
    {
      // Region center as a fraction of the frame. For example, m_roi_x 100, width 200 and frame
      // width 640 give (100 + 100) / 640 = 0.3125, and the vertex shader maps that point to 0.5 in
      // the mask.
      float center_x                 = (hair_dye_data.m_roi_x + 0.5f * hair_dye_data.m_roi_width) / hair_dye_data.m_analyzing_frame_width;
      float center_y                 = (hair_dye_data.m_roi_y + 0.5f * hair_dye_data.m_roi_height) / hair_dye_data.m_analyzing_frame_height;

      this.setFloat(centerXLocation, center_x);
      this.setFloat(centerYLocation, center_y);
      // Frame and region sizes stay in pixels because the vertex shader uses only their ratio; 640
      // / 200 stretches one frame unit to 3.2 mask units.
      this.setFloat(backgroundImageWidthLocation, hair_dye_data.m_analyzing_frame_width);
      this.setFloat(backgroundImageHeightLocation, hair_dye_data.m_analyzing_frame_height);
      this.setFloat(hairWidthLocation, hair_dye_data.m_roi_width);
      this.setFloat(hairHeightLocation, hair_dye_data.m_roi_height);
      // Example: m_median_gray 102 becomes 0.4. The shader's pixel gray is (5r + 6g + 5b) / 16, so
      // white is 1.0. white_ratio = (gray - median) / (1 - median), clamped to 0..1, so median 0.4
      // and gray 0.7 give 0.5, which scales the shine color blend.
      this.setFloat(medianGrayLocation, hair_dye_data.m_median_gray / 255.0f);
      // quantile_25_gray sets where the dark curve takes over. weight_to_dark is 1 when the
      // average source gray is at or below it and 0 at the median, so q25 0.2, median 0.4 and
      // average 0.3 give about 0.5 before the two target-distance factors.
      this.setFloat(quantile25GrayLocation, hair_dye_data.m_quantile_25_gray / 255.0f);
      this.setInteger(targetColorCountLocation, hair_dye_data.m_target_color_count);

      // New arrays on every call, so each queued task keeps this update's values even if another
      // update runs before the task does. target_color is packed as r, g, b per slot for
      // glUniform3fv.
      float[] target_color = new float[3*PeltaRelData.m_max_target_color_count];
      float[] alpha_adjuster = new float[PeltaRelData.m_max_target_color_count];
      float[] shine_ratio = new float[PeltaRelData.m_max_target_color_count];
      float[] target_h = new float[PeltaRelData.m_max_target_color_count];
      float[] target_s = new float[PeltaRelData.m_max_target_color_count];
      float[] target_l = new float[PeltaRelData.m_max_target_color_count];
      // All four slots are uploaded whatever m_target_color_count is; the shader's color loop
      // reads slots 0 and 1.
      for (int i = 0; i < PeltaRelData.m_max_target_color_count; ++i)
      {
        // The shader turns each target color into a gray with weights 0.299, 0.587 and 0.114 and
        // mixes the two by weight[0] and weight[1].
        target_color[i*3]   = hair_dye_data.m_target_color_r[i] / 255.0f;
        target_color[i*3+1] = hair_dye_data.m_target_color_g[i] / 255.0f;
        target_color[i*3+2] = hair_dye_data.m_target_color_b[i] / 255.0f;
        // alpha_adjuster[i] scales both the gamma blend and the final fade into the source, so 255
        // gives full strength and 0 leaves the source.
        alpha_adjuster[i] = hair_dye_data.m_alpha_adjuster[i] / 255.0f;
        shine_ratio[i] = hair_dye_data.m_shine_ratio[i] / 255.0f;
        target_h[i] = hair_dye_data.m_target_h[i];
        target_s[i] = hair_dye_data.m_target_s[i];
        target_l[i] = hair_dye_data.m_target_l[i];
      }

      // Each task reads its location through the static accessor only when it runs, so it sees the
      // value onInit stored.
      runOnDraw(new Runnable()
      {
          @Override
          public void run()
          {
            GLES20.glUniform3fv(getTargetColorLocation(CLMakeupLivePeltaRelFilter.this), 
                                PeltaRelData.m_max_target_color_count,
                                FloatBuffer.wrap(target_color));
          }
      });
      runOnDraw(new Runnable()
      {
          @Override
          public void run()
          {
            GLES20.glUniform1fv(getAlphaAdjusterLocation(CLMakeupLivePeltaRelFilter.this), 
                                PeltaRelData.m_max_target_color_count,
                                FloatBuffer.wrap(alpha_adjuster));
          }
      });
      runOnDraw(new Runnable()
      {
          @Override
          public void run()
          {
            GLES20.glUniform1fv(getShineRatioLocation(CLMakeupLivePeltaRelFilter.this), 
                                PeltaRelData.m_max_target_color_count,
                                FloatBuffer.wrap(shine_ratio));
          }
      });
      runOnDraw(new Runnable()
      {
          @Override
          public void run()
          {
            GLES20.glUniform1fv(getTargetHLocation(CLMakeupLivePeltaRelFilter.this), 
                                PeltaRelData.m_max_target_color_count,
                                FloatBuffer.wrap(target_h));
          }
      });
      runOnDraw(new Runnable()
      {
          @Override
          public void run()
          {
            GLES20.glUniform1fv(getTargetSLocation(CLMakeupLivePeltaRelFilter.this), 
                                PeltaRelData.m_max_target_color_count,
                                FloatBuffer.wrap(target_s));
          }
      });
      runOnDraw(new Runnable()
      {
          @Override
          public void run()
          {
            GLES20.glUniform1fv(getTargetLLocation(CLMakeupLivePeltaRelFilter.this), 
                                PeltaRelData.m_max_target_color_count,
                                FloatBuffer.wrap(target_l));
          }
      });
      
      // One mask texel per step, for example 1/160 for a 160-wide mask, so the shine window
      // samples neighboring texels. A zero mask size makes the step Infinity.
      setFloat(shineAlphaJumpStepXLocation, 1.0f/hair_dye_data.m_segment_map_width);
      setFloat(shineAlphaJumpStepYLocation, 1.0f/hair_dye_data.m_segment_map_height);
      // Radius 2 makes the shader take the minimum hair alpha over a 5 x 5 window (25 samples) for
      // alpha_shine, which shrinks the shine area inward from the mask edge.
      setInteger(kernelRadiusLocation, 2);

      // In the ymk path, hue distance wraps with period 6: target 5.5 and skin 0.5 give min(5, 11,
      // 1) = 1. A target lighter than skin_l by 0.45 or more cancels the pull of gamma_alpha back
      // toward raw alpha.
      setFloat(skinHLocation, hair_dye_data.m_skin_h);
      setFloat(skinLLocation, hair_dye_data.m_skin_l);
      
      // The shader treats values above 0.5 as on and then uses the post-processed boundary alpha
      // instead of the eroded alpha for the gamma blend.
      setFloat(salonModeBoundaryLocation, hair_dye_data.m_salon_mode_only_boundary_improvement ? 1.0f : 0.0f);

      // Mask pixels per frame pixel, taken from the longer sides: a 160 x 120 mask of a 640 x 480
      // frame gives 0.25.
      float scale_real_to_segment = (float) Math.max(hair_dye_data.m_segment_map_width, hair_dye_data.m_segment_map_height) / Math.max(hair_dye_data.m_analyzing_frame_width, hair_dye_data.m_analyzing_frame_height);
      // pixel_step places the erosion samples toward +y. With scale 0.25 and a 160 x 120 mask, the
      // ymk step is (0.00625, 0.01667) and the other is half that, (0.003125, 0.00833).
      if (hair_dye_data.m_use_ymk_algorithm != 0)
        setFloatVec2(pixelStepLocation, new float[] {scale_real_to_segment * 4.0f / hair_dye_data.m_segment_map_width, scale_real_to_segment * 8.0f / hair_dye_data.m_segment_map_height});
      else
        setFloatVec2(pixelStepLocation, new float[] {scale_real_to_segment * 2.0f / hair_dye_data.m_segment_map_width, scale_real_to_segment * 4.0f / hair_dye_data.m_segment_map_height});
      
      // Five times the non-ymk pixel step in both modes, for example (0.015625, 0.04167), used for
      // the four-neighbor samples in the frame and in the mask.
      setFloatVec2(jumpPixelStepLocation, new float[] {scale_real_to_segment * 2.0f / hair_dye_data.m_segment_map_width * 5.0f, scale_real_to_segment * 4.0f / hair_dye_data.m_segment_map_height * 5.0f});
      // Any non-zero setting is normalized to 1.
      this.setInteger(useYmkAlgorithmLocation, hair_dye_data.m_use_ymk_algorithm != 0 ? 1 : 0);
      // The horizontal erosion falloff comes from mask_center.x. A center of 0.3 gives radius 0.3,
      // full erosion within 0.06 of the center and none at distance 0.3. The vertical factor caps
      // erode_ratio at 0.5 for y at or below 0.5 and falls to 0 at y = 1.
      this.setFloatVec2(maskCenterLocation, new float[] {hair_dye_data.m_mask_center_x, hair_dye_data.m_mask_center_y});
      this.setFloatVec2(hairTopLocation, new float[] {hair_dye_data.m_hair_top_x, hair_dye_data.m_hair_top_y});
      this.setFloatVec2(hairBottomLocation, new float[] {hair_dye_data.m_hair_bottom_x, hair_dye_data.m_hair_bottom_y});
      // In the shader, split = (y - hair_ombre_y) * mapping_range / (hair_bottom.y - hair_top.y).
      // With ombre_y 0.5, both ranges 0.6 and a region height of 0.5, y = 0.5 gives weight[0] 0.5,
      // and y = 0.75 gives split 0.3 and weight[0] 1 - 0.8 = 0.2.
      this.setFloat(hairOmbreYLocation, hair_dye_data.m_hair_ombre_y);
      this.setFloat(hairOmbreRangeLocation, hair_dye_data.m_hair_ombre_range);
      this.setFloat(hairOmbreMappingRangeLocation, hair_dye_data.m_hair_ombre_mapping_range);
      // In mode 1 with other than two colors, the shine curve is scaled by a sigmoid around
      // median_gray. Gray equal to the median gives a factor of 1. Gray 0 with median 0.4 gives
      // about 1.061, and gray 1 gives about 1.509.
      this.setInteger(multiColorPeltaRelModeLocation, hair_dye_data.m_multi_color_hair_dye_mode);
      // The mode 1 mixing factor is alpha * silkness * (1 - diff)^2, so alpha 1, silkness 0.5 and
      // a neighbor alpha difference of 0.2 give 0.5 * 0.64 = 0.32. The 0.001 in the divisor stops
      // all-zero alphas from dividing by zero.
      this.setFloat(hairPurepigmentsSilknessLocation, hair_dye_data.m_hair_purepigments_silkness);
      // 0..255 scaled to 0..1, so 128 gives about 0.502.
      this.setFloat(hairPurepigmentsRatioLocation, hair_dye_data.m_hair_purepigments_ratio_value/255.0f);

      // For rotations 90 and 270 the frame dimensions are passed swapped: 640 x 480 with
      // m_rotation 90 sets frame_width 480 and frame_height 640.
      if (hair_dye_data.m_rotation == 90 || hair_dye_data.m_rotation == 270)
      {
        this.setFloat(frameWidthLocation, hair_dye_data.m_analyzing_frame_height);
        this.setFloat(frameHeightLocation, hair_dye_data.m_analyzing_frame_width);
      } 
      else
      {
        this.setFloat(frameWidthLocation, hair_dye_data.m_analyzing_frame_width);
        this.setFloat(frameHeightLocation, hair_dye_data.m_analyzing_frame_height);
      }

      // With no bitmap, a 4 x 4 texture of equal bytes is uploaded on every call, so all channels
      // match and the background chroma in mode 2 is zero. A bitmap is uploaded once, and
      // hair_full_color_texture_uploaded then skips uploading again until setHairFullColorBitmap
      // resets the flag.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hairFullColorTextureId);
      if (hair_full_color_bitmap == null) {
        byte[] data = new byte[4 * 4 * 4]; // 4 x 4 RGBA
        for(int i=0; i<data.length; ++i)
            data[i] = (byte) 0x7f;
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 4, 4, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
      } else if (hair_full_color_texture_uploaded == false) {
        // Copies the bitmap's raw pixels; the upload assumes 4 bytes per pixel in RGBA order to
        // match GL_RGBA and GL_UNSIGNED_BYTE. The position is rewound because copyPixelsToBuffer
        // advances it.
        ByteBuffer byteBuffer = ByteBuffer.allocate(hair_full_color_bitmap.getByteCount());
        hair_full_color_bitmap.copyPixelsToBuffer(byteBuffer);
        byteBuffer.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, hair_full_color_bitmap.getWidth(), hair_full_color_bitmap.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        hair_full_color_texture_uploaded = true;
      }
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hairTextureId);
      // A null mask uploads a zeroed 4 x 4 texture, so alpha is 0 everywhere, and with one or two
      // target colors the output equals the source color.
      if (hair_dye_data.m_segment_map_data == null)
      {
        byte[] data = new byte[4 * 4 * 1]; // 4 x 4 LUMINANCE

        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, 4, 4, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
        // Recording 4 x 4 makes the next real mask reallocate unless it is also 4 x 4.
        cachedSegmentMapWidth  = 4;
        cachedSegmentMapHeight = 4;
      }
      else
      {
        // The same size reuses the storage with glTexSubImage2D, and a different size reallocates.
        // The data must hold width * height bytes, one per pixel.
        if ((cachedSegmentMapWidth == hair_dye_data.m_segment_map_width) && (cachedSegmentMapHeight == hair_dye_data.m_segment_map_height))
        {
          GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, hair_dye_data.m_segment_map_width, hair_dye_data.m_segment_map_height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(hair_dye_data.m_segment_map_data));
        }
        else
        {
          cachedSegmentMapWidth  = hair_dye_data.m_segment_map_width;
          cachedSegmentMapHeight = hair_dye_data.m_segment_map_height;
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, cachedSegmentMapWidth, cachedSegmentMapHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(hair_dye_data.m_segment_map_data));
        }
      }

      // Reallocated on every update at the mask size with 4 bytes per pixel. A null map gives
      // zeros, so boundary alpha, out-of-bound gradient and average source gray are all 0.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hairPostProcessedTextureId);
      if (hair_dye_data.m_post_processed_map_data == null)
      {
        byte[] data = new byte[4 * 4 * 4]; // 4 x 4 RGBA
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 4, 4, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
      }
      else
      {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, hair_dye_data.m_segment_map_width, hair_dye_data.m_segment_map_height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(hair_dye_data.m_post_processed_map_data));
      }
      
      // Uses its own width and height with four channels per pixel; the shader reads r for color 0
      // and g for color 1. In the ymk path, when the target curve's median is above median_gray,
      // gamma above mix(median_gray, channel, alpha_adjuster) is pulled halfway toward max(gray,
      // bound), weighted by alpha minus the out-of-bound gradient.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hairAverageGrayTextureId);
      if (hair_dye_data.m_average_target_gray_map_data == null)
      {
        byte[] data = new byte[4 * 4 * 4]; // 4 x 4 RGBA
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 4, 4, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
      }
      else
      {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, hair_dye_data.m_average_target_gray_map_width, hair_dye_data.m_average_target_gray_map_height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(hair_dye_data.m_average_target_gray_map_data));
      }
      
      // 256 x 8 RGBA equals 2*lutRows rows while lutRows is 4. The shader samples color i at v =
      // (2i + 1) / 16, which is 0.0625 and 0.1875, the centers of rows 0 and 1, and the dark
      // curves at v + 0.5, rows 4 and 5. Alpha maps gray to a new gray, and rgb maps that gray to
      // the output color.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gammaTextureId);
      GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 256, 8, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(hair_dye_data.m_gamma_table));

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, localSmoothedYTextureId);
      // A null map uploads a zeroed 4 x 4 texture, so smoothed_y is 0. This texture keeps its own
      // cached size, apart from the mask's.
      if (hair_dye_data.m_local_smoothed_y_map_data == null)
      {
        byte[] data = new byte[4 * 4 * 1]; // 4 x 4 LUMINANCE

        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, 4, 4, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
        cachedSmoothedYMapWidth  = 4;
        cachedSmoothedYMapHeight = 4;
      }
      else
      {
        // Both branches upload with glTexImage2D at the mask's size, one byte per pixel; only the
        // else branch changes the cached size.
        if ((cachedSmoothedYMapWidth == hair_dye_data.m_segment_map_width) && (cachedSmoothedYMapHeight == hair_dye_data.m_segment_map_height))
        {
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, cachedSmoothedYMapWidth, cachedSmoothedYMapHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(hair_dye_data.m_local_smoothed_y_map_data));
        }
        else
        {
          cachedSmoothedYMapWidth  = hair_dye_data.m_segment_map_width;
          cachedSmoothedYMapHeight = hair_dye_data.m_segment_map_height;
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, cachedSmoothedYMapWidth, cachedSmoothedYMapHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(hair_dye_data.m_local_smoothed_y_map_data));
        }
      }

      // 256 x 4 RGBA, one row per slot. The shader mixes in rgb at (gamma, row) by shine_ratio *
      // white_ratio * alpha, then uses alpha per channel as a tone curve blended by alpha_shine.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shineTextureId);
      GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 256, 4, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(hair_dye_data.m_shine_table));

      // clear, put and position(0) rewrite all eight floats and rewind the buffer, so
      // onDrawArraysPre reads from the first vertex.
      textureCoordBuffer.clear();
      textureCoordBuffer.put(rotateTextureCoords(TEXTURE_COORDINATES, hair_dye_data.m_rotation));
      textureCoordBuffer.position(0);
    }
  }

  /**
   * Optional image for multi_color_hair_dye_mode 2, sampled over the hair_top to hair_bottom box;
   * while it is null, updatePeltaRelData uploads a flat 4 x 4 texture.
   */
  public Bitmap hair_full_color_bitmap = null;
  /**
   * True once the current bitmap has been uploaded; setHairFullColorBitmap clears it.
   */
  public boolean hair_full_color_texture_uploaded = false;

  /**
   * Stores a mutable copy of the bitmap in the same config, so later changes to the caller's
   * bitmap do not reach the texture, and marks it for upload on the next updatePeltaRelData.
   * Passing null throws NullPointerException.
   */
  public void setHairFullColorBitmap(Bitmap bitmap)
  {
    hair_full_color_bitmap = bitmap.copy(bitmap.getConfig(), true);
    hair_full_color_texture_uploaded = false;
  }
}

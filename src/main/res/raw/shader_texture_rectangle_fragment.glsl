precision mediump float;
varying vec2 textureCoordinate;
varying vec2 renderTextureCoordinate;
varying vec2 maskTextureCoordinate;
uniform sampler2D u_texture;
uniform sampler2D strokeMaskTexture;
uniform sampler2D u_render_texture;
uniform sampler2D stencilTexture;
uniform sampler2D maskTexture;
uniform vec4 vColor;
uniform vec4 strokeHighlightColor;
uniform float uAlpha;
uniform float stencilAlpha;
uniform int strokeMode;
uniform int blendMode;
uniform int isAnimation;

// the layer's texture, cut by its mask and the stencil, tinted by vColor, then laid over what is
// already rendered: blendMode 0 normal, 1 multiply, 2 screen; strokeMode 1 shows the stroke mask
// in the highlight colour
void main() {
    vec4 src = texture2D(u_texture, textureCoordinate);
    if (vColor.a > 0.0) src.rgb = mix(src.rgb, vColor.rgb * src.a, vColor.a);
    float mask = texture2D(maskTexture, maskTextureCoordinate).a;
    float stencil = mix(1.0, texture2D(stencilTexture, textureCoordinate).a, 1.0 - stencilAlpha);
    src *= uAlpha * stencil * (isAnimation == 1 ? 1.0 : mask);
    if (strokeMode == 1) {
        float stroke = texture2D(strokeMaskTexture, textureCoordinate).a;
        src = mix(src, strokeHighlightColor, stroke * strokeHighlightColor.a);
    }
    vec4 dst = texture2D(u_render_texture, renderTextureCoordinate);
    vec3 blended = src.rgb;
    if (blendMode == 1) blended = src.rgb * dst.rgb;
    else if (blendMode == 2) blended = src.rgb + dst.rgb - src.rgb * dst.rgb;
    gl_FragColor = vec4(mix(dst.rgb, blended, src.a), max(src.a, dst.a));
}

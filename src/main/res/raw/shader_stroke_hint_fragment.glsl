precision mediump float;
varying vec2 textureCoordinate;
uniform vec4 color;
uniform vec4 glassColor;
uniform float alpha;
uniform float sharpness;
uniform float strokeSize;

// the brush hint: a disc of strokeSize (in texture units) whose edge softens as sharpness falls,
// drawn over the glass colour and faded by alpha
void main() {
    float d = distance(textureCoordinate, vec2(0.5));
    float r = clamp(strokeSize, 0.0, 1.0) * 0.5;
    float edge = max(r * (1.0 - clamp(sharpness, 0.0, 1.0)), 0.001);
    float inside = 1.0 - smoothstep(r - edge, r, d);
    vec4 c = mix(glassColor, color, inside);
    gl_FragColor = vec4(c.rgb, c.a * alpha);
}

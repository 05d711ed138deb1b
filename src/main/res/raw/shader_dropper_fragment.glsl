precision mediump float;
varying vec2 textureCoordinate;
uniform vec4 color;
uniform vec4 glassColor;

// the dropper loupe: a disc of the picked colour inside a glass ring
void main() {
    float d = distance(textureCoordinate, vec2(0.5));
    if (d > 0.5) discard;
    gl_FragColor = d < 0.4 ? color : glassColor;
}

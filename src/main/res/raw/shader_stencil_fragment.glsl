precision mediump float;
varying vec2 textureCoordinate;
uniform vec4 vColor;
uniform float cornerRadius;
uniform float boxWidth;
uniform float boxHeight;

// distance from p to a box of half size b with rounded corners of radius r (negative inside)
float roundedBox(vec2 p, vec2 b, float r) {
    vec2 q = abs(p) - b + vec2(r);
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
}

// fills the box in vColor, leaving the rounded corners out
void main() {
    vec2 size = vec2(boxWidth, boxHeight);
    vec2 p = (textureCoordinate - 0.5) * size;
    float d = roundedBox(p, size * 0.5, cornerRadius);
    if (d > 0.0) discard;
    gl_FragColor = vColor;
}

precision mediump float;
varying vec2 textureCoordinate;
uniform vec4 vColor;
uniform vec4 secondBorderColor;
uniform float cornerRadius;
uniform float borderThicknessX;
uniform float borderThicknessY;
uniform float boxWidth;
uniform float boxHeight;

// distance from p to a box of half size b with rounded corners of radius r (negative inside)
float roundedBox(vec2 p, vec2 b, float r) {
    vec2 q = abs(p) - b + vec2(r);
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
}

// a rounded border: the outer half of the band in vColor, the inner half in secondBorderColor
void main() {
    vec2 size = vec2(boxWidth, boxHeight);
    vec2 p = (textureCoordinate - 0.5) * size;
    float outer = roundedBox(p, size * 0.5, cornerRadius);
    vec2 thickness = vec2(borderThicknessX, borderThicknessY);
    float inner = roundedBox(p, size * 0.5 - thickness, max(cornerRadius - max(thickness.x, thickness.y), 0.0));
    float middle = roundedBox(p, size * 0.5 - thickness * 0.5, max(cornerRadius - 0.5 * max(thickness.x, thickness.y), 0.0));
    if (outer > 0.0 || inner < 0.0) discard;
    gl_FragColor = middle > 0.0 ? vColor : secondBorderColor;
}

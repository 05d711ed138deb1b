package render;

/**
 * Type of CameraCtrl's renderController field. No line of the program calls a member of it, so it
 * holds none.
 */
public class RenderController {
}

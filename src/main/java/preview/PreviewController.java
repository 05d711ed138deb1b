package preview;

/**
 * Type of EditViewActivity's previewController field (only checked for null). No line of the program calls a
 * member of it, so it holds none.
 */
public class PreviewController {
}

package consent;

/**
 * Type of CameraCtrl's consentManager field. No line of the program calls a member of it, so it
 * holds none.
 */
public class ConsentManager {
}

package image.option

/**
 * One edit applied to an image (clip, colour matrix, flip, rotation); the options carry only their
 * own values.
 */
interface ImageOption

/*
 * Immutable pair of an installation id and auth token, both nullable.
 */
package app.installation

data class FirebaseInstallationId(val fid: String?, val authToken: String?) {


}

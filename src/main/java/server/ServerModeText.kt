package server

/**
 * The text of the launcher's server notice: names the Beauty Circle server mode the app talks to.
 */
class ServerModeText {
    companion object {
        /** The server mode's name as stored (BcLib.getServerMode); empty when none is set. */
        fun label(serverMode: String?): CharSequence = serverMode.orEmpty()
    }
}

/*
 * Lists named environments, each with services that pair a service name with its domain string.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EnvResponse : GsonBaseResponse() {

    val envs: List<Env> = emptyList()

    @Gsonlizable
    class Service {
        val domain: String = ""
        val name: String = ""
    }

    @Gsonlizable
    class Env {
        val name: String = ""
        val services: List<Service> = emptyList()
    }
}

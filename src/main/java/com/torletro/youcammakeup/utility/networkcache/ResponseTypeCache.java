/*
 * A Gson TypeToken that captures GsonBaseResponse as a reflective type.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.GsonBaseResponse;
import com.google.gson.reflect.TypeToken;

class ResponseTypeCache extends TypeToken<GsonBaseResponse> {}

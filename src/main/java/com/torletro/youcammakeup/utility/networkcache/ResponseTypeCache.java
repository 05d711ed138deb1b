package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.GsonBaseResponse;
import typeref.TypeCapture;

/**
 * Captures GsonBaseResponse as a generic type argument for later lookup.
 */
class ResponseTypeCache extends TypeCapture<GsonBaseResponse> {}

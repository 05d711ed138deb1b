/*
 * Carries GetCaseResultResponse as a runtime generic type for Gson parsing.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCaseResultResponse
import com.google.gson.reflect.TypeToken

class CaseResultResponseType : TypeToken<GetCaseResultResponse>()

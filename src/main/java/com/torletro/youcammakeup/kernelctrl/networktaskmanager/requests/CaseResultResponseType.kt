package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCaseResultResponse
import typeref.TypeCapture

/**
 * Captures GetCaseResultResponse as a concrete type token for Gson parsing.
 */
class CaseResultResponseType : TypeCapture<GetCaseResultResponse>()

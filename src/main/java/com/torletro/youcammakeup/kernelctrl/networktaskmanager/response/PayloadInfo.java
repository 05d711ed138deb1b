package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.renvivel.model.Model;

/**
 * The "result" object of an app settings response; a Model, so it is parsed with the response.
 */
public class PayloadInfo extends Model {
}

/*
 * Parses a brand activation reply into its expiry time and ip, and turns a failed activation
 * status into a localized message. The constructor lets BaseResponse parse the text, then maps its
 * JSON onto Response, which the getters read.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.LocaleDefaults;

import app.network.response.BaseResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONException;

public class BrandActivationResponse extends BaseResponse {
  private Response response;

  public BrandActivationResponse(String responseStr) throws IOException, JSONException {
    super(responseStr);
    response = com.renvivel.model.Model.toModel(Response.class, json);
  }

  public long getExpiredDate() {
    return response.expiredDate;
  }

  public String getIp() {
    return response.ip;
  }

  /**
   * Statuses other than the four handled return an empty message; a null status throws
   * NullPointerException at the switch.
   */
  public static String buildErrorMessage(YMKNetworkAPI.ResponseStatus responseStatus, long expiredDate, String notAllowedDetail) {
    String msg = "";
    switch (responseStatus) {
      case NOTFOUND:
        msg = Globals.getInstance().getString(R.string.consultation_error_not_found);
        break;
      case EXPIRED:
        // expiredDate is taken as epoch milliseconds and formatted in the current locale, e.g. 0
        // gives 1970/01/01 00:00:00 on a device set to UTC; the string then fills the expired
        // template.
        final String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", LocaleDefaults.getCurrentLocale()).format(expiredDate);
        msg = String.format(Globals.getInstance().getString(R.string.consultation_error_expired), date);
        break;
      case EXCEEDLIMITATION:
        msg = Globals.getInstance().getString(R.string.consultation_error_exceed_limitation);
        break;
      case NOTALLOWED:
        // The not-allowed detail goes on its own line after the fixed text.
        msg = Globals.getInstance().getString(R.string.consultation_error_not_allowed) + "\n" + notAllowedDetail;
        break;
    }
    return msg;
  }

  public static class Response extends com.renvivel.model.Model {
    public long expiredDate;
    public String ip;
  }
}

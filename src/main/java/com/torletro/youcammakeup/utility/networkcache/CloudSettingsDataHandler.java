/*
 * Caches cloud settings responses through the inherited PassthroughCache behaviour, unchanged.
 */
package com.torletro.youcammakeup.utility.networkcache;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;

public class CloudSettingsDataHandler extends PassthroughCache<GetCloudSettingsResponse>{
}

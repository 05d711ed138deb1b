/*
 * Uses PassthroughCache unchanged for cloud settings: always enabled, identity transform, null
 * cache read.
 */
package com.torletro.youcammakeup.utility.networkcache;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;

public class CloudSettingsCache extends PassthroughCache<GetCloudSettingsResponse> {}

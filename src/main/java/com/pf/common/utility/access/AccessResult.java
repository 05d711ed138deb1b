package com.pf.common.utility.access;

import com.pf.common.utility.ActivityUtils;

/** An activity or fragment check as the toolbars name it; see AccessChecker. */
public interface AccessResult extends ActivityUtils.AliveCheck {
}

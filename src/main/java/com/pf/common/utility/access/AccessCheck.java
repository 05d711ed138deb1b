package com.pf.common.utility.access;

import com.pf.common.utility.ActivityUtils;

/** An activity or fragment check as the panels name it; see AccessChecker. */
public interface AccessCheck extends ActivityUtils.AliveCheck {
}

/*
 * Carries one request's supported patterns with the merged map from image URL to download target,
 * from the download step into makePatternData2.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.idsystem.IdSystemPattern;

import java.util.Collection;
import java.util.Map;

class PatternResult {
    final Collection<IdSystemPattern> patterns;
    final Map<String, IdSystemDataHelper.DownloadTarget> downloadTargets;

    PatternResult(Collection<IdSystemPattern> patterns, Map<String, IdSystemDataHelper.DownloadTarget> downloadTargets) {
        this.patterns = patterns;
        this.downloadTargets = downloadTargets;
    }
}

// Stand-in for the store version check library: told when the store offers a newer version.
package com.robohorse.gpversionchecker.base;

import com.robohorse.gpversionchecker.domain.Version;

public interface VersionInfoListener {
    void onResulted(Version version);
}

package com.norsazo.cooper.visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.ByteSnapshot;

/**
 * The renderer's CPU check reads /proc/cpuinfo and the cpufreq files, which under Robolectric are
 * the host machine's and say nothing about a phone. For the tests that need a phone able to run
 * the live visualizer, this answers as one that meets the check (two or more cores with NEON at
 * 1 GHz or more).
 */
@Implements(ByteSnapshot.class)
public class ShadowByteSnapshot {

    @Implementation
    protected static boolean isSupportedDevice() {
        // Always true, whatever the host machine's CPU files say.
        return true;
    }
}

/*
 * Checks that VersionUtils.compare returns true only when the first version is strictly older than
 * the second, including for missing parts, text parts and null.
 */
package com.zenronix.mp.framework.utils.version;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/** The version compare that decides whether an app or the client needs an update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionUtilsTest {

    @Test
    public void olderOnlyWhenStrictlyLower() {
        // Parts compare as numbers, not text: 9 is below 10.
        assertTrue(VersionUtils.compare("1.0.9", "1.0.10"));
        assertFalse(VersionUtils.compare("1.0.10", "1.0.9"));
        assertFalse(VersionUtils.compare("2.1", "2.1"));
    }

    @Test
    public void missingPartsAndTextParts() {
        // A shorter version counts as older, even against a trailing 0.
        assertTrue(VersionUtils.compare("1.2", "1.2.0"));
        assertTrue(VersionUtils.compare("1.9", "1.beta"));
        // A null counts as older than 1.0, but two nulls are not older.
        assertTrue(VersionUtils.compare(null, "1.0"));
        assertFalse(VersionUtils.compare(null, null));
    }
}

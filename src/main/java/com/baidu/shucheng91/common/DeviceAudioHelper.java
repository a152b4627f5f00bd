/*
 * Compares the running device's Build.MODEL, once, in a singleton created on first use, against a
 * short table of known model strings, and exposes the ratio of the first entry that matches.
 * Matching is by equality or prefix, so the order of the else-if chain decides which entry wins.
 */
package com.baidu.shucheng91.common;

import android.os.Build;

public class DeviceAudioHelper {

    private boolean matched;
    private DeviceProfile profile = new DeviceProfile();

    public static DeviceAudioHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public float getRatio() {
        // Returns 0 unless a table entry set matched in the constructor.
        return matched ? profile.ratio : 0.0f;
    }

    public boolean isMatched() {
        return matched;
    }

    private DeviceAudioHelper() {
        this.profile.model = Build.MODEL;
        this.profile.ratio = 0.0f;
        this.matched = false;
        // Only one branch runs; the entry that only copies extra leaves matched false, so that
        // device still gets a ratio of 0.
        if (this.profile.equals(KnownDevices.ZTE_U_V880)) {
            this.matched = true;
            this.profile.ratio = KnownDevices.ZTE_U_V880.ratio;
        } else if (this.profile.equals(KnownDevices.MI_1S)) {
            this.matched = true;
            this.profile.ratio = KnownDevices.MI_1S.ratio;
        } else if (this.profile.equals(KnownDevices.MEIZU_M9)) {
            this.matched = true;
            this.profile.ratio = KnownDevices.MEIZU_M9.ratio;
        } else if (this.profile.equals(KnownDevices.M032)) {
            this.profile.extra = KnownDevices.M032.extra;
        } else if (this.profile.equals(KnownDevices.HUAWEI_U9510E)) {
            this.matched = true;
            this.profile.ratio = KnownDevices.HUAWEI_U9510E.ratio;
        }
    }

    public float adjust(float vol) {
        // For one listed model only, maps vol linearly onto about 0.47 to 1.0: 0 gives 0.47, 0.5
        // gives about 0.735, and 1 gives 1.0. Every other device gets vol unchanged.
        return this.profile.equals(KnownDevices.MEIZU_M9) ? (vol * 0.5300000190734863f) + 0.4699999988079071f : vol;
    }

    /**
     * The JVM creates INSTANCE on first use of this holder, that is, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        public static final DeviceAudioHelper INSTANCE = new DeviceAudioHelper();

        private InstanceHolder() {
        }
    }

    private static class KnownDevices {
        public static final DeviceProfile ZTE_U_V880 = new DeviceProfile("ZTE-U V880", 0.05882353f);
        public static final DeviceProfile MI_1S = new DeviceProfile("MI 1S", 0.01f);
        public static final DeviceProfile MEIZU_M9 = new DeviceProfile("meizu_m9", 0.04f);
        public static final DeviceProfile M032 = new DeviceProfile("M032", 0.0f, 155);
        public static final DeviceProfile HUAWEI_U9510E = new DeviceProfile("HUAWEI U9510E", 0.1f);

        private KnownDevices() {
        }
    }

    private static class DeviceProfile {
        public float ratio;
        public int extra;
        public String model;

        public DeviceProfile() {
        }

        public DeviceProfile(String model, float ratio) {
            this.model = model;
            this.ratio = ratio;
        }

        public DeviceProfile(String model, float ratio, int extra) {
            this.model = model;
            this.ratio = ratio;
            this.extra = extra;
        }

        // Matches when the model equals or starts with the other model
        @Override
        public boolean equals(Object o) {
            // Identity counts as equal first; otherwise this.model is tested against other.model,
            // so a device model ABC-2 matches a listed ABC, but a device ABC does not match a
            // listed ABC-2.
            boolean equals = super.equals(o);
            if (!equals && o != null && (o instanceof DeviceProfile)) {
                DeviceProfile other = (DeviceProfile) o;
                if (this.model.equals(other.model) || this.model.startsWith(other.model)) {
                    equals = true;
                } else {
                    equals = false;
                }
            }
            return equals;
        }
    }

}

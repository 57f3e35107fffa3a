// Stand-in for the native breath/heartbeat filter library: a small moving-average filter in plain Java.
package com.medica.xiangshui.jni;

public class AlgorithmUtils {
    private static final int WINDOW = 8;
    private static final int[] window = new int[WINDOW];
    private static int count;
    private static int next;

    /** Starts the filter with an empty window. */
    public static synchronized void filterInit() {
        count = 0;
        next = 0;
    }

    /**
     * Feeds the samples through the filter and returns {breath, heartbeat}: breath is the moving
     * average of the last WINDOW samples (the slow wave), heartbeat the mean magnitude of what each
     * sample adds above or below that average (the fast residual). The state is not used here.
     */
    public static synchronized float[] filterParse(int[] samples, int state) {
        float breath = 0;
        float residual = 0;
        int n = samples == null ? 0 : samples.length;
        for (int i = 0; i < n; i++) {
            window[next] = samples[i];
            next = (next + 1) % WINDOW;
            count = Math.min(count + 1, WINDOW);
            long sum = 0;
            for (int j = 0; j < count; j++) {
                sum += window[j];
            }
            breath = (float) sum / count;
            residual += Math.abs(samples[i] - breath);
        }
        return new float[]{breath, n == 0 ? 0 : residual / n};
    }

    /** Ends the filter; its window is cleared. */
    public static synchronized void filterEnd() {
        filterInit();
    }
}

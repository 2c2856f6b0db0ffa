package scratchim2;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class RepeatProbeTest {
    @Test
    public void repeat() throws Exception {
        int n = Integer.getInteger("probe.n", 10);
        Class<?> c = Class.forName(System.getProperty("probe.class", "com.branoro.im.sdk.MIMClientTest"));
        int failed = 0;
        for (int i = 0; i < n; i++) {
            long t = System.currentTimeMillis();
            Result r = JUnitCore.runClasses(c);
            System.out.println("PROBE run " + i + ": " + r.getRunCount() + " run, " + r.getFailureCount() + " failed, " + (System.currentTimeMillis() - t) + " ms");
            for (Failure f : r.getFailures()) {
                failed++;
                System.out.println("PROBE FAIL " + f.getTestHeader() + ": " + f.getTrace());
            }
        }
        System.out.println("PROBE total failures " + failed);
    }
}

package scratchim2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.junit.rules.TimeoutRule;

@RunWith(RobolectricTestRunner.class)
public class HangProbeTest {
    @Rule
    public final TimeoutRule timeout = TimeoutRule.seconds(5);

    @Test
    public void hangs() {
        while (true) {
            Thread.interrupted();
        }
    }
}

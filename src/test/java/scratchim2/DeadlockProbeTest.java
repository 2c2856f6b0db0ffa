package scratchim2;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.impl.MessageManagerImpl;
import com.branoro.im.sdk.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeadlockProbeTest {
    @Test(timeout = 60000)
    public void probe() throws Exception {
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("k").sidDelimiter("#").init();
        MIMClient.updateUsername("probe");
        final MessageManagerImpl mm = new MessageManagerImpl();
        Thread a = new Thread(() -> {
            try {
                for (int i = 0; i < 300; i++) {
                    List<IMMessage> list = new ArrayList<>();
                    for (int j = 0; j < 5; j++) {
                        IMMessage m = new IMMessage();
                        m.setMid("a" + i + "_" + j);
                        m.setBody("x");
                        list.add(m);
                    }
                    mm.createOrUpdate(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        a.start();
        for (int i = 0; i < 300; i++) {
            IMMessage m = new IMMessage();
            m.setMid("b" + i);
            m.setBody("y");
            mm.createOrUpdate(m);
            mm.createOrUpdate(m);
        }
        a.join();
        System.out.println("PROBE DONE");
    }
}

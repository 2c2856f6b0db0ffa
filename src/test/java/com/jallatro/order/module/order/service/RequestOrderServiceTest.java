package com.jallatro.order.module.order.service;

import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.service.RequestBusinessApiService;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.module.order.model.OrderStatusTypeInfo;
import com.jallatro.order.module.order.provider.OrderBackLogDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderStatusTypeDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Job 15: the host's order service keeps the pending statuses and fetches one pending order. */
@RunWith(RobolectricTestRunner.class)
public class RequestOrderServiceTest {

    private final List<IResponse> answers = new ArrayList<>();
    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onProcessSuccessResult(IRequest request, IResponse response) {
            answers.add(response);
        }

        @Override
        public void onProcessFailResult(IRequest request, IResponse response) {
            answers.add(response);
        }
    };

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void statusesAndOnePendingOrderAreFetched() {
        RequestBusinessApiService service = (RequestBusinessApiService) ARouter.getInstance()
                .build("/order/order/service/request_order_service").navigation();
        service.request(listener, null);
        SegiTestSupport.await(() -> answers.size() == 1);
        List<String> nodes = new ArrayList<>();
        for (OrderStatusTypeInfo status : OrderStatusTypeDbAdapter.getInstance().queryAll()) {
            nodes.add(status.resultCode);
        }
        assertTrue(nodes.contains("NODE_DS_TAKE"));

        service.request2(listener, "1001");
        SegiTestSupport.await(() -> answers.size() == 2);
        assertTrue(OrderBackLogDbAdapterV2.getInstance().queryOne("1001").hasRedPoint);
    }
}

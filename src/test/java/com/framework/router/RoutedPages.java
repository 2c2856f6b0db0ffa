package com.framework.router;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.framework.router.facade.annotation.Route;
import com.framework.router.facade.template.IProvider;

/** Test-only route targets: a page, a fragment and a service. */
public class RoutedPages {

    @Route(path = "/test/demo/activity/detail", name = "detail page")
    public static class DetailActivity extends Activity {
    }

    @Route(path = "/test/demo/fragment/list", name = "list fragment")
    public static class ListFragment extends Fragment {
    }

    public interface CounterService extends IProvider {
        int next();
    }

    @Route(path = "/test/demo/service/counter", name = "counter service")
    public static class CounterServiceImpl implements CounterService {
        Context context;
        int count;

        @Override
        public void init(Context context) {
            this.context = context;
        }

        @Override
        public int next() {
            return ++count;
        }
    }
}

package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.rest.result.MyFavoritesListResult;
import com.solrorix.dc.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * My favourites: the list of my/favorite/list, newest as the server sends them; a tap opens the
 * favourite's detail, and a delete there reloads the list.
 */
public class MyFavoritesActivity extends McBaseActivity {
    private static final int REQUEST_DETAIL = 1;

    private final List<MyFavoritesListResult.FavEntity> favorites = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView empty;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyFavoritesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        getCustomActionBar().setTitle(getString(R.string.my_favorites));
        ListView list = (ListView) findViewById(R.id.list);
        empty = (TextView) findViewById(R.id.empty_tv);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                MyFavoritesListResult.FavEntity entity = favorites.get(position);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getString(R.string.mc_my_favorite_source, entity.getSourceName()) + "  " + entity.getFavoriteTime());
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyFavoriteDetailActivity.startForResult(MyFavoritesActivity.this, REQUEST_DETAIL, favorites.get(position));
            }
        });
        load();
    }

    private void load() {
        MyFavoritesBean.getFavouriteClient(this).myFavoritesList(null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Result<MyFavoritesListResult>>bindToLifecycle())
                .subscribe(new McObserver<Result<MyFavoritesListResult>>(this) {
                    @Override
                    public void onSuccess(Result<MyFavoritesListResult> result) throws Exception {
                        favorites.clear();
                        adapter.clear();
                        if (result.isSuccess() && result.getData() != null) {
                            favorites.addAll(result.getData().getList());
                        }
                        for (MyFavoritesListResult.FavEntity entity : favorites) {
                            String text = entity.getContentInfo().getBody();
                            adapter.add(text == null ? entity.getFavoriteType() : text);
                        }
                        empty.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                        MLog.e(e);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            load();
        }
    }
}

package com.branoro.bean;

import com.branoro.rest.TeamRestClient;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The team-work server (a group made into a task team), at the url it is given.
 */
public class TeamBean {

    private static TeamBean instance;

    private final String url;
    private TeamRestClient restClient;

    private TeamBean(String url) {
        this.url = url;
    }

    public static synchronized TeamBean getInstance(String url) {
        if (instance == null || !instance.url.equals(url)) {
            instance = new TeamBean(url);
        }
        return instance;
    }

    public synchronized TeamRestClient getRestClient() {
        if (restClient == null) {
            restClient = new Retrofit.Builder()
                    .client(new OkHttpClient.Builder().build())
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(TeamRestClient.class);
        }
        return restClient;
    }
}

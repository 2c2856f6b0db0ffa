package com.branoro.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.events.ContactChangeEvent;
import com.branoro.model.ContactUserMap;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.IMMessageJsonDeserializer;
import com.branoro.rest.RxImRestClient;
import com.branoro.rest.interceptor.OrgInterceptor;
import com.branoro.im.sdk.model.IMMessage;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The user's contacts (the starred colleagues): the IM server's REST client for them and the
 * rest of the muc-api (RxImRestClient, at the org server's url), whether someone is a contact, and
 * adding a colleague to the phone's address book.
 */
public class ContactBean {

    private static ContactBean instance;

    private final Context context;
    private RxImRestClient restClient;

    private ContactBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContactBean getInstance() {
        return getInstance(ConnectApplication.getInstance());
    }

    public static ContactBean getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactBean.class) {
                if (instance == null) {
                    instance = new ContactBean(context);
                }
            }
        }
        return instance;
    }

    public synchronized RxImRestClient getRxRestClient() {
        if (restClient == null) {
            ConnectApplication app = ConnectApplication.getInstance();
            restClient = new Retrofit.Builder()
                    .client(new OkHttpClient.Builder()
                            .addNetworkInterceptor(new OrgInterceptor(app)).build())
                    .baseUrl(app.getOrgServerUrl())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer()).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RxImRestClient.class);
        }
        return restClient;
    }

    /** The phone-number area look-ups and detail access are on the same server. */
    public RxImRestClient getPhoneInfoRestClient() {
        return getRxRestClient();
    }

    /** Whether the user is one of the starred contacts. */
    public boolean isFriend(String uid, String appkey) {
        return ConnectApplication.getInstance().getStarContacts().contains(appkey + uid);
    }

    /** The contact was removed on the server: forget him here too. */
    public void removeContact(String uid, String appkey) {
        ConnectApplication.getInstance().getStarContacts().remove(appkey + uid);
        try {
            Dao<ContactUserMap, ?> maps = com.branoro.database.OrgDatabaseHelper.getHelper(context).getDao(ContactUserMap.class);
            DeleteBuilder<ContactUserMap, ?> builder = maps.deleteBuilder();
            builder.where().eq("uid", uid);
            builder.delete();
        } catch (Exception e) {
            MLog.e(e);
        }
        EventBus.getDefault().post(new ContactChangeEvent.RemoveContactEvent());
    }

    /** Opens the phone's address book with a new contact filled in from the colleague. */
    public static void addContacts(OrganizationUser user, Activity activity) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        fill(intent, user);
        activity.startActivity(intent);
    }

    /** Opens the phone's address book to add the colleague's numbers to an existing contact. */
    public static void saveExist(OrganizationUser user, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        fill(intent, user);
        activity.startActivity(intent);
    }

    private static void fill(Intent intent, OrganizationUser user) {
        intent.putExtra(ContactsContract.Intents.Insert.NAME, user.getCn());
        if (!TextUtils.isEmpty(user.getMobile())) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, user.getMobile());
        }
        if (!TextUtils.isEmpty(user.getTelephonenumber())) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, user.getTelephonenumber());
        }
        if (!TextUtils.isEmpty(user.getMail())) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, user.getMail());
        }
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, user.getCompanyname());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, user.getPositionname());
    }

}

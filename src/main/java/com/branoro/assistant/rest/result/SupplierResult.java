package com.branoro.assistant.rest.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The receivers of an assistant message (the contact chooser's JSON of people: account, appKey). */
public class SupplierResult {
    private ArrayList<Data> result;

    public ArrayList<Data> getResult() {
        return result;
    }

    public void setResult(ArrayList<Data> result) {
        this.result = result;
    }

    public static class Data {
        @SerializedName(value = "uid", alternate = {"account"})
        private String uid;
        private String appKey;
        private String name;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

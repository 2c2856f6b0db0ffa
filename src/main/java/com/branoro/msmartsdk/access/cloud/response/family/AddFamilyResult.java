package com.branoro.msmartsdk.access.cloud.response.family;

/**
 * 新建家庭的ID和家庭号
 */
public class AddFamilyResult {

    public String id;
    public String number;
}

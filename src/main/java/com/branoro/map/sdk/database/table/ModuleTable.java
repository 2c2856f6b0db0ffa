/*
 * Holds the module table name and each column name as string constants, so database code and
 * models refer to columns through one place. Several constant names differ from their column
 * strings, so the string value, not the constant name, is what is stored in the schema.
 */
package com.branoro.map.sdk.database.table;

/**
 * 描述：模块信息表
 */
public class ModuleTable {

    public static final String TABLE_NAME = "ModuleTable";

    /**
     * ModuleHistoryInfo uses this same column name for its link to a module.
     */
    public static final String FIELD_IDENTIFIER = "identifier"; //模块标识

    public static final String FIELD_MODIFIED_TIME = "modifiedTime"; // 修改时间

    public static final String FIELD_ANDROID_PACKAGE = "androidPackage";  // 模块入口

    public static final String FIELD_EXTRAS = "extras"; // 额外数据

    public static final String FIELD_HIDDEN = "hidden"; // 是否隐藏

    public static final String FIELD_VERSION = "version";   //当前版本号

    public static final String FIELD_OLD_VERSION = "oldVersion";    //老版本号

    public static final String FIELD_BUNDLE = "bundle"; //模块标识

    public static final String FIELD_CATEGORY_NAME = "categoryName"; // 模块分类

    public static final String FIELD_ICON = "icon"; //图标

    public static final String FIELD_FOREIGN_URL = "foreignUrl"; // 外链地址

    public static final String FIELD_ALIAS = "alias"; //别名

    /**
     * Stored values follow the ModuleState constants, from 0 for DEFAULT through 6 for WAITING.
     */
    public static final String FIELD_STATE = "state";   //模块状态，0默认,1未安装,2正在安装,3已经安装,4正在删除, 5正在升级, 6等待

    public static final String FIELD_SIZE = "size"; // 模块大小

    public static final String FIELD_AUTO_UPDATE = "autoUpdate"; // 自动更新标识

    public static final String FIELD_AUTO_DOWNLOAD = "autoDownload"; // 自动下载标识

    public static final String FIELD_DISPLAY_TYPE = "displayType"; // 显示类型

    /**
     * The column is called cornerPic even though the constant is FIELD_BADGE.
     */
    public static final String FIELD_BADGE = "cornerPic"; //角标

    /**
     * Referenced under the FILED_ spelling; renaming the constant means changing every place that
     * uses it.
     */
    public static final String FILED_RELEASE_NOTE = "releaseNote"; //版本信息

    public static final String FIELD_H5_GUIDE_URL = "h5GuideUrl"; //新手引导URL

    public static final String FIELD_PLATFORM = "platform";

    public static final String FIELD_SHOW_BADGE = "cornerPicAvailable"; // 角标是否可用

    public static final String FIELD_NAME = "name";//模块名字

    public static final String FIELD_BUILD_NO = "buildNo";
    public static final String FIELD_OLD_BUILD_NO = "oldBuildNo";

    public static final String FIELD_DEPRECATED = "deprecated";
    public static final String FIELD_MODTYPE = "modType"; //服务包类型
    public static final String FIELD_SUMMARY = "summary"; //服务包入口描述


    public static final String FIELD_SEQSHOPPING = "seqShopping"; //商店排序序号
    public static final String FIELD_SEQ = "seq"; //展示排序序号


    /**
     * The column string is sort, not order, and holds the local ordering, separate from the seq
     * and seqShopping columns.
     */
    public static final String FIELD_ORDER = "sort"; //本地排序序号

    public static final String FIELD_TASK_COUNT_URL = "taskCountUrl";
    public static final String FIELD_TASK_COUNT = "taskCount";

    public static final String FIELD_FORCE_UPDATE = "forceUpdate"; // 强制更新

    public static final String FIELD_FREQUENT = "frequent"; //是否为常用应用

    /**
     * The column is isFavorite while the constant is FIELD_FAVORITE.
     */
    public static final String FIELD_FAVORITE = "isFavorite";

}

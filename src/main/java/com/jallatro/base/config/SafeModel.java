package com.jallatro.base.config;

/**
 * 安全模式
 */
public interface SafeModel{
    /**
     * 不使用
     */
    public static final int NONE = 0;
    /***
     *使用LUNENG安全逻辑
     */
    public static final int LUNENG = 1;
    /**
     *使用SEGI安全逻辑
     */
    public static final int SEGI = 2;
}

package com.lorderel.profyteacher.base;

/**
 * 业务模块生命周期Rules
 */

public interface ILiveModuleRules {

    /**
     * 初始化业务模块的数据
     */
    void init();

    /**
     * 业务模块遍历调用，一般在Activity exit,然后销毁UI界面,并重写
     */
    void destroy();

}

package com.pelrerex.hrbrid;

import cn.jpush.android.service.JCommonService;

/**
 *  Jpush+ JPush SDK 在后台执行推送服务所需的 Service 依赖。
 */

public class XService extends JCommonService {

}

package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Grant status of each asked permission, in the same form as a permission request's result.
 */
public class CheckPermissionStatusRspData extends RequestPermissionRspData {
}

package com.pelrerex.hrbrid.topic.bean.req;

import java.util.List;

/**
 * Android permission names whose grant status JS asks about.
 */
public class CheckPermissionStatusReqData {
    private List<String> permissions;

    public List<String> getPermissions() {
        return permissions;
    }
}

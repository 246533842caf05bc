package com.mireto.quickey.db;

import java.util.List;
import java.util.Map;

/**
 * 统计开关状态: 每行为 appkey, channel, pakgever, kstatus (服务器给的开关), kcount (查询次数)
 */
public interface KCountStatuService {
    /** args: appkey, channel, pakgever, kstatus, kcount */
    boolean addStatus(Object[] args);

    /** args: kstatus, kcount, id */
    boolean updateStatus(Object[] args);

    List<Map<String, String>> listStatusMaps(String[] selectionArgs);
}

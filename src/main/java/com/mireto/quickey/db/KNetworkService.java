package com.mireto.quickey.db;

import java.util.List;
import java.util.Map;

/**
 * 发送失败, 待补发的统计记录: 每行为 id, type (1 设备, 2 游戏, 3 充值, 4 崩溃), params (JSON), num (补发失败次数)
 */
public interface KNetworkService {
    boolean addNetwork(String type, String params);

    boolean deleteNetwork(String id);

    /** 补发又失败: 失败次数加一 */
    boolean updateNetwork(String id);

    List<Map<String, String>> listNetworkMaps(String[] selectionArgs);
}

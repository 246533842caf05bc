package com.mireto.quickey.db;

/**
 * 充值统计还没发出的订单: 每行为 corder (订单号), checkgm (查询次数), custom (游戏自定义数据)
 */
public interface PersonService {
    /** args: corder, checkgm */
    boolean addPersion(Object[] args);

    /** args: corder, checkgm, custom */
    boolean updatePerson(Object[] args);

    boolean deletePerson(String corder);
}

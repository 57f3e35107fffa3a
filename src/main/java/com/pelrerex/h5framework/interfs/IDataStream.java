package com.pelrerex.h5framework.interfs;

/**
 * Topic stream between the page and the app: the page subscribes to topics and the app publishes
 * packets on them.
 */
public interface IDataStream {
    void subscribe(String topic);

    void unsubscribe(String topic);

    void publish(String json);
}
